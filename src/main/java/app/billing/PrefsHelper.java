package app.billing;

import android.content.Context;

import d.v.j_2;

/**
 * Thin wrappers over the default shared preferences; writes use apply, so they return before being
 * saved to disk.
 */
public class PrefsHelper {
    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return j_2.a(context).getBoolean(key, defValue);
    }

    public static int getInt2(Context context, String key, int defValue) {
        return j_2.a(context).getInt(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {
        return j_2.a(context).getLong(key, defValue);
    }

    public static String getString2(Context context, String key, String defValue) {
        return j_2.a(context).getString(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        j_2.a(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt2(Context context, String key, int value) {
        j_2.a(context).edit().putInt(key, value).apply();
    }

    public static void putLong2(Context context, String key, long value) {
        j_2.a(context).edit().putLong(key, value).apply();
    }

    public static void putString2(Context context, String key, String value) {
        j_2.a(context).edit().putString(key, value).apply();
    }
}
