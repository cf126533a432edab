/*
 * Tests of the secret crush form. Save reports the first missing field in order (number, country
 * code, name), and a profile that is not verified gets a dialog instead of a request. The country
 * picker's result fills the code as "+44", and a stored crush is loaded split into code and number
 * and can be removed on the server. setUp marks the profile verified, and each test checks through
 * the local server whether anything was sent.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import java.time.Duration;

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
import app.billing.UserHelper;
import restserver.ApiServer;

/** The secret crush form: its checks, the country picker and removing the crush. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSecretCrushActivityTest {

    ApiServer server;
    /**
     * The application context, taken once when the test object is built.
     */
    Context context = RuntimeEnvironment.getApplication();
    String uid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // as the startup checks store the server's status
        PrefsHelper.putInt2(context, "PREF_PROFILE_VERIFICATION_STATUS", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps save and confirms the once-a-day popup. */
    static void save(UpdateSecretCrushActivity form) {
        // The confirmation popup is clicked right after the tap, so every save in these tests goes
        // through that popup before the field checks are asserted.
        form.updateCrushButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aMissingNumberCodeOrNameOrAnUnverifiedProfileSendsNothing() throws Exception {
        UpdateSecretCrushActivity form = Robolectric.buildActivity(UpdateSecretCrushActivity.class).setup().get();
        // The code starts empty when no crush is stored, unlike the stored-crush test where it is
        // filled with "+91".
        assertEquals("", form.countryCodeInput.getText().toString());
        save(form);
        assertEquals(context.getString(R.string.please_provide_phonenumber), ShadowToast.getTextOfLatestToast());
        form.crushNumberInput.setText("9876500000");
        // Each save fills one more field, so the next toast names the next missing one: number,
        // then code, then name.
        save(form);
        assertEquals(context.getString(R.string.please_specify_your_countrycode), ShadowToast.getTextOfLatestToast());
        form.countryCodeInput.setText("+91");
        save(form);
        assertEquals(context.getString(R.string.please_provide_crush_name), ShadowToast.getTextOfLatestToast());

        // Verification is turned off just before the only save with every field filled, so the
        // verification check is reached only after the field checks pass.
        PrefsHelper.putInt2(context, "PREF_PROFILE_VERIFICATION_STATUS", 0);
        form.crushNameInput.setText("Ravi");
        save(form);
        AlertDialog notVerified = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notVerified.isShowing());
        assertEquals(context.getString(R.string.verification_pending_description),
                ((android.widget.TextView) notVerified.findViewById(android.R.id.message)).getText().toString());
        // The sleep and idle give any request time to reach the server. A null server.user then
        // shows nothing was sent, since no record was put for this user.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.user(uid));
        assertFalse(form.isFinishing());
    }

    @Test
    public void theCountryPickerFillsTheCode() {
        UpdateSecretCrushActivity form = Robolectric.buildActivity(UpdateSecretCrushActivity.class).setup().get();
        form.countryCodeInput.performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CountriesListActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("country_name", "United Kingdom").putExtra("country_code", 44));
        assertEquals("+44", form.countryCodeInput.getText().toString());
    }

    @Test
    public void removingTheStoredCrushDeletesItOnTheServer() throws Exception {
        UserDataSERVER record = new UserDataSERVER();
        record.userId = uid;
        record.verified = 1;
        // The record carries this device's id so the server accepts changes to it.
        record.uniqueDeviceId = UserHelper.getUniqueId(context);
        record.crushName = "Ravi";
        record.facebookIdCrush = "+919876500000";
        server.putUser(record);
        PrefsHelper.putString2(context, "PREF_CRUSH_NAME", "Ravi");
        // The stored number "+919876500000" is shown split into the code "+91" and the number
        // "9876500000".
        PrefsHelper.putString2(context, "PREF_CRUSH_FB_ID", "+919876500000");

        UpdateSecretCrushActivity form = Robolectric.buildActivity(UpdateSecretCrushActivity.class).setup().get();
        assertEquals("+91", form.countryCodeInput.getText().toString());
        assertEquals("9876500000", form.crushNumberInput.getText().toString());
        assertEquals("Ravi", form.crushNameInput.getText().toString());
        assertEquals(View.VISIBLE, form.removeCrushButton.getVisibility());
        form.removeCrushButton.performClick();
        // Polls up to 200 × 25 ms, about 5 s, until the local crush is gone, idling the main
        // looper each round so the server's answer is handled.
        for (int i = 0; i < 200 && UpdateSecretCrushActivity.hasSecretCrush(context); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(UpdateSecretCrushActivity.hasSecretCrush(context));
        assertNull(server.user(uid).facebookIdCrush);
        assertEquals(context.getString(R.string.you_have_been_opted_out_from_secret_crush),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCountryCodeThatIsNotANumberSendsNothing() throws Exception {
        UpdateSecretCrushActivity form = Robolectric.buildActivity(UpdateSecretCrushActivity.class).setup().get();
        form.crushNumberInput.setText("9876500000");
        form.crushNameInput.setText("Ravi");
        // "+" has no digits and "+9a" has a letter. Both saves must send nothing and leave the
        // form open.
        for (String code : new String[]{"+", "+9a"}) {
            form.countryCodeInput.setText(code);
            save(form);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.user(uid));
        assertFalse(form.isFinishing());
    }
}
