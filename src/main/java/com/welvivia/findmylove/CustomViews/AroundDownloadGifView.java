/*
 * Displays a GIF chat message either as a still preview with download indicator and size label or,
 * once local, as an animated view with a play button. setUpGifUri loads the file into the
 * GifImageView paused and wires the taps: tapping the running animation stops it and brings the
 * play button back, and tapping play starts it and hides the button. When the native decoder
 * cannot load, the still preview is kept and the animation is never set up.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.billing.UiHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AroundDownloadGifView extends RelativeLayout {
    public View layoutView;
    public Context context;
    public ImageView imageView;
    public GifImageView gifView;
    public AroundDownloadView downloadView;
    public ImageButton playButton;
    public TextView sizeText;
    public TextCallback jobCompletionListener = null;
    public GroupChatListener fileUploadListener = null;


    public AroundDownloadGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public void showDownloadControls() {
        downloadView.setVisibility(VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        playButton.setVisibility(GONE);
        sizeText.setVisibility(VISIBLE);
        gifView.setVisibility(GONE);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.layoutView = inflate(context, R.layout.around_gifview, this);
        this.downloadView = (AroundDownloadView) layoutView.findViewById(R.id.downloadView);
        gifView = (GifImageView) layoutView.findViewById(R.id.gifView);
        imageView = (ImageView) layoutView.findViewById(R.id.imageContent);
        playButton = (ImageButton) layoutView.findViewById(R.id.playButton);
        sizeText = (TextView) layoutView.findViewById(R.id.sizeText);
    }

    /**
     * Whether the GIF library's native decoder loads here; loading it runs once, in the class
     * that holds the decoder.
     */
    public static boolean decoderAvailable() {
        try {
            // Class.forName initializes the class, so a missing class, a failed native library
            // load or a failing static initializer (ClassNotFoundException or a LinkageError)
            // gives false instead of a crash.
            Class.forName("pl.droidsonroids.gif.GifInfoHandle");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public void setLocallyAvailable(boolean isLocal) {
        if (isLocal) {
            downloadView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            sizeText.setVisibility(GONE);
            gifView.setVisibility(VISIBLE);
        } else {
            showDownloadControls();
        }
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

    public AroundDownloadView getDownloadView() {
        return downloadView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public GifImageView getGifView() {
        return gifView;
    }

    public void setImageViewUri(Uri uri) {
        imageView.setImageURI(uri);
    }

    public void setUpGifUri(final Uri uri) {
        // The library decodes in native code; where that cannot load (Robolectric has none) the
        // still preview stays in place of the animation.
        if (!decoderAvailable()) {
            imageView.setVisibility(VISIBLE);
            gifView.setVisibility(GONE);
            playButton.setVisibility(GONE);
            return;
        }
        // The drawable is cast to GifDrawable, so the URI must decode to a GIF; stopping it at
        // once leaves the animation paused until play is tapped.
        gifView.setImageURI(uri);
        GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
        gifDrawable.stop();

        gifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a paused animation does nothing; only the play button restarts it.
                if (((GifDrawable)gifView.getDrawable()).isRunning()) {
                    ((GifDrawable)gifView.getDrawable()).stop();
                    UiHelper.toggleShowAnimated(playButton, context);
                }
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GifDrawable) gifView.getDrawable()).start();
                UiHelper.toggleHideAnimated(playButton, context);
            }
        });
    }
}
