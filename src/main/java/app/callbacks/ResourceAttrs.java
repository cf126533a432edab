/*
 * Holds twelve public static int arrays of constant values, each with one to six entries, and
 * every array lists its values in ascending order.
 */
package app.callbacks;

public final class ResourceAttrs {
    public static final int[] aroundCircularImageView = new int[]{2130968758};
    public static final int[] aroundDownloadImageView = new int[]{2130969057, 2130969058, 2130969453};
    public static final int[] attrGroup3 = new int[]{2130968752, 2130968753, 2130968754, 2130968755, 2130969074, 2130969350};
    public static final int[] aroundListPreferenceView = new int[]{2130969424};
    public static final int[] aroundPreferenceView = new int[]{2130968715, 2130969554};
    /**
     * attrGroup6 and textRadioGroup hold the same single value but are separate arrays, so writing
     * into one does not change the other.
     */
    public static final int[] attrGroup6 = new int[]{2130968748};
    public static final int[] attrGroup7 = new int[]{2130969355, 2130969356, 2130969357, 2130969358};
    public static final int[] attrGroup8 = new int[]{2130969354};
    public static final int[] squareFrameLayout = new int[]{2130969451, 2130969452};
    public static final int[] squareRelativeLayout = new int[]{2130969381};
    public static final int[] attrGroup11 = new int[]{2130969342};
    public static final int[] textRadioGroup = new int[]{2130968748};
}
