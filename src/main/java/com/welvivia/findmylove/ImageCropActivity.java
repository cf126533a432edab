/*
 * Lets the user rotate and crop one picture and returns the cropped copy. onCreate loads the
 * source into the CropImageView and sets up its frame, handles and guides. The view-click handlers
 * then rotate the image, cancel through CropCancelHandler, or start a crop. A crop runs
 * asynchronously in two steps: the cropped bitmap is saved to a cache file, and only after that
 * save succeeds is the result set and the screen closed. A failure in either step goes through
 * failed().
 */
package com.welvivia.findmylove;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;

import app.billing.UiHelper;

/**
 * Crops the image named by the "uri" extra. A "mode" of 0 or missing gives a free frame, and any
 * other value gives a square frame.
 * The crop comes back with RESULT_OK and the cropped picture's file uri as the result's data.
 */
public class ImageCropActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = findViewById(R.id.cropImageView);
        // cancelCrop hands off to the handler attached here.
        CropCancelHandler.attach(this);

        sourceUri =getIntent().getStringExtra("uri");
        cropMode = getIntent().getIntExtra("mode", 0);

        Uri loadUri = Uri.parse(sourceUri);
        LoadCallback loadCallback = new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        cropImageView.setInitialFrameScale(0f);
        cropImageView.load(loadUri).execute(loadCallback);
        cropImageView.setCropMode(cropMode == 0? CropImageView.CropMode.FREE: CropImageView.CropMode.SQUARE);
        // Handles stay visible all the time, guides appear only while the frame is touched, and
        // frame changes animate on an accelerate-decelerate curve.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setAnimationEnabled(true);
        cropImageView.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public String sourceUri;
    public int cropMode =0;


    public CropImageView cropImageView;

    /**
     * Shows a progress dialog first, which either the save's success or failed() dismisses. It
     * then crops from sourceUri through the view in the background.
     */
    public void cropButton(View view){
        UiHelper.showProgressDialog(this,null, R.string.please_wait_while_cropping, true);
        UiHelper.showProgress();
        Uri cropUri = Uri.parse(sourceUri);
        CropCallback cropCallback = new CropCallback() {
            @Override public void onSuccess(Bitmap cropped) {
                // The cropped picture goes to a file of its own; its uri is the result's data.
                Uri savedUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png"));
                // The save is chained inside the crop callback, so the result is set only once the
                // file exists. For example, a clock reading of 1234 ms names the file
                // cropped_1234.png in the cache directory.
                cropImageView.save(cropped).execute(savedUri, new SaveCallback() {
                    @Override public void onSuccess(Uri uri) {
                        UiHelper.dismissProgress();
                        setResult(RESULT_OK, new Intent().setData(uri));
                        finish();
                    }
                    @Override public void onError(Throwable e) {
                        failed();
                    }
                });
            }
            @Override public void onError(Throwable e) {
                failed();
            }
        };
        cropImageView.crop(cropUri).execute(cropCallback);

    }

    /**
     * The screen stays open so the user can try again or cancel.
     */
    public void failed() {
        UiHelper.dismissProgress();
        Toast.makeText(this, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
    }

    public void cancelCrop(View view){
        // Cancelling is left entirely to CropCancelHandler, and this method sets no result itself.
        CropCancelHandler.handleCancel();
    }

    public void rotateleft(View view){
        // ROTATE_M90D turns the image minus ninety degrees, the opposite of rotateright.
        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
    }

    public void rotateright(View view){
        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
    }
}
