/*
 * Holds six fixed integer ids in one public static array, whose elements can still be changed.
 */
package app.theme.attrs;

public final class ThemeAttrIds
{
    public static final int[] attrIds = {2130969375,
            2130969376,
            2130969377,
            2130969378,
            2130969379,
            2130969380};
}
