/*
 * Displays an image chat message in a zoomable TouchImageView, with a download indicator, its
 * background and a size label laid over it while the file is not local. setImageViewUri loads the
 * picture through Glide, and setLocallyAvailable turns the overlay off or on.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.callbacks.ResourceAttrs;

public class AroundDownloadImageView extends RelativeLayout {
    public View layoutView;
    public AroundDownloadView downloadView;
    public LinearLayout downloadViewBg;
    public TouchImageView imageView;
    public TextView sizeText;
    public TextCallback jobCompletionListener = null;
    public GroupChatListener fileUploadListener = null;

    public AroundDownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutView = inflate(context, R.layout.around_imageview, this);
        this.imageView = (TouchImageView) layoutView.findViewById(R.id.imageContent);
        this.downloadView = (AroundDownloadView) layoutView.findViewById(R.id.downloadView);
        this.downloadViewBg = (LinearLayout) layoutView.findViewById(R.id.downloadViewBG);
        this.sizeText = layoutView.findViewById(R.id.sizeText);
        if (attrs != null) {
            TypedArray processedAttributes = context.getTheme().obtainStyledAttributes(attrs, ResourceAttrs.aroundDownloadImageView, 0, 0);
            processedAttributes.recycle();
        }
    }

    public AroundDownloadView getDownloadView() {
        return downloadView;
    }

    public void setMediaType(int mediaType) {
    }

    public void setOnFileUploadListener(GroupChatListener listener) {
        fileUploadListener = listener;
    }

    public void setOnJobCompletionListner(TextCallback callback) {
        jobCompletionListener = callback;
    }

    public void setSizeText(String text) {
        sizeText.setText(text);
    }


    public ImageView getImageView() {
        return imageView;
    }

    public void setImageViewUri(Uri uri) {
        // Glide caches both source and transformed data on disk but bypasses its memory cache,
        // shows the no-gallery-item drawable when loading fails, and runs the request at high
        // priority.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(getContext().getResources().getDrawable(R.drawable.img_no_galleryitem1))
                .priority(Priority.HIGH);

        // Loading is asynchronous, so the picture appears some time after this method returns.
        Glide.with(getContext()).asDrawable().load(uri).apply(options).into(imageView);
        imageView.invalidate();
    }

    public void setLocallyAvailable(boolean isLocal) {
        if (isLocal) {
            downloadView.setVisibility(GONE);
            downloadViewBg.setVisibility(GONE);
            // Clearing the click listener means a tap on the hidden indicator starts nothing; the
            // else branch does not put a listener back, so one must be set again when the overlay
            // returns.
            downloadView.setOnClickListener(null);
            sizeText.setVisibility(GONE);
        } else {
            downloadView.setVisibility(VISIBLE);
            downloadViewBg.setVisibility(VISIBLE);
            sizeText.setVisibility(VISIBLE);
        }
    }
}
