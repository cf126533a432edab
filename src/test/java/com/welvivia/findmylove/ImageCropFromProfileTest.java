/*
 * Reaches the crop screen the way the profile screen starts it. setUp signs a user in against a
 * local test server and opens that user's own profile. It picks the gallery choice, answers the
 * picker with a blue 400x300 PNG and captures the crop request that follows. The order of steps
 * matters, because each started activity is taken from the profile's shadow before the next step.
 * The test then builds the crop activity from the captured intent and rotates the picture both
 * ways. It cancels and passes that result back to the profile, which must still have no profile
 * image.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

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

import restserver.ApiServer;

/**
 * The crop screen as the own profile opens it for a new picture (the crop result itself is
 * ImageCropActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropFromProfileTest {

    /**
     * Local API server started in setUp and stopped in tearDown.
     */
    ApiServer server;
    Application app;
    Profile_Activity profile;
    /**
     * The intent and request code the profile used to start the crop screen, kept so the test can
     * launch the screen and route its result back.
     */
    ShadowActivity.IntentForResult cropRequest;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        String uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // Granted before the profile opens, so the gallery choice can start the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // own profile -> change picture -> choose from gallery -> the picked picture goes to the crop screen
        profile = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", uid)).setup().get();
        profile.findViewById(R.id.changeProfileImage).performClick();
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for position 1. Both
        // the position and the id passed are 1.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the picker as a gallery would, with the picture's file URI as data. The profile
        // reacts by starting the crop screen.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture(400, 300)));
        cropRequest = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        // receiveResult later looks up this request code by the captured intent.
        assertEquals(5, cropRequest.requestCode);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the same cache file as ImageCropActivityTest's helper, but filled blue.
     */
    static Uri picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void thePickedPictureLoadsTurnsBothWaysAndCancelKeepsTheOldPicture() throws InterruptedException {
        // Built from the profile's own request, so its extras are exactly the ones the profile
        // sent.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest.intent).setup().get();
        assertEquals(1, crop.cropMode);
        AppTestSupport.waitFor(() -> crop.cropImageView.getDrawable() != null);
        Drawable shown = crop.cropImageView.getDrawable();
        // The drawable keeps the source's 400x300 size.
        assertEquals(400, shown.getIntrinsicWidth());
        assertEquals(300, shown.getIntrinsicHeight());

        // A quarter turn swaps the sides, so 400x300 becomes 300 wide.
        crop.rotateright(null);
        assertEquals(300, crop.cropImageView.getDrawable().getIntrinsicWidth());
        // One right turn and two left turns leave a net quarter turn to the left, which again
        // gives 300 wide and 400 high. Turning either way must swap the sides.
        crop.rotateleft(null);
        crop.rotateleft(null);
        assertEquals(300, crop.cropImageView.getDrawable().getIntrinsicWidth());
        assertEquals(400, crop.cropImageView.getDrawable().getIntrinsicHeight());

        crop.cancelCrop(null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Delivers the cancel to the profile as Android would, under the captured crop request.
        shadowOf(profile).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cancelled crop sets no picture on the profile.
        assertFalse(profile.hasProfileImage());
    }
}
