package app.billing;

/**
 * Shared helpers of the screens: dialogs, popups, formatting, media and profile helpers.
 */
public final class UiHelper {

    /**
     * Pads a number to two digits, 5 becomes "05".
     */
    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
