/*
 * Robolectric tests for the crop screen. The picture helper writes a solid red PNG into the app
 * cache and passes its file URI to the screen in the "uri" extra. cropAsAUserWould then drives the
 * screen until it finishes. One test decodes the image behind the returned data URI and checks
 * that it is square and still red; the other cancels straight after setup and expects
 * RESULT_CANCELED. Native graphics mode lets the bitmaps really encode and decode.
 */
package com.welvivia.findmylove;

import static com.welvivia.findmylove.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** Opens the crop screen with the given request, waits for the picture and taps crop. */
    static ImageCropActivity cropAsAUserWould(Intent request) throws InterruptedException {
        // setup() runs create, start and resume. The picture is not there yet at that point, so
        // the test polls until the image view has a drawable before it presses crop.
        final ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, request).setup().get();
        waitFor(() -> crop.cropImageView.getDrawable() != null);
        // The click handler is called directly with a null view.
        crop.cropButton(null);
        // Waits for the activity to finish so that the result code and result intent are set
        // before the caller reads them.
        waitFor(crop::isFinishing);
        return crop;
    }

    static Uri picture(int width, int height) throws Exception {
        // Every call writes the same cache file, so a later picture replaces an earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each pixel decodes back as exactly Color.RED. The quality value
            // of 100 does not apply to PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void theCroppedPictureComesBackAsAFile() throws Exception {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("uri", picture(400, 300).toString()).putExtra("mode", 1);
        ImageCropActivity crop = cropAsAUserWould(request);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropped image comes back as the result's data URI, which the content resolver can
        // open.
        Uri cropped = shadowOf(crop).getResultIntent().getData();
        Bitmap result;
        try (InputStream in = crop.getContentResolver().openInputStream(cropped)) {
            result = BitmapFactory.decodeStream(in);
        }
        // mode 1 is a square frame
        assertEquals(result.getWidth(), result.getHeight());
        // A red corner pixel shows that the cropped area lies inside the red source.
        assertEquals(Color.RED, result.getPixel(0, 0));
    }

    @Test
    public void cancelLeavesWithoutAPicture() throws Exception {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("uri", picture(40, 30).toString());
        // Nothing waits for the picture here, so cancel has to work even before the image has
        // loaded.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, request).setup().get();
        crop.cancelCrop(null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
