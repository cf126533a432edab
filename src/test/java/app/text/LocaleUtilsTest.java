/*
 * Checks that the language stored under pref_language in default shared preferences sets the app's
 * locale. RegisterActivity picks it up on setup and rebuilds with the new one after a change made
 * while paused. LocaleUtils.getPreferredLocale maps stored strings to locales.
 */
package app.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.welvivia.findmylove.RegisterActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    final Context context = RuntimeEnvironment.getApplication();

    void storeLanguage(String value) {
        // commit writes synchronously, so the value is stored before the next step.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_language", value).commit();
    }

    @Test
    public void theStoredLanguageAppliesToRegistrationAndAChangeRebuildsIt() {
        storeLanguage("es");
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        assertEquals(new Locale("es"), controller.get().getResources().getConfiguration().locale);

        controller.pause();
        storeLanguage("fr");
        // Resuming after the change makes the activity rebuild; idling the main looper lets that
        // finish before the locale is read.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new Locale("fr"), controller.get().getResources().getConfiguration().locale);
    }

    @Test
    public void storedValuesMapToLocales() {
        // With nothing stored, and with an unknown code such as zz, the locale falls back to
        // English; pt_BR splits at the underscore into language and country.
        assertEquals(new Locale("en"), LocaleUtils.getPreferredLocale(context));
        storeLanguage("zz");
        assertEquals(new Locale("en"), LocaleUtils.getPreferredLocale(context));
        storeLanguage("pt_BR");
        assertEquals(new Locale("pt", "BR"), LocaleUtils.getPreferredLocale(context));
        storeLanguage("hi");
        assertEquals(new Locale("hi"), LocaleUtils.getPreferredLocale(context));
    }
}
