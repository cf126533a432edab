/*
 * Tests the launcher's check that the account's unique_id in the database matches this install. If
 * it matches, MainServiceThread is started and no dialog appears. If the stored id differs, the
 * service is stopped and a dialog with the other-instance message is shown. Its positive button
 * opens RegisterActivityPRE and finishes the launcher; its negative button finishes it without
 * starting anything. The launch helper advances the main looper half a second, so the id check's
 * callbacks have run before any assertion.
 */
package app.callbacks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivityPRE;
import com.welvivia.findmylove.Services.MainServiceThread;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import restserver.ApiServer;

/** The launcher's check that the account's install id is this install's. */
@RunWith(RobolectricTestRunner.class)
public class UniqueIdVerifierTest {

    ApiServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Half a second lets the database read and the resulting start, stop or dialog happen
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /** The account was registered again from another install. */
    LauncherActivity launchFromAnOldInstall() {
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // Any value other than this install's id makes the check see a conflict.
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid)
                .child("unique_id").setValue("another-install");
        return launch();
    }

    @Test
    public void thisInstallsIdStartsTheBackgroundService() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        LauncherActivity activity = launch();
        // The started service is read from the application's shadow, where the launcher's
        // startService call is recorded.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainServiceThread.class.getName(), service.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anotherIdStopsTheServiceAndConfirmingGoesToRegistration() {
        LauncherActivity activity = launchFromAnOldInstall();
        // On a conflict nothing is started, and the only effect on the service is a stop.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MainServiceThread.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.other_findmylove_instance_running_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the button's handler posted to the main looper, so the started activity
        // and finishing state are visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivityPRE.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheConflictPopupClosesTheApp() {
        LauncherActivity activity = launchFromAnOldInstall();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Cancelling starts no activity, so the app only closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
