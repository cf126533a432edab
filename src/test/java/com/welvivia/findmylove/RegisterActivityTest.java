/*
 * Drives the phone-number registration screen end to end against a local API server started for
 * each test. A number is typed, then confirmed or edited in a dialog; the sent code is read back
 * from the server's log and typed in. The tests then check sign-in, topic subscription and the
 * hand-off to profile setup. setUp resets shared app state before building the activity and
 * tearDown stops the server, so each test begins with no signed-in user and no logged codes. The
 * helpers build on each other: enterNumber fills both fields and presses next, and
 * confirmAndReceiveCode adds the dialog confirmation and an idle so the code has been sent before
 * a test reads it.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The full number the screen builds from "+91" and "9876543210". It is used to look up the
     * sent code and to check the signed-in user's phone.
     */
    static final String PHONE = "+919876543210";

    ApiServer server;
    RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pressing next validates both fields, so any toast or dialog this causes is the latest one
     * when the method returns.
     */
    void enterNumber(String countryCode, String number) {
        activity.countryCodeInput.setText(countryCode);
        activity.phoneInput.setText(number);
        activity.nextButton.performClick();
    }

    /**
     * Assumes the screen has just shown an AlertDialog; the cast fails if the latest dialog is of
     * another kind.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The positive button of the confirm dialog sends the code, and the idle lets the send finish
     * so loggedCode can find it.
     */
    void confirmAndReceiveCode() {
        enterNumber("+91", "9876543210");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /**
     * Reads the set of subscribed topics held by the FirebaseMessaging instance, so a test can
     * check which topics sign-in subscribed to.
     */
    @SuppressWarnings("unchecked")
    static Set<String> topics() throws Exception {
        return (Set<String>) AppTestSupport.field(FirebaseMessaging.class, "topics").get(FirebaseMessaging.getInstance());
    }

    @Test
    public void theRightCodeForAConfirmedNumberSignsInAndOpensProfileSetup() throws Exception {
        confirmAndReceiveCode();
        assertEquals(View.VISIBLE, activity.verificationSection.getVisibility());
        assertEquals(activity.getString(R.string.verify_code), activity.nextButton.getText().toString());
        assertEquals(View.VISIBLE, activity.smsTimerText.getVisibility());
        assertFalse(activity.resendButton.isEnabled());

        // The code comes from the server's log for PHONE, the same number the screen composed from
        // its two fields.
        activity.codeInput.setText(AppTestSupport.loggedCode(PHONE));
        activity.nextButton.performClick();
        AppTestSupport.idle();

        assertNotNull(FirebaseAuth.getInstance().getUid());
        assertEquals(PHONE, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertTrue(topics().contains("new_registration"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetProfile.class.getName(), next.getComponent().getClassName());
        // Together these two flags clear the existing task, so profile setup replaces registration
        // instead of sitting above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editInTheConfirmDialogReturnsToTheNumberWithoutSendingACode() {
        enterNumber("+91", "9876543210");
        // Negative is the edit choice; no code may be logged for the number afterwards.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();

        assertTrue(activity.phoneInput.hasFocus());
        assertNull(AppTestSupport.loggedCode(PHONE));
        assertEquals(View.GONE, activity.verificationSection.getVisibility());
    }

    @Test
    public void numberMistakesAreCaughtBeforeAnyCodeIsSent() {
        enterNumber("+91", "");
        assertEquals(activity.getString(R.string.please_provide_phonenumber), ShadowToast.getTextOfLatestToast());

        // An empty country code with a valid number gets its own toast, separate from the
        // empty-number case above.
        enterNumber("", "9876543210");
        assertEquals(activity.getString(R.string.please_specify_your_countrycode), ShadowToast.getTextOfLatestToast());

        // too short for India: the code asks whether to send anyway
        enterNumber("+91", "12345");
        AlertDialog invalid = latestDialog();
        assertTrue(message(invalid).contains("does not seem to be a valid number"));
        // A number that parses but looks implausible keeps the positive button visible, so the
        // user may still choose to send.
        assertEquals(View.VISIBLE, invalid.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        invalid.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();

        // not a number at all: only OK
        enterNumber("+91", "x");
        AlertDialog notANumber = latestDialog();
        // Makes sure a fresh dialog was shown for "x" rather than the previous one still being the
        // latest.
        assertNotSame(invalid, notANumber);
        assertEquals("+91x is not a valid number.", message(notANumber));
        assertEquals(View.GONE, notANumber.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        AppTestSupport.idle();
        // The short number was dismissed with the negative button, so no code was logged for it
        // either.
        assertNull(AppTestSupport.loggedCode("+9112345"));
        assertEquals(View.GONE, activity.verificationSection.getVisibility());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndSignsOut() {
        confirmAndReceiveCode();
        String code = AppTestSupport.loggedCode(PHONE);
        // Picks a six-digit code that is sure to differ from the real one: if the sent code is
        // 000000 it types 111111, otherwise 000000.
        activity.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        activity.nextButton.performClick();
        AppTestSupport.idle();

        // A failed verification must leave no user signed in and must start no activity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.otp_incorrect_error_text), activity.errorText.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendIsOfferedAfterTheCountdownAndSendsANewCode() {
        confirmAndReceiveCode();
        String first = AppTestSupport.loggedCode(PHONE);
        // Advancing the main looper by sixty seconds runs out the countdown. After that, resend
        // must be enabled and the timer text hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(activity.resendButton.isEnabled());
        assertEquals(View.GONE, activity.smsTimerText.getVisibility());

        activity.resendButton.performClick();
        AppTestSupport.idle();
        String second = AppTestSupport.loggedCode(PHONE);
        assertTrue(ShadowToast.showedToast(String.format(activity.getString(R.string.resending_otp_to), PHONE)));
        // The resent code must differ from the first one, and only the second is then typed to
        // sign in.
        assertNotEquals(first, second);

        activity.codeInput.setText(second);
        activity.nextButton.performClick();
        AppTestSupport.idle();
        assertNotNull(FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void aTypedCountryCodeNamesItsCountry() {
        // No next press or idle follows: the country name has to update from the text change
        // alone.
        activity.countryCodeInput.requestFocus();
        activity.countryCodeInput.setText("+44");
        assertTrue(activity.countryText.getText().toString().contains("United Kingdom"));
    }

    @Test
    public void aCountryCodeThatIsNotANumberIsNotAValidNumber() {
        // A non-numeric country code joins the number as "+a9876543210". It is rejected like any
        // unparseable number and no code is sent.
        enterNumber("+a", "9876543210");
        assertEquals("+a9876543210 is not a valid number.", message(latestDialog()));
        AppTestSupport.idle();
        assertEquals(View.GONE, activity.verificationSection.getVisibility());
    }
}
