// Stand-in for SimpleCropView's SaveRequest (com.isseiaoki.simplecropview): cropImageView.save(bitmap).execute(uri, cb),
// written as PNG like the library's default.
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

import com.isseiaoki.simplecropview.callback.SaveCallback;

public class SaveRequest {
    private final CropImageView cropImageView;
    private final Bitmap image;

    public SaveRequest(CropImageView cropImageView, Bitmap image) {
        this.cropImageView = cropImageView;
        this.image = image;
    }

    /**
     * Format and quality are fixed here; the library's request can set both.
     */
    public void execute(Uri saveUri, SaveCallback callback) {
        cropImageView.saveAsync(saveUri, image, callback);
    }
}
