/*
 * Robolectric tests that change the settings screens and the profile's account settings and then
 * check where each change lands: the local ApiServer record, the user_profile paths of the
 * database, the local SQLite user row, or a restored control when the change is refused. setUp
 * clears shared state, starts a fresh server and signs in a user whose id is kept in me, and
 * tearDown stops that server. open builds a SettingsActivity from an intent and hands back its
 * fragment, and fromDrawer reaches the same fragment through the launcher's drawer. Tests that go
 * through the server wait with await until UiHelper.progressDialog is null, which is the sign the
 * answer has been handled.
 */
package com.welvivia.findmylove;

import static com.welvivia.findmylove.ProfileActivityTest.valueAt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileAccountSettingsView;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * A new server is started for each test by setUp and stopped by tearDown, so records put with
     * putUser do not carry over between tests.
     */
    ApiServer server;
    /**
     * The signed-in user's id, used to build the database paths such as
     * user_profile/<me>/user_privacy/ and to look up the server record.
     */
    String me;
    Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The trailing 1 matches the sex value the gender tests expect to keep or restore, shown
        // as "Female".
        me = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the server's answer has been handled (5 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a result that is already there returns at
        // once. Otherwise each round sleeps 50 ms so the server thread can answer, then idles the
        // main looper so the posted callbacks run. That gives 100 rounds, about 5 s, before the
        // final assert fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppTestSupport.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    SettingsActivity.SettingsFragment open(Intent intent) {
        // setup() creates, starts and resumes the activity, and the idle lets work posted during
        // startup run before the fragment is read.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return settings.settingsFragment;
    }

    /** The settings the launcher's drawer opens with one of its items. */
    SettingsActivity.SettingsFragment fromDrawer(LauncherActivity launcher, int item) {
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        // Calling the listener directly with the menu item starts the settings screen without
        // opening the drawer. The started intent is then taken from the launcher's shadow and
        // opened.
        launcher.onNavigationItemSelected(drawer.getMenu().findItem(item));
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    static String title(SettingsActivity.SettingsFragment settings) {
        // The tests tell apart the screens picked by the intent's extras by comparing this title
        // with string resources.
        return ((SettingsActivity) settings.requireActivity()).getSupportActionBar().getTitle().toString();
    }

    LauncherActivity launcher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advancing the main looper clock by 2 s also runs work the launcher posted with a delay,
        // such as showing the update banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return launcher;
    }

    @Test
    public void theBannerOpensPrivacySettingsWhoseChangesReachUserPrivacy() {
        // a verified user is reminded of the privacy settings
        PrefsHelper.putInt2(app, "PREF_PROFILE_VERIFICATION_STATUS", 1);
        LauncherActivity launcher = launcher();
        launcher.findViewById(R.id.updateInfoArea).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The banner asks for stat=1. The other privacy tests pass that same extra to open this
        // screen directly.
        assertEquals(1, intent.getIntExtra("stat", 0));
        SettingsActivity.SettingsFragment settings = open(intent);
        assertEquals(app.getString(R.string.account_privacy_settings), title(settings));

        // Each switch is clicked once. The asserts below expect "2" under anyonemessage and
        // anyonefollow and false under showmenearby, so the click changes what is stored from the
        // switch's starting state.
        settings.findPreference("anyonemessage").performClick();
        settings.findPreference("anyonefollow").performClick();
        settings.findPreference("profile_pref_showmenearby").performClick();
        ((ListPreference) settings.findPreference("profile_image_privacy")).setValue("1");
        ((ListPreference) settings.findPreference("profile_status_privacy")).setValue("2");
        ((ListPreference) settings.findPreference("profile_location_privacy")).setValue("1");
        ((ListPreference) settings.findPreference("profile_music_privacy")).setValue("2");
        ((ListPreference) settings.findPreference("profile_activity_status_privacy")).setValue("1");
        AppTestSupport.idle();

        // The stored keys differ from the preference keys, for example profile_image_privacy is
        // stored as profile_picture and profile_location_privacy as location.
        String privacy = "user_profile/" + me + "/user_privacy/";
        assertEquals("2", valueAt(privacy + "anyonemessage"));
        assertEquals("2", valueAt(privacy + "anyonefollow"));
        assertEquals(false, valueAt(privacy + "showmenearby"));
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("profile_pref_showmenearby")).isChecked());
        assertEquals("1", valueAt(privacy + "profile_picture"));
        assertEquals("2", valueAt(privacy + "profile_status"));
        assertEquals("1", valueAt(privacy + "location"));
        assertEquals("2", valueAt(privacy + "profile_music"));
        assertEquals("1", valueAt(privacy + "activity_status"));
        // A null progressDialog shows that these writes leave no progress dialog open.
        assertNull(UiHelper.progressDialog);
    }

    @Test
    public void anOfflineChangeIsPutBack() {
        SettingsActivity.SettingsFragment settings = open(new Intent(app, SettingsActivity.class).putExtra("stat", 1));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline. Both changes below are expected to
        // be put back: the switch stays checked and the list keeps "0".
        shadowOf(connectivity).setActiveNetworkInfo(null);

        settings.findPreference("anyonemessage").performClick();
        ((ListPreference) settings.findPreference("profile_location_privacy")).setValue("2");
        AppTestSupport.idle();

        assertTrue(((SwitchPreferenceCompat) settings.findPreference("anyonemessage")).isChecked());
        assertEquals("0", ((ListPreference) settings.findPreference("profile_location_privacy")).getValue());
    }

    @Test
    public void theMatchPercentGoesToTheServer() throws Exception {
        SettingsActivity.SettingsFragment settings = open(new Intent(app, SettingsActivity.class).putExtra("stat", 1));
        ((ListPreference) settings.findPreference("profile_match_percent_preference")).setValue("70");
        // The progress dialog is showing as soon as the value is set. Its clearing marks the end
        // of the request, after which the server holds 70 and a "Success" toast is the latest.
        assertTrue(UiHelper.progressDialog.isShowing());
        await(() -> UiHelper.progressDialog == null);
        assertEquals(Integer.valueOf(70), server.user(me).minMatchPercent);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawerOpensEachSettingsScreen() {
        LauncherActivity launcher = launcher();

        // the menu's settings item opens the notification settings
        shadowOf(launcher).clickMenuItem(R.id.action_settings);
        SettingsActivity.SettingsFragment notifications = open(shadowOf(launcher).getNextStartedActivity());
        assertEquals(app.getString(R.string.notification), title(notifications));
        // The default_text summary means no chat sound has been chosen yet.
        assertEquals(app.getString(R.string.default_text),
                notifications.findPreference("pref_chat_notification_sound").getSummary().toString());

        SettingsActivity.SettingsFragment language = fromDrawer(launcher, R.id.nav_language_settings);
        assertEquals(app.getString(R.string.choose_language), title(language));
        // The same SettingsActivity serves several screens, and each screen shows only its own
        // preferences. Language shows pref_language and hides data_usage_chat, and data usage does
        // the reverse.
        assertTrue(language.findPreference("pref_language").isVisible());
        assertFalse(language.findPreference("data_usage_chat").isVisible());
        SettingsActivity languageScreen = (SettingsActivity) language.requireActivity();
        ((ListPreference) language.findPreference("pref_language")).setValue("es");
        AppTestSupport.idle();
        // Setting "es" switches the live screen's locale at once. assertScreensRead then checks
        // that newly built screens are in Spanish too.
        assertEquals("es", languageScreen.getResources().getConfiguration().locale.getLanguage());
        assertScreensRead("Elige un idioma", "Cerca de mí", "Siguiente");
        ((ListPreference) language.findPreference("pref_language")).setValue("zz");
        AppTestSupport.idle();
        // An unknown code such as "zz" leaves the app in English rather than keeping Spanish.
        assertEquals("en", languageScreen.getResources().getConfiguration().locale.getLanguage());
        assertScreensRead("Choose language", "Near me", "Next");

        SettingsActivity.SettingsFragment dataUsage = fromDrawer(launcher, R.id.nav_data_usage_settings);
        assertFalse(dataUsage.findPreference("pref_language").isVisible());
        assertTrue(dataUsage.findPreference("data_usage_chat").isVisible());

        SettingsActivity.SettingsFragment chat = fromDrawer(launcher, R.id.nav_chat_settings);
        assertEquals(app.getString(R.string.chat_settings), title(chat));
        assertNotNull(chat.findPreference("pref_chat_font_size"));
    }

    /** The language screen's title, the main screen's Near me tab and the registration form's button, opened anew. */
    void assertScreensRead(String languageTitle, String nearMeTab, String registerButton) {
        // A new launcher and a new RegisterActivity are built on each call, so the texts come from
        // screens created under the current language choice.
        LauncherActivity launcher = launcher();
        assertEquals(languageTitle, title(fromDrawer(launcher, R.id.nav_language_settings)));
        BottomNavigationView tabs = launcher.findViewById(R.id.navigation);
        assertEquals(nearMeTab, tabs.getMenu().findItem(R.id.navigation_nearme).getTitle().toString());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(registerButton, ((TextView) register.findViewById(R.id.reg_next_button)).getText().toString());
    }

    /** The own profile's account settings, as the drawer opens the profile. */
    ProfileAccountSettingsView.AccountSettingsFragment accountSettings() {
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", me)).setup().get();
        // The idle lets the profile fill its account settings before the fragment is read.
        AppTestSupport.idle();
        return profile.accountSettingsView.settingsFragment;
    }

    @Test
    public void theProfilesSwitchesWriteUserPrivacyAndPlusOnlyOnesAskForPlus() {
        ProfileAccountSettingsView.AccountSettingsFragment account = accountSettings();

        // Both switches are turned on. The nearby switch writes under matchmenearby in
        // user_privacy and also to the local preference profile_pref_matchmenearby.
        account.findPreference("profile_pref_hidemygender").performClick();
        account.findPreference("profile_pref_match_only_nearby").performClick();
        AppTestSupport.idle();
        String privacy = "user_profile/" + me + "/user_privacy/";
        assertEquals(true, valueAt(privacy + "hidemygender"));
        assertEquals(true, valueAt(privacy + "matchmenearby"));
        assertTrue(((SwitchPreferenceCompat) account.findPreference("profile_pref_match_only_nearby")).isChecked());
        assertTrue(PrefsHelper.getBoolean2(app, "profile_pref_matchmenearby", false));

        // hiding the birth date is for Plus members: an unpaid user is offered Plus
        account.findPreference("profile_pref_hidemydob").performClick();
        AppTestSupport.idle();
        // The latest dialog holding planGroup is the Plus offer. The switch stays off and nothing
        // is written under hidemydob.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.planGroup));
        assertNull(valueAt(privacy + "hidemydob"));
        assertFalse(((SwitchPreferenceCompat) account.findPreference("profile_pref_hidemydob")).isChecked());
    }

    @Test
    public void connectMeWithReachesServerDatabaseAndLocalRow() throws Exception {
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", me)).setup().get();
        profile.findViewById(R.id.connectTargetElder).performClick();
        // server.user(me) is null until the request creates the record, so it is checked before
        // matchPreference is read.
        await(() -> server.user(me) != null && Integer.valueOf(3).equals(server.user(me).matchPreference));
        AppTestSupport.idle();
        // The value is read through Number so it matches whatever numeric type the database
        // returns.
        assertEquals(3L, ((Number) valueAt("user_profile/" + me + "/matchPreference")).longValue());
        assertEquals(3, UserHelper.loadUser(app, me).matchPreference);
        assertNull(UiHelper.progressDialog);
    }

    /** Picks male in the gender dialog of the account settings and confirms. */
    void chooseMale(ProfileAccountSettingsView.AccountSettingsFragment account) {
        // Calling onPreferenceTreeClick directly opens the gender dialog, which then becomes the
        // latest dialog.
        account.onPreferenceTreeClick(account.genderPreference);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioMale).performClick();
        // The positive button confirms the choice, and the idle runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void aNewGenderReachesServerDatabaseAndLocalRow() throws Exception {
        ProfileAccountSettingsView.AccountSettingsFragment account = accountSettings();
        chooseMale(account);
        await(() -> UiHelper.progressDialog == null);

        // Male is stored as 0 on the server, in the database and in the local row, and the summary
        // reads "Male".
        assertEquals(Integer.valueOf(0), server.user(me).sex);
        assertEquals(0L, ((Number) valueAt("user_profile/" + me + "/sex")).longValue());
        assertEquals(0, UserHelper.loadUser(app, me).sex);
        assertEquals("Male", account.genderPreference.summaryText.toString());
    }

    @Test
    public void aRefusedGenderCloseTheProgressAndKeepsTheGender() throws Exception {
        // The server's record for this user carries a different device id, so the change is
        // refused. The database and the local row keep 1.
        UserDataSERVER elsewhere = new UserDataSERVER();
        elsewhere.userId = me;
        elsewhere.uniqueDeviceId = "another-phone";
        server.putUser(elsewhere);
        ProfileAccountSettingsView.AccountSettingsFragment account = accountSettings();
        chooseMale(account);
        await(() -> UiHelper.progressDialog == null);

        assertEquals(1L, ((Number) valueAt("user_profile/" + me + "/sex")).longValue());
        assertEquals(1, UserHelper.loadUser(app, me).sex);
    }

    long rows(String table) {
        // Counts the rows of a table in the app's SQLite store. The removal test uses it to check
        // that user_data and chat_data are emptied.
        return DatabaseUtils.queryNumEntries(UiHelper.getDatabaseHelper(app).getReadableDatabase(), table);
    }

    /** Confirms the remove-account popup. */
    static void confirmRemoval() {
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void removingTheAccountClearsItEverywhereAndOpensTheWelcomeScreen() throws Exception {
        UserDataSERVER stored = new UserDataSERVER();
        stored.userId = me;
        // The record carries this device's own id. In contrast, aRefusedRemovalKeepsTheAccount
        // uses "another-phone" and the server refuses the removal.
        stored.uniqueDeviceId = UserHelper.getUniqueId(app);
        server.putUser(stored);
        GroupChatData message = new GroupChatData();
        message.userid = "ravi";
        message.msg = "Hi";
        // A chat row is stored first, so a count of 0 afterwards shows that the removal cleared
        // chat_data.
        UiHelper.insertChat(app, message);
        SettingsActivity.SettingsFragment settings = open(new Intent(app, SettingsActivity.class).putExtra("stat", 1));
        SettingsActivity activity = (SettingsActivity) settings.requireActivity();

        activity.findViewById(R.id.removeAccountContainer).performClick();
        // the rating prompt comes first; closing it leads to the removal popup
        UiHelper.feedbackDialog.findViewById(R.id.close_button).performClick();
        AppTestSupport.idle();
        confirmRemoval();
        // Signing out is the last step awaited. After it the server record, both tables,
        // UserHelper.firebaseUser and the open screen are all gone, and the app has moved to
        // RegisterActivityPRE.
        await(() -> FirebaseAuth.getInstance().getCurrentUser() == null);

        assertNull(server.user(me));
        assertEquals(0, rows("user_data"));
        assertEquals(0, rows("chat_data"));
        assertNull(UserHelper.firebaseUser);
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivityPRE.class.getName(), welcome.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedRemovalKeepsTheAccount() throws Exception {
        UserDataSERVER elsewhere = new UserDataSERVER();
        elsewhere.userId = me;
        elsewhere.uniqueDeviceId = "another-phone";
        server.putUser(elsewhere);
        // a user who rated already goes straight to the popup
        PrefsHelper.putInt2(app, "user_rated", 2);
        SettingsActivity.SettingsFragment settings = open(new Intent(app, SettingsActivity.class).putExtra("stat", 1));

        // The remove-account preference starts the same removal as the removeAccountContainer view
        // tapped in the previous test.
        settings.findPreference("pref_remove_account").performClick();
        AppTestSupport.idle();
        confirmRemoval();
        await(() -> UiHelper.progressDialog == null);

        assertEquals(app.getString(R.string.failed_to_remove_account), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.user(me));
        assertEquals(me, FirebaseAuth.getInstance().getUid());
        assertEquals("Asha", UserHelper.loadUser(app, me).user_name);
        // No started activity means the user stays on the settings screen after the refusal.
        assertNull(shadowOf(settings.requireActivity()).getNextStartedActivity());
    }

    @Test
    public void aGenderTheDatabaseRefusesIsPutBackOnTheServer() throws Exception {
        ProfileAccountSettingsView.AccountSettingsFragment account = accountSettings();
        // Writes to the sex path now fail. The server has already taken male, so the app is
        // expected to send female (1) back to it.
        TestDb.refuseWrites("user_profile/" + me + "/sex");
        try {
            chooseMale(account);
            await(() -> UiHelper.progressDialog == null);
            // the server took male first; the put-back restores female
            await(() -> server.user(me) != null && Integer.valueOf(1).equals(server.user(me).sex));
        } finally {
            TestDb.clearRules();
        }
        assertEquals(1, UserHelper.loadUser(app, me).sex);
        assertEquals("Female", account.genderPreference.summaryText.toString());
    }
}
