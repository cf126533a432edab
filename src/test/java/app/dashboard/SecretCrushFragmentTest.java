/*
 * Exercises the secret crush tab in its three states (no crush, waiting and found) and the
 * launcher menu's opt-out. Each test puts the signed-in user's record on the local REST server and
 * launches the launcher. It waits until the startup checks have stored the server's verification
 * status, then selects the tab. The first test fills in the crush form, watches the timer tick and
 * delivers a match push backed by a profile written to the realtime database. The second opts out
 * through the menu, then finds that the same item opens the form.
 */
package app.dashboard;

import static com.welvivia.findmylove.AppTestSupport.waitFor;
import static com.welvivia.findmylove.AppTestSupport.idleFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MyFirebaseMessagingService;
import com.welvivia.findmylove.UpdateSecretCrushActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.UserHelper;
import restserver.ApiServer;

/** The secret crush tab: no crush, waiting, found; the launcher menu's opt-out. */
@RunWith(RobolectricTestRunner.class)
public class SecretCrushFragmentTest {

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

    /** A verified user on this install, with the server holding that user's crush if given. */
    UserDataSERVER onServer(String uid, String crushName, String crushNumber) {
        UserDataSERVER record = new UserDataSERVER();
        record.userId = uid;
        record.verified = 1;
        // The device id is the one this install reports, so the record matches what the app sends
        // for itself.
        record.uniqueDeviceId = UserHelper.getUniqueId(context);
        record.crushName = crushName;
        record.facebookIdCrush = crushNumber;
        // The edit time is set only when a crush number is given; without one, the record has
        // neither a crush nor an edit time.
        record.lastEditTimeSecretCrush = crushNumber == null ? null : System.currentTimeMillis();
        server.putUser(record);
        return record;
    }

    /** Launches the app and waits for the startup checks to bring the server's status home. */
    ActivityController<LauncherActivity> launch() throws InterruptedException {
        ActivityController<LauncherActivity> launcher =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        // Gives startup work 1.5 s of looper time, then polls until the verification status of 1
        // that onServer stored reaches the default preferences.
        idleFor(1500);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) == 1);
        return launcher;
    }

    SecretCrushFragment openCrushTab(LauncherActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        idleFor(100);
        return activity.homeFragment;
    }

    @Test
    public void aCrushIsAddedThenWaitedForThenFound() throws Exception {
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        onServer(uid, null, null);
        // A SIM country is set so the form can prefill the country code asserted below.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        ActivityController<LauncherActivity> launcher = launch();
        SecretCrushFragment tab = openCrushTab(launcher.get());
        assertEquals(context.getString(R.string.you_havnt_yet_added_your_secret_crush), tab.infoText.getText().toString());
        assertEquals(View.GONE, tab.waitTimeSection.getVisibility());

        tab.infoButton.performClick();
        Intent open = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(UpdateSecretCrushActivity.class.getName(), open.getComponent().getClassName());
        // Pausing mirrors the launcher going behind the form; the resume further down brings the
        // tab back.
        launcher.pause();
        UpdateSecretCrushActivity form = Robolectric.buildActivity(UpdateSecretCrushActivity.class, open).setup().get();
        assertEquals("+91", form.countryCodeInput.getText().toString());
        // The space in the typed number is dropped: the country code followed by these ten digits
        // gives the stored number asserted below.
        form.crushNumberInput.setText("98765 00000");
        form.crushNameInput.setText("Ravi");
        form.updateCrushButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
        assertEquals("+919876500000", server.user(uid).facebookIdCrush);
        assertEquals("Ravi", server.user(uid).crushName);

        // back on the tab: waiting, with a ticking timer
        launcher.resume();
        // The resumed tab gets 1.5 s of looper time to reload from the server before its text is
        // read.
        idleFor(1500);
        assertEquals(context.getString(R.string.your_wait_is_not_over_yet), tab.infoText.getText().toString());
        assertEquals(View.VISIBLE, tab.autoRefreshInfo.getVisibility());
        String waited = tab.waitTime.getText().toString();
        // the timer reads the wall clock
        Thread.sleep(3100);
        idleFor(1000);
        assertNotEquals(waited, tab.waitTime.getText().toString());

        // the hearts' confetti runs for ever and the main looper would never idle again: an
        // area of no width keeps it from starting
        tab.animView.getLayoutParams().width = 0;
        tab.animView.requestLayout();
        idleFor(100);

        // the crush adds this user too: the server's push arrives
        HashMap<String, Object> crush = new HashMap<>();
        crush.put("user_id", "crush-uid");
        crush.put("user_name", "Ravi");
        crush.put("number", "+919876500000");
        crush.put("sex", 0);
        crush.put("status", "Hi");
        // About 30 years before now, counted in 365-day years of milliseconds.
        crush.put("dob", System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);
        crush.put("img_url", "null");
        FirebaseDatabase.getInstance().getReference().child("user_profile").child("crush-uid").setValue(crush);
        Bundle push = new Bundle();
        push.putString("type", "11");
        push.putString("userid", "crush-uid");
        push.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        // The wait time travels as milliseconds in a string: 3600 × 1000 is one hour.
        push.putString("crushWaitTime", String.valueOf(3600L * 1000));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(push));
        // The match list fills asynchronously after the push, so the checks wait for its single
        // entry.
        waitFor(() -> tab.matches.size() == 1);
        assertEquals("Ravi", tab.matches.get(0).userData.user_name);
        assertEquals(context.getString(R.string.hurray_you_found_it), tab.infoText.getText().toString());
        assertEquals(View.VISIBLE, tab.topMatchText.getVisibility());
        assertEquals("Crush Matched!", tab.topMatchText.getText().toString());
        assertEquals(View.VISIBLE, tab.waitTimeOfCrush.getVisibility());
        assertEquals(1, tab.matchesRecycler.getAdapter().getItemCount());
    }

    @Test
    public void theLauncherMenuOptsOutOfTheCrushOrOpensTheFormWithoutOne() throws Exception {
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        onServer(uid, "Ravi", "+919876500000");
        ActivityController<LauncherActivity> launcher = launch();
        // After launch, the crush stored on the server is already known locally.
        assertTrue(UpdateSecretCrushActivity.hasSecretCrush(context));
        SecretCrushFragment tab = openCrushTab(launcher.get());
        assertEquals(context.getString(R.string.your_wait_is_not_over_yet), tab.infoText.getText().toString());

        // With a crush set, this item opts out: the wait below ends once the local state clears,
        // and the server record and the toast confirm it.
        shadowOf(launcher.get()).clickMenuItem(R.id.action_opt_out_secret_crush);
        waitFor(() -> !UpdateSecretCrushActivity.hasSecretCrush(context));
        assertNull(server.user(uid).facebookIdCrush);
        assertEquals(context.getString(R.string.you_have_been_opted_out_from_secret_crush), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.you_havnt_yet_added_your_secret_crush), tab.infoText.getText().toString());

        // The same menu item, now without a crush, starts the form instead of opting out.
        shadowOf(launcher.get()).clickMenuItem(R.id.action_opt_out_secret_crush);
        assertEquals(UpdateSecretCrushActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
