/*
 * Displays a chat image, video or GIF thumbnail with rounded corners, an optional play or GIF
 * overlay, a size label and a download or upload control over a backdrop. The constructor inflates
 * the view's own layout and binds the children. onSizeChanged rebuilds a rounded clip path from
 * the current size, and dispatchDraw clips every child to it. mediaType picks the overlay in
 * updateOverlays, while transfers are handed to UiHelper together with the download view and the
 * stored listeners. Those methods read the fields at call time, so the setters must run first for
 * their values to take effect.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.R;

import com.google.firebase.storage.StorageReference;
import app.billing.UiHelper;
import app.callback.GroupChatListener;
import app.callback.TextCallback;

public class AroundChatImageThumbline extends FrameLayout {

    public ImageView thumbnailImage;
    public ImageView playOverlay;
    public ImageView gifOverlay;
    public TextView sizeText;
    public AroundDownloadView downloadView;
    /**
     * This is passed to UiHelper.startMediaTransfer as 1 or 0 and is set through setMediaAsFeed.
     */
    public int mediaAsFeed = 0;

    public final RectF clipBounds = new RectF();
    public final Path clipPath = new Path();
    /**
     * Field initialisers run after the FrameLayout constructor, so getResources is usable here.
     * The value sets both corner radii of the clip path.
     */
    public int cornerRadius = getResources().getDimensionPixelSize(R.dimen.default_corner_radius);
    public LinearLayout downloadViewBackground;

    public GroupChatListener fileUploadListener = null;
    public TextCallback jobCompletionListener = null;
    public int mediaType;

    /**
     * Hides the download backdrop and removes its click listener, then picks the overlay: 1 shows
     * neither, 5 shows the GIF badge and 3 shows the play badge. Any other value leaves both
     * overlays as they were, including the default 0 before setMediaType is called.
     */
    public void updateOverlays() {

        downloadViewBackground.setVisibility(View.GONE);
        downloadView.setOnClickListener(null);
        switch (mediaType) {
            case 1: {
                playOverlay.setVisibility(View.GONE);
                gifOverlay.setVisibility(View.GONE);
                break;
            }
            case 5: {
                playOverlay.setVisibility(View.GONE);
                gifOverlay.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                gifOverlay.setVisibility(View.GONE);
                playOverlay.setVisibility(View.VISIBLE);
                break;
            }

        }

    }

    public void showDownloadBackground() {

        downloadViewBackground.setVisibility(View.VISIBLE);
    }

    public void startDownload(String url, int mediaType) {

        showDownloadBackground();
        downloadView.showDownloadArrow();
        // mediaAsFeed and jobCompletionListener are read at this point, so their setters must
        // already have run.
        UiHelper.startMediaTransfer(getContext(), url, mediaType, mediaAsFeed, downloadView, jobCompletionListener);

    }


    public void loadVideo(String url, GroupChatData model, StorageReference messageRef) {
        showDownloadBackground();
        downloadView.showUploadArrow();
        // fileUploadListener is read at this point, so it must be set beforehand.
        UiHelper.setupMediaClick(getContext(), url, 0, model, downloadView, messageRef, fileUploadListener);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Saving and restoring the canvas stops the rounded clip from applying to anything drawn
        // after the children.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public AroundChatImageThumbline(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        inflate(context, R.layout.around_image_thumbline_view, this);
        getResources().getDimensionPixelSize(R.dimen.default_corner_radius);

        thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);
        playOverlay = (ImageView) findViewById(R.id.play_overlay);
        gifOverlay = (ImageView) findViewById(R.id.gif_overlay);
        sizeText = (TextView) findViewById(R.id.sizeText);
        downloadView = (AroundDownloadView) findViewById(R.id.downloadView);
        downloadViewBackground = (LinearLayout) findViewById(R.id.downloadViewBG);

    }

    public ImageView getImageView() {
        return thumbnailImage;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rounded-corner clip used when drawing the children
        clipBounds.left = 0;
        clipBounds.top = 0;
        clipBounds.right = getWidth();
        clipBounds.bottom = getHeight();
        // The path is reset first so that each size change replaces the old outline instead of
        // adding a second rounded rect to it.
        clipPath.reset();
        clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CCW);
        clipPath.close();
    }

    public void setImageScaleType(boolean crop) {
        if (crop) {
            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setImageUri(Uri uri) {
        thumbnailImage.setImageURI(uri);
    }

    /**
     * With true, the call ends in updateOverlays, which also hides the backdrop. With false, the
     * backdrop is shown and the overlays and click listener are left untouched.
     */
    public void setLocallyAvailable(boolean isLocal) {

        if (isLocal == true) {
            updateOverlays();
        } else {
            showDownloadBackground();

        }
    }

    public void setMediaAsFeed(boolean asFeed) {
        this.mediaAsFeed = (asFeed ? 1 : 0);
    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public void setOnFileUploadListener(GroupChatListener listener) {
        this.fileUploadListener = listener;
    }

    public void setOnJobCompletionListner(TextCallback listener) {
        this.jobCompletionListener = listener;
    }

    public void setSizeText(String text) {
        sizeText.setText(text);
    }


}
