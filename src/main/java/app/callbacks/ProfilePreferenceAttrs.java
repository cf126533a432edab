package app.callbacks;

/**
 * Attribute resource id array read by the profile preference rows (Around_Profile_*). Index 1 is
 * the colour attribute they read; like ResourceAttrs, the ids are fixed numbers that no attribute
 * of this build carries, so the rows keep their defaults.
 */
public final class ProfilePreferenceAttrs {
    /**
     * Keep the order: the rows read the colour by its position, index 1.
     */
    public static final int[] attrIds = new int[]{2130968715, 2130969554};
}
