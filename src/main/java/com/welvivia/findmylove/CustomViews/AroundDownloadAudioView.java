/*
 * Displays an audio chat message in one of two states: download controls (thumbnail, download
 * indicator and size label) while the file is remote, or a play button and visualizer once it is
 * local. setUpAudioUri reads the clip's length, shows it, and gives the play and pause buttons one
 * shared click handler that toggles playback through FeedMedia. FeedMedia's callbacks move the
 * elapsed-time label and the seek arc on the UI thread and swap which button the toggle shows. The
 * view's context must be an Activity for that method to work.
 */
package com.welvivia.findmylove.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.findmylove.R;
import com.triggertrap.seekarc.SeekArc;

import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.callback.TimedListener;
import app.billing.FeedMedia;
import app.billing.UiHelper;

public class AroundDownloadAudioView extends RelativeLayout {
    public View layoutView;
    public Context context;
    public ImageView thumbnailView;
    public AroundDownloadView downloadView;
    public LinearLayout downloadViewBg;
    public AroundVisualizerView visualizerView;
    public ImageButton playButton;
    public ImageButton pauseButton;
    public TextView sizeText;
    public AroundToggleViewFrameLayout toggleLayout;
    public TextView totalTimeView;
    public TextView currentTimeView;
    /**
     * Clip length in milliseconds from FeedMedia.getDuration; the progress percentage divides by
     * it.
     */
    public long totalDuration;
    public SeekArc seekArc;
    public TextCallback jobCompletionListener = null;
    public GroupChatListener fileUploadListener = null;


    public AroundDownloadAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public void showDownloadControls() {
        downloadView.setVisibility(VISIBLE);
        downloadViewBg.setVisibility(VISIBLE);
        thumbnailView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        visualizerView.setVisibility(GONE);
        sizeText.setVisibility(VISIBLE);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.layoutView = inflate(context, R.layout.around_audioview, this);
        this.thumbnailView = (ImageView) layoutView.findViewById(R.id.imageContent);
        this.downloadView = (AroundDownloadView) layoutView.findViewById(R.id.downloadView);
        this.visualizerView = (AroundVisualizerView) layoutView.findViewById(R.id.visualizerView);
        this.downloadViewBg = (LinearLayout) layoutView.findViewById(R.id.downloadViewBG);
        sizeText = (TextView) layoutView.findViewById(R.id.sizeText);
        this.playButton = (ImageButton) layoutView.findViewById(R.id.playButton);
        this.pauseButton = (ImageButton) layoutView.findViewById(R.id.pauseButton);
        this.toggleLayout = (AroundToggleViewFrameLayout) layoutView.findViewById(R.id.toggleButton);
        totalTimeView = (TextView) layoutView.findViewById(R.id.timeIndicationTotal);
        currentTimeView = (TextView) layoutView.findViewById(R.id.timeIndicationCurrent);
        seekArc = (SeekArc) layoutView.findViewById(R.id.seekArc);
    }

    public void setLocallyAvailable(boolean isLocal) {
        if (isLocal) {
            downloadView.setVisibility(GONE);
            downloadViewBg.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            playButton.setVisibility(VISIBLE);
            visualizerView.setVisibility(VISIBLE);
            sizeText.setVisibility(GONE);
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

    public void setUpAudioUri(final Uri uri) {
        // Example: a duration of 125,000 ms gives 125 s, shown as "02:05".
        totalDuration = FeedMedia.getDuration(context, uri.toString());
        totalTimeView.setText(DateUtils.formatElapsedTime(totalDuration / 1000));

        // Casts the context to Activity, which throws ClassCastException if the view was inflated
        // with another kind of context.
        UiHelper.checkMicrophonePermission((Activity) getContext());

        // One handler serves both buttons, so a tap on either asks FeedMedia to toggle playback of
        // the same URI string.
        View.OnClickListener playListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedMedia.togglePlayback(context, uri.toString(), null, null, visualizerView, new TimedListener() {
                    @Override
                    public void onTimeUpdate(final long time) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentTimeView.setText(DateUtils.formatElapsedTime(time / 1000));
                                // Example: time 15,000 of 60,000 ms gives 25; with totalDuration 0
                                // the float division yields Infinity, cast to Integer.MAX_VALUE,
                                // or NaN, cast to 0, when time is also 0.
                                int percentage = (int) (((float) time / (float) totalDuration) * 100);
                                seekArc.setProgress(percentage);
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        // On start the toggle shows playButton with the play-circle image; onStop
                        // shows pauseButton and onReset shows playButton again.
                        playButton.setImageResource(R.drawable.ic_play_circle);
                        toggleLayout.switchView(playButton);

                    }

                    @Override
                    public void onStop() {
                        toggleLayout.switchView(pauseButton);
                    }

                    @Override
                    public void onReset() {
                        toggleLayout.switchView(playButton);
                    }
                });
            }
        };
        playButton.setOnClickListener(playListener);
        pauseButton.setOnClickListener(playListener);

    }
}
