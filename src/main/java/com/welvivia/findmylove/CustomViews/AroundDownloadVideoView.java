/*
 * Compound view for one chat video: it shows a thumbnail, a download indicator and a size label
 * until the file is local, then swaps them for a VideoView and a play button. The constructor
 * inflates the child views, so every other method may use them at once. setLocallyAvailable picks
 * which of the two states is visible, and setUpVideoUri wires play, pause, tap and completion
 * handling on the VideoView. An optional AroundMinimalMediaController is bound through
 * setMinimalMediaController. When autoHideEnabled is true, that controller fades in whenever
 * playback pauses and fades out when the play button starts it.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvivia.findmylove.R;

import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.billing.UiHelper;

public class AroundDownloadVideoView extends RelativeLayout
{
    public TextCallback completionListener = null;
    public Context context;
    public AroundDownloadView downloadView;
    public ImageView imageView;
    public AroundMinimalMediaController mediaController;
    /**
     * Off by default; only setAutoHideMediaController turns it on, and it matters only while a
     * controller is attached.
     */
    public boolean autoHideEnabled;

    public View rootView;
    public TextView sizeText;
    public VideoView videoView;
    public GroupChatListener uploadListener = null;
    public ImageButton playButton;

    public AroundDownloadVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        autoHideEnabled = false;
        initViews(context);

    }

    /**
     * The thumbnail, download indicator and size label are shown, while the player and play button
     * are GONE so no playback can start before the file exists locally.
     */
    public void showDownloadingState()
    {
        downloadView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    public final void initViews(Context context)
    {
        this.context = context;
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below search only this view's own subtree.
        rootView = inflate(context, R.layout.around_videoview, this);
        imageView = rootView.findViewById(R.id.imageContent);
        downloadView = rootView.findViewById(R.id.downloadView);
        videoView = rootView.findViewById(R.id.defaultVideoView);
        sizeText = rootView.findViewById(R.id.sizeText);
        playButton = rootView.findViewById(R.id.playButton);


    }

    public void pausePlayback()
    {
        // Both the tap handler and the completion handler route through this method, so it is
        // where the play button returns and the controller fades in.
        if (videoView != null)
        {
            videoView.pause();

            UiHelper.toggleShowAnimated(playButton,context);
            // If autoHide is off, the controller keeps whatever visibility it already had.
            if (mediaController != null && autoHideEnabled)
            {
                UiHelper.fadeIn(mediaController);
            }
        }
    }

    public AroundDownloadView getDownloadView()
    {
        return downloadView;
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    public TextureView getTextureView()
    {
        return null;
    }

    public void setAutoHideMediaController(boolean autoHide)
    {
        this.autoHideEnabled = autoHide;
    }

    public void setImageViewUri(Uri uri)
    {
        imageView.setImageURI(uri);
    }

    /**
     * true is the exact inverse of showDownloadingState: the player and play button become visible
     * and the thumbnail, indicator and size label become GONE.
     */
    public void setLocallyAvailable(boolean locallyAvailable)
    {
        if (locallyAvailable)
        {
            downloadView.setVisibility(GONE);
            imageView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);


        }
        else
        {
            showDownloadingState();
        }
    }

    /**
     * Hides the previous controller, then shows the given one; null only detaches.
     */
    public void setMinimalMediaController(AroundMinimalMediaController mediaController)
    {
        if (this.mediaController != null)
        {
            this.mediaController.setVisibility(View.GONE);
        }
        this.mediaController = mediaController;
        if (mediaController != null)
        {
            // VideoView implements MediaController.MediaPlayerControl, so the controller's buttons
            // and seek bar drive this view's playback directly.
            mediaController.setMediaPlayer(videoView);
            mediaController.setVisibility(View.VISIBLE);
        }
    }

    public void setOnFileUploadListener(GroupChatListener uploadListener)
    {
        this.uploadListener = uploadListener;
    }

    public void setOnJobCompletionListner(TextCallback listener)
    {
        this.completionListener = listener;
    }

    public void setSizeText(String value)
    {
        sizeText.setText(value);
    }

    public void setUpVideoUri(final Uri uri)
    {

        // Once a playable URI is set, clicks on the download indicator no longer do anything.
        downloadView.setOnClickListener(null);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
                {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                    {
                    }
                });

                // Playback is placed 5 ms into the clip once prepared. The completion handler
                // seeks back to the same point, so a replay starts from there.
                videoView.seekTo(5);
            }
        });

        playButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                videoView.start();
                UiHelper.toggleHideAnimated(playButton,context);
                if (mediaController != null && autoHideEnabled)
                {
                    UiHelper.fadeOut(mediaController);
                }
            }
        });

        videoView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A tap pauses only a video that is playing; a tap on a paused video does nothing
                // here, and playback resumes through the play button.
                if (videoView.isPlaying())
                {
                    pausePlayback();
                }
                // Returning false leaves the touch unconsumed, so the VideoView's own touch
                // handling still receives it.
                return false;
            }
        });

        //at end of video

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {

                // The clip rewinds to the 5 ms start point and then takes the normal pause path,
                // so the play button and the auto-hidden controller come back.
                videoView.seekTo(5);
                pausePlayback();
            }
        });


    }

    /**
     * AroundMinimalMediaController calls this only for user-made seek bar changes, just before it
     * seeks the player.
     */
    public interface ProgressChangeListener
    {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

}
