// Stand-in for SimpleCropView's LoadRequest (com.isseiaoki.simplecropview): cropImageView.load(uri).execute(cb).
package com.isseiaoki.simplecropview;

import android.net.Uri;

import com.isseiaoki.simplecropview.callback.LoadCallback;

public class LoadRequest {
    private final CropImageView cropImageView;
    private final Uri sourceUri;

    public LoadRequest(CropImageView cropImageView, Uri sourceUri) {
        this.cropImageView = cropImageView;
        this.sourceUri = sourceUri;
    }

    /**
     * The library's initialFrameRect and useThumbnail options are absent here.
     */
    public void execute(LoadCallback callback) {
        cropImageView.loadAsync(sourceUri, callback);
    }
}
