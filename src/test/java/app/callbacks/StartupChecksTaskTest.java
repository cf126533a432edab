/*
 * Tests what LauncherActivity's delayed startup checks do with the server's verification record,
 * the minimum version in app_info, the privacy-banner counter and an incomplete profile. Each test
 * starts a local API server, seeds the server record, preferences or database, builds the
 * launcher, and runs the checks by advancing the main looper 1.5 s. Results are read from the
 * banner heading, SharedPreferences, the next started activity, and the server's stored token.
 * Resuming through pause().resume() schedules another run, which is how the tests repeat the
 * checks.
 */
package app.callbacks;

import static com.welvivia.findmylove.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivityPRE;
import com.welvivia.findmylove.SetProfile;
import com.welvivia.findmylove.SettingsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.billing.PrefsHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

/** The checks the launcher runs one second after each resume. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTaskTest {

    ApiServer server;
    /**
     * Both are instance fields, so each test gets them fresh from the Robolectric application of
     * that run.
     */
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server holds the user as verified, from this install, and an earlier start stored that. */
    void verifiedOnServer(String uid) {
        // The record is marked verified and holds this install's unique id, so the install matches
        // the account.
        UserDataSERVER record = new UserDataSERVER();
        record.userId = uid;
        record.verified = 1;
        record.uniqueDeviceId = UserHelper.getUniqueId(context);
        server.putUser(record);
        // Storing status 1 locally means the first run already treats the user as verified, with
        // no pending banner.
        PrefsHelper.putInt2(context, "PREF_PROFILE_VERIFICATION_STATUS", 1);
    }

    static void runChecks() {
        // 1500 ms of looper time covers the one-second delay, with margin for work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    String banner(LauncherActivity activity) {
        // Yields the heading text only while the banner area is shown, and null otherwise. Tests
        // can then assert "no banner" with assertNull.
        return activity.findViewById(R.id.updateInfoArea).isShown()
                ? ((TextView) activity.findViewById(R.id.info_heading)).getText().toString() : null;
    }

    @Test
    public void theServersStatusIsStoredAndAVerifiedUsersTokenIsRegisteredOnce() throws Exception {
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        UserDataSERVER record = new UserDataSERVER();
        record.userId = uid;
        record.verified = 1;
        record.uniqueDeviceId = UserHelper.getUniqueId(context);
        server.putUser(record);
        // Across these tests, 45 never shows the update banner and 46 does.
        FirebaseDatabase.getInstance().getReference().child("app_info")
                .child("minimum_required_version").setValue("45");

        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        runChecks();
        // the status arrives after this first run read the stored one
        assertEquals(context.getString(R.string.verification_pending), banner(activity));
        // The first run read the stored status before the server's answer arrived. This waits
        // until that answer has been stored as 1.
        waitFor(() -> prefs.getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) == 1);
        // The answers count comes back as 0, and the question and pending counts as positive. This
        // shows the question counts were fetched and stored too.
        assertEquals(0, prefs.getInt("PREF_SERVER_ANSWERS_COUNT", -1));
        assertTrue(prefs.getInt("PREF_SERVER_QUESTIONS_COUNT", 0) > 0);
        assertTrue(prefs.getInt("PREF_QUESTIONS_PENDING_TO_ANSWER", 0) > 0);

        controller.pause().resume();
        runChecks();
        // The stored status is now 1, so the second run no longer shows the pending banner.
        assertNotEquals(context.getString(R.string.verification_pending), banner(activity));
        com.google.android.gms.tasks.Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
        waitFor(tokenTask::isComplete);
        String token = tokenTask.getResult();
        waitFor(() -> token.equals(server.user(uid).fbToken));
        // A one-element array lets the anonymous listener hand back the device_token value it
        // reads.
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid)
                .child("device_token").addListenerForSingleValueEvent(
                        new com.google.firebase.database.ValueEventListener() {
                            @Override public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                                stored[0] = s.getValue();
                            }
                            @Override public void onCancelled(com.google.firebase.database.DatabaseError e) {}
                        });
        waitFor(() -> stored[0] != null);
        assertEquals(token, stored[0]);

        // once registered, later starts leave the server's token alone
        record.fbToken = "earlier";
        // The server's token is overwritten so a second registration would show up as a change.
        server.putUser(record);
        controller.pause().resume();
        runChecks();
        // Two runs with a pause between give any registration time to reach the server before
        // "earlier" is checked.
        Thread.sleep(300);
        runChecks();
        assertEquals("earlier", server.user(uid).fbToken);
    }

    @Test
    public void aMinimumVersionAboveTheAppsShowsTheUpdateBannerThatOpensTheStore() throws Exception {
        verifiedOnServer(AppTestSupport.signedInUser("+919876543210", "Asha", 1));
        // A counter of 5 has used up the privacy banner's five showings, so only the version
        // banner can appear.
        PrefsHelper.putInt2(context, "display_no_privacy", 5);
        FirebaseDatabase.getInstance().getReference().child("app_info")
                .child("minimum_required_version").setValue("46");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runChecks();
        assertEquals(context.getString(R.string.version_outdated_text), banner(activity));
        activity.findViewById(R.id.updateInfoArea).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(context.getString(R.string.app_play_url), store.getDataString());
    }

    @Test
    public void thePrivacyBannerShowsFiveTimesAndItsTapOpensThePrivacySettings() throws Exception {
        verifiedOnServer(AppTestSupport.signedInUser("+919876543210", "Asha", 1));
        FirebaseDatabase.getInstance().getReference().child("app_info")
                .child("minimum_required_version").setValue("45");
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Each run shows the privacy banner and raises display_no_privacy to the run's number.
        // After five, the sixth run below shows no banner.
        for (int shown = 1; shown <= 5; shown++) {
            runChecks();
            assertEquals(context.getString(R.string.set_privacy), banner(activity));
            assertEquals(shown, prefs.getInt("display_no_privacy", 0));
            controller.pause().resume();
        }
        runChecks();
        assertNull(banner(activity));

        // Resetting the counter to 0 brings the banner back, so it can be tapped.
        PrefsHelper.putInt2(context, "display_no_privacy", 0);
        controller.pause().resume();
        runChecks();
        activity.findViewById(R.id.updateInfoArea).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("stat", -1));
        // After one showing the counter would be 1. A value of 5 shows the tap sets it to the
        // limit, so the banner will not come back.
        assertEquals(5, prefs.getInt("display_no_privacy", 0));
    }

    @Test
    public void aProfileWithoutSexOrBirthDateGoesBackToProfileSetup() throws Exception {
        // With -1 as the last argument the profile lacks sex and birth date. SetProfile opens
        // without missingDob, and the launcher finishes.
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", -1);
        verifiedOnServer(uid);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runChecks();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfile.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("missingDob"));
        assertTrue(activity.isFinishing());

        UserWholeData user = UserHelper.loadUser(context, uid);
        user.sex = 1;
        // With sex set but dob -1, only the birth date is missing, so SetProfile is started with
        // missingDob true.
        user.dob = -1L;
        UserHelper.saveUser(context, user, "null");
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runChecks();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfile.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("missingDob", false));
    }

    @Test
    public void withoutAUserTheScreenClosesAndNoCheckRuns() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        runChecks();
        assertTrue(activity.isFinishing());
        assertEquals(RegisterActivityPRE.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The fetch time stays 0, which shows the question-count fetch never ran once the screen
        // closed.
        assertEquals(0L, prefs.getLong("PREF_LAST_QUESTION_COUNT_FETCH_TIME", 0L));
    }
}
