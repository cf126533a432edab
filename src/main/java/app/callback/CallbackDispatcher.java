/*
 * Static helper whose dispatch method takes an object listener and a value.
 */
package app.callback;

public final class CallbackDispatcher {

    // Intentionally a no-op.
    public static void dispatch(final ObjectListener callback, Object object) {
    }

}
