/*
 * Reads the user's chosen language from the default shared preferences and applies a given locale
 * to a context's resources.
 */
package app.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class LocaleUtils
{
    public Locale locale;

    public static Locale getPreferredLocale(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is a language code, optionally followed by _ and a country code; "zz",
        // which is also the default when nothing is set, maps to English. Example: "pt_BR" gives
        // new Locale("pt", "BR"), and "fr" gives new Locale("fr").
        String languageCode = preferences.getString("pref_language", "zz");
        String[] parts = TextUtils.split(languageCode, "_");
        if (parts[0].equals("zz")) return new Locale("en");
        else if (parts.length == 2) return new Locale(parts[0], parts[1]);
        else return new Locale(parts[0]);
    }

    public static void applyLocale(Context context, Locale locale)
    {
        Configuration config = context.getResources().getConfiguration();
        // Resources are updated only when the locale differs, and layout direction follows the
        // locale on API 17 and later, where setLayoutDirection exists.
        if (!config.locale.equals(locale))
        {
            config.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                config.setLayoutDirection(locale);
            }
            context.getResources().updateConfiguration(
                    config,
                    context.getResources().getDisplayMetrics()
            );
        }
    }

}
