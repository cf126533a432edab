/*
 * Tests the launcher's info banner and notification badge against a local test server.
 * serverVerifies writes a verification status to the server, sets the force-fetch flag and cycles
 * pause and resume. It polls the stored preference until it matches, then runs a second cycle. The
 * banner test walks statuses 0, -2 and 1, checking the heading, the info button and where a tap on
 * the banner leads. The other tests check where the profile banner leads, and that the badge shows
 * a stored count and clears it when the notifications tab opens.
 */
package com.welvivia.findmylove;

import static com.welvivia.findmylove.AppTestSupport.idleFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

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

/** The launcher's info banner for the verification status, and the notification badge. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityBannerTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's verdict reaches the app on the next start; the start after shows it. */
    void serverVerifies(String uid, int verified, ActivityController<LauncherActivity> controller)
            throws InterruptedException {
        UserDataSERVER record = new UserDataSERVER();
        record.userId = uid;
        record.verified = verified;
        record.uniqueDeviceId = UserHelper.getUniqueId(context);
        server.putUser(record);
        // Set before the restart below, whose resume the test relies on to pull the new record
        // from the server.
        LauncherActivity.setForceQuestionFetch(context);
        controller.pause().resume();
        idleFor(1500);
        // Polls at most 200 times at 25 ms each, about 5 seconds, until the stored status equals
        // the wanted one. Each round idles the main looper so that callbacks posted by the fetch
        // run. On timeout the loop just ends and the caller's asserts fail.
        for (int i = 0; i < 200 && PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) != verified; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second restart is the one expected to show the stored status in the banner.
        controller.pause().resume();
        idleFor(1500);
    }

    String banner(LauncherActivity activity) {
        // Returns the banner heading, or null when the banner area is not shown. isShown also
        // needs every parent to be visible.
        return activity.findViewById(R.id.updateInfoArea).isShown()
                ? ((TextView) activity.findViewById(R.id.info_heading)).getText().toString() : null;
    }

    @Test
    public void theVerificationBannerFollowsTheServersStatus() throws Exception {
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        PrefsHelper.putInt2(context, "display_no_privacy", 5);
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();

        serverVerifies(uid, 0, controller);
        assertEquals(context.getString(R.string.verification_pending), banner(activity));
        // Pending shows no info button, and a tap on the banner starts nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.info_button).getVisibility());
        activity.findViewById(R.id.updateInfoArea).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Status -2 shows the suspicious-profile message with the info button. A tap sends the
        // user to SetProfile with FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task.
        serverVerifies(uid, -2, controller);
        assertEquals(context.getString(R.string.verification_failed_suspicious_profile), banner(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_button).getVisibility());
        activity.findViewById(R.id.updateInfoArea).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfile.class.getName(), setup.getComponent().getClassName());
        assertTrue((setup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        serverVerifies(uid, 1, controller);
        // Status 1 hides the banner, so banner returns null.
        assertNull(banner(activity));
    }

    @Test
    public void theProfileBannerOpensTheOwnProfile() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With a last argument of 1, a tap on the banner opens Profile_Activity for the signed-in
        // user's uid, passed under userid.
        activity.showInfoMessage(R.string.verification_pending, R.string.verification_pending_description, 1);
        activity.findViewById(R.id.updateInfoArea).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(UserHelper.getFirebaseUser().getUid(), profile.getStringExtra("userid"));
    }

    @Test
    public void theBadgeShowsTheStoredCountAndClearsWhenTheNotificationsTabOpens() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // two likes arrived by push
        PrefsHelper.putInt2(context, "PREF_ACTIVE_NOTIFICATION_COUNT", 2);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Gives delayed startup work time to run and show the badge.
        idleFor(1500);
        assertEquals(View.VISIBLE, activity.notificationBadge.getVisibility());
        assertEquals("2", ((TextView) activity.notificationBadge.findViewById(R.id.badge_count_text))
                .getText().toString());

        ((BottomNavigationView) activity.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_notifications);
        // The settle, idle and settle steps let the drawer slide and the tab switch finish before
        // the count is read.
        LauncherActivityMainScreenTest.settle(activity);
        idleFor(1500);
        LauncherActivityMainScreenTest.settle(activity);
        // The default of -1 shows that the key was written as 0, not merely left missing.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREF_ACTIVE_NOTIFICATION_COUNT", -1));
        assertEquals(View.GONE, activity.notificationBadge.getVisibility());
    }
}
