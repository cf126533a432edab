/*
 * Runs the profile setup screen against the local API server with native graphics, so the bitmap
 * used as the gallery picture is real. Each test signs in, opens the screen as registration does
 * and fills it through the same dialogs a user would. It then checks three stores: the remote
 * user_profile tree read back through read, the local row from UserHelper.loadUser, and the API
 * server's user record. Other tests cover refusing a blank name, the thirteen-year birth-date
 * limit, adding a missing birth date to an existing profile, and a rejected profile whose save
 * waits for a warning dialog. A successful save ends by starting the launcher and finishing the
 * screen.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetProfileTest {

    /**
     * The phone number every test signs in with, checked back in the stored profile.
     */
    static final String PHONE = "+919812345678";

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opened as registration opens it, in a new task. */
    static SetProfile open(boolean missingDob) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (missingDob) intent.putExtra("missingDob", true);
        SetProfile profile = Robolectric.buildActivity(SetProfile.class, intent).setup().get();
        // Idles so that the data the screen loads on start has arrived before a test touches the
        // fields.
        AppTestSupport.idle();
        return profile;
    }

    /**
     * The gender field opens a radio dialog; choosing the female button and confirming sets the
     * text to "Female".
     */
    static void chooseFemale(SetProfile profile) {
        profile.genderText.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioFeMale).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /**
     * The month is zero-based as in Calendar, so pickBirthDate(profile, 1995, Calendar.MAY, 17)
     * shows "17 / 5 / 1995".
     */
    static void pickBirthDate(SetProfile profile, int year, int month, int day) {
        profile.dobText.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /**
     * Returns the snapshot delivered during the idle; the result stays null if the listener has
     * not fired or was cancelled.
     */
    static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { result[0] = snapshot; }
            @Override public void onCancelled(DatabaseError error) {}
        });
        AppTestSupport.idle();
        return result[0];
    }

    /**
     * Polls up to 200 × 25 ms = 5 s, idling each time, because the server write does not happen on
     * the main looper.
     */
    UserDataSERVER awaitServerUser(String uid) throws InterruptedException {
        for (int i = 0; i < 200 && server.user(uid) == null; i++) {
            Thread.sleep(25);
            AppTestSupport.idle();
        }
        return server.user(uid);
    }

    /**
     * Consumes the next started activity, so this check can be made once per test.
     */
    static void assertOpensLauncher(SetProfile profile) {
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aNewUserSavesTheProfileEverywhereAndLandsOnTheLauncher() throws Exception {
        String uid = AppTestSupport.signIn(PHONE);
        SetProfile profile = open(false);

        profile.nameText.setText("Meera");
        profile.statusText.setText("Hi there");
        chooseFemale(profile);
        assertEquals("Female", profile.genderText.getText().toString());
        pickBirthDate(profile, 1995, Calendar.MAY, 17);
        assertEquals("17 / 5 / 1995", profile.dobText.getText().toString());
        profile.saveButton.performClick();
        AppTestSupport.idle();

        DataSnapshot stored = read("user_profile/" + uid);
        assertEquals("Meera", stored.child("user_name").getValue());
        assertEquals("Hi there", stored.child("status").getValue());
        // Female is stored as sex 1 both remotely and in the local row.
        assertEquals(1L, ((Number) stored.child("sex").getValue()).longValue());
        assertEquals(PHONE, stored.child("number").getValue());
        // Saving a new profile turns on the show-me-nearby privacy setting.
        assertEquals(true, stored.child("user_privacy").child("showmenearby").getValue());
        UserWholeData row = UserHelper.loadUser(profile, uid);
        assertEquals("Meera", row.user_name);
        assertEquals(1, row.sex);
        // Both stores hold the same birth date in milliseconds.
        assertEquals(((Number) stored.child("dob").getValue()).longValue(), row.dob);
        assertEquals("Meera", awaitServerUser(uid).name);
        assertOpensLauncher(profile);
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndUploadedWithTheProfile() throws Exception {
        String uid = AppTestSupport.signIn(PHONE);
        SetProfile profile = open(false);
        // Granting read permission lets the gallery choice go ahead without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        profile.profileImage.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(1); // choose from gallery
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picture = new File(profile.getCacheDir(), "gallery.png");
        // A 300 × 200 solid blue PNG is written to the cache and returned as the gallery result.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picture makes the screen start the crop activity with it.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());

        ImageCropActivity cropper = ImageCropActivityTest.cropAsAUserWould(crop.intent);
        // The crop result is passed back unchanged, and the screen keeps its uri as profileUri.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(shadowOf(cropper).getResultIntent().getData(), profile.profileUri);

        profile.nameText.setText("Meera");
        chooseFemale(profile);
        pickBirthDate(profile, 1995, Calendar.MAY, 17);
        profile.saveButton.performClick();
        // Saving with a picture uploads it first, so the loop waits up to 5 s for the screen to
        // finish.
        for (int i = 0; i < 200 && !profile.isFinishing(); i++) {
            Thread.sleep(25);
            AppTestSupport.idle();
        }

        // Remotely the picture is stored as an http download address, while the local row keeps
        // the cropped local uri.
        String url = (String) read("user_profile/" + uid).child("img_url").getValue();
        assertTrue(url, url.startsWith("http"));
        assertEquals(profile.profileUri.toString(), UserHelper.loadUser(profile, uid).img_url);
        assertOpensLauncher(profile);
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsWritten() {
        String uid = AppTestSupport.signIn(PHONE);
        SetProfile profile = open(false);
        chooseFemale(profile);
        pickBirthDate(profile, 1995, Calendar.MAY, 17);
        // A name made only of spaces counts as empty, even with gender and birth date chosen.
        profile.nameText.setText("  ");
        profile.saveButton.performClick();
        AppTestSupport.idle();

        assertEquals(profile.getString(R.string.please_provide_your_name), ShadowToast.getTextOfLatestToast());
        // Nothing is written under the user's profile, and the screen stays open.
        assertFalse(read("user_profile/" + uid).exists());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void theBirthDatePickerOpensAtAndStopsAtThirteenYearsAgo() {
        AppTestSupport.signIn(PHONE);
        SetProfile profile = open(false);
        profile.dobText.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();

        // The expected default is today's date moved back 13 years.
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -13);
        assertEquals(limit.get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(limit.get(Calendar.MONTH), dialog.getDatePicker().getMonth());
        assertEquals(limit.get(Calendar.DATE), dialog.getDatePicker().getDayOfMonth());
        // limit is computed after the picker set its maximum, so the two differ by the elapsed
        // time; up to 60 s is accepted.
        assertTrue(Math.abs(dialog.getDatePicker().getMaxDate() - limit.getTimeInMillis()) < 60_000);

        // the picked date is shown in the date field's colour; the gender field keeps its own
        int genderColour = profile.genderText.getCurrentTextColor();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertNotNull(profile.dobCalendar);
        // After picking, the date field takes the secondary text colour, and the gender field's
        // colour is compared with its earlier value to show it did not change.
        assertEquals(androidx.core.content.ContextCompat.getColor(profile, R.color.arnd_text_color_secondary),
                profile.dobText.getCurrentTextColor());
        assertEquals(genderColour, profile.genderText.getCurrentTextColor());
    }

    @Test
    public void aMissingBirthDateIsAddedToTheStoredProfile() throws Exception {
        // The user exists with name Asha and female sex, and the stored birth date is then
        // overwritten with -1.
        String uid = AppTestSupport.signedInUser(PHONE, "Asha", 1);
        FirebaseDatabase.getInstance().getReference("user_profile/" + uid + "/dob").setValue(-1L);
        AppTestSupport.idle();
        // With missingDob set, the screen prefills the stored name and gender.
        SetProfile profile = open(true);
        assertEquals("Asha", profile.nameText.getText().toString());
        assertEquals("Female", profile.genderText.getText().toString());

        pickBirthDate(profile, 1990, Calendar.JANUARY, 2);
        profile.saveButton.performClick();
        AppTestSupport.idle();

        UserWholeData row = UserHelper.loadUser(profile, uid);
        // The chosen birth date is written in milliseconds both locally and remotely, and the name
        // is left as it was.
        assertEquals(profile.dobCalendar.getTimeInMillis(), row.dob);
        assertEquals("Asha", row.user_name);
        assertEquals(profile.dobCalendar.getTimeInMillis(), ((Number) read("user_profile/" + uid + "/dob").getValue()).longValue());
        assertOpensLauncher(profile);
    }

    @Test
    public void aRejectedProfileShowsTheNoticeAndSavesOnlyAfterTheWarning() {
        String uid = AppTestSupport.signedInUser(PHONE, "Asha", 1);
        // A verificationStatus of -1 with a message makes the screen show the rejection notice and
        // its text.
        FirebaseDatabase.getInstance().getReference("user_profile/" + uid + "/verificationStatus").setValue(-1);
        FirebaseDatabase.getInstance().getReference("user_profile/" + uid + "/verificationMessage").setValue("The picture shows no face");
        AppTestSupport.idle();
        SetProfile profile = open(false);
        assertEquals(View.VISIBLE, profile.rejectedHeadText.getVisibility());
        assertEquals("The picture shows no face", profile.rejectedBodyText.getText().toString());

        pickBirthDate(profile, 1990, Calendar.JANUARY, 2);
        profile.nameText.setText("Asha K");
        profile.saveButton.performClick();
        AppTestSupport.idle();
        // Save shows a warning dialog first, and until it is confirmed the stored name is still
        // the old one.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Asha", read("user_profile/" + uid + "/user_name").getValue());

        ((AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // A second idle runs work posted while the first one ran, before the new name is read
        // back.
        AppTestSupport.idle();
        assertEquals("Asha K", read("user_profile/" + uid + "/user_name").getValue());
        assertOpensLauncher(profile);
    }
}
