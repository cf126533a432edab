package app.callbacks;

/**
 * Attribute resource id array read by the profile preference rows (Around_Profile_*). Index 1 is
 * the colour attribute they read; like ResourceAttrs, the ids are those of the original build, so
 * no attribute of this build matches them and the rows keep their defaults.
 */
public final class ProfilePreferenceAttrs {
    public static final int[] attrIds = new int[]{2130968715, 2130969554};
}
