/*
 * A small media control bar that drives any MediaController.MediaPlayerControl set through
 * setMediaPlayer; AroundDownloadVideoView passes its VideoView. onFinishInflate finds the child
 * buttons, seek bar and time labels and attaches the listeners declared as fields. Buttons, keys,
 * touches and seek changes all post updateProgressTask, which runs updateProgress once; it does
 * not repost itself, so the bar refreshes after each interaction rather than on a timer. The bar
 * runs on a 0–1000 scale shared by updateProgress and the seek math. The dragging flag suspends
 * refreshes while the user drags the thumb. setMediaPlayer must be called before any control is
 * used, because only updateProgress checks for a null player.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import java.util.Formatter;
import java.util.Locale;

public class AroundMinimalMediaController extends FrameLayout
{
    /**
     * Zero, used as updateProgress's fallback result and as a plain zero for lengths, repeat
     * counts and offsets.
     */
    public static final int DEFAULT_VALUE = 0;
    public final Context context;
    /**
     * Runs one refresh each time it is posted; the posts happen in scheduleProgressUpdate and the
     * seek listener.
     */
    public final Runnable updateProgressTask = new Runnable()
    {
        @Override
        public void run()
        {
            updateProgress();
        }
    };
    /**
     * Toggles between pause and start based on the player's current state, then queues a refresh
     * so the time labels catch up.
     */
    public final View.OnClickListener pauseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
            else
            {
                mediaPlayer.start();
            }
            scheduleProgressUpdate();
        }
    };
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
        {
            // updateProgress moves the bar through setProgress. Without this check, those
            // programmatic changes would come back here as seeks.
            if (!fromUser)
            {
                return;
            }
            if (seekListener != null)
            {
                seekListener.onProgressChanged(bar, progress, fromUser);
            }
            // Maps the 0–1000 bar position to milliseconds in long arithmetic. For example,
            // progress 250 on a 120000 ms clip gives 120000*250/1000 = 30000 ms, and the label
            // shows "00:30".
            long newPos = (((long) mediaPlayer.getDuration()) * ((long) progress)) / 1000;
            mediaPlayer.seekTo((int) newPos);
            if (currentTimeView != null)
            {
                currentTimeView.setText(stringForTime((int) newPos));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            scheduleProgressUpdate();
            // While dragging is true, updateProgress returns early. removeCallbacks then drops any
            // queued refresh, including the one just posted.
            dragging = true;
            removeCallbacks(updateProgressTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            // The flag is cleared first so that the next updateProgress call actually redraws
            // instead of returning early.
            dragging = false;
            updateProgress();
            verifyPauseButton();
            scheduleProgressUpdate();
            post(updateProgressTask);
        }
    };
    public final View.OnClickListener rewindListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int pos = mediaPlayer.getCurrentPosition();
            // Moves 5 seconds back from the current position. Any clamping at zero is left to the
            // player.
            pos -= 5000; // milliseconds
            mediaPlayer.seekTo(pos);
            updateProgress();
            scheduleProgressUpdate();
        }
    };
    public final View.OnClickListener fastForwardListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int pos = mediaPlayer.getCurrentPosition();
            // Moves 15 seconds forward, again leaving the end-of-clip bound to the player.
            pos += 15000;
            mediaPlayer.seekTo(pos);
            updateProgress();
            scheduleProgressUpdate();
        }
    };
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public MediaController.MediaPlayerControl mediaPlayer;
    public ImageButton pauseButton;
    public ProgressBar progressBar;
    public ImageButton fastForwardButton;
    public ImageButton rewindButton;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public TextView endTimeView;
    public TextView currentTimeView;
    public AroundDownloadVideoView.ProgressChangeListener seekListener;
    public boolean dragging;
    public boolean hideSkipButtons;
    public View anchorView = this;
    public WindowManager.LayoutParams layoutParams;
    public final boolean showSkipButtons;

    public AroundMinimalMediaController(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        this.context = context;
        showSkipButtons = true;
        // While true, onFinishInflate leaves the skip, next and previous buttons with the
        // visibility the layout gives them. The constructor sets it to true.
        hideSkipButtons = true;
        inflate(context, R.layout.around_custom_mediacontroller, this);
        // Window parameters for a translucent application panel anchored top-left, with touch
        // passing outside and split touch enabled.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.x = DEFAULT_VALUE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        layoutParams.token = null;
        layoutParams.windowAnimations = DEFAULT_VALUE;

    }

    /**
     * This method only ever disables controls. The seek bar is turned off only when the player can
     * seek neither backward nor forward. An IncompatibleClassChangeError from these player calls
     * is swallowed, and the buttons keep their current state.
     */
    public final void disableUnsupportedButtons()
    {
        try
        {
            if (pauseButton != null && !mediaPlayer.canPause())
            {
                pauseButton.setEnabled(false);
            }
            if (rewindButton != null && !mediaPlayer.canSeekBackward())
            {
                rewindButton.setEnabled(false);
            }
            if (fastForwardButton != null && !mediaPlayer.canSeekForward())
            {
                fastForwardButton.setEnabled(false);
            }
            if (progressBar != null && !mediaPlayer.canSeekBackward()
                    && !mediaPlayer.canSeekForward())
            {
                progressBar.setEnabled(false);
            }
        }
        catch (IncompatibleClassChangeError ex)
        {
        }
    }

    /**
     * Update the progress bar, position and duration text fields.
     *
     * @return the current position
     */
    public final int updateProgress()
    {
        // With no player, or while the user drags the thumb, nothing is redrawn and 0 is returned.
        if (mediaPlayer == null || dragging)
        {
            return DEFAULT_VALUE;
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null)
        {
            // An unknown or zero duration leaves the primary progress as it was; the guard also
            // prevents dividing by zero. For example, 45000 ms of a 180000 ms clip gives
            // 1000*45000/180000 = 250.
            if (duration > 0)
            {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // The buffer percentage (0–100) is scaled by 10 to match the 0–1000 maximum, so 40%
            // buffered shows at 400.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeView != null)
        {
            endTimeView.setText(stringForTime(duration));
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(stringForTime(position));
        }

        return position;
    }

    /**
     * Schedule a task to update the UI upon playback progress.
     */
    public void scheduleProgressUpdate()
    {
        post(updateProgressTask);
    }

    /**
     * Convert media play time from ms to hh:mm:ss format.
     */
    public final String stringForTime(int timeMs)
    {

        // Worked through: 3725000 ms gives 3725 s, so seconds 5, minutes 2, hours 1, formatted as
        // "1:02:05". 65000 ms has no hours and gives "01:05".
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends into formatBuilder, so it is cleared here first. Otherwise each
        // result would contain all earlier ones. This requires onFinishInflate to have created
        // both objects.
        formatBuilder.setLength(DEFAULT_VALUE);

        if (hours > DEFAULT_VALUE)
        {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a key, with no repeats, acts. The key-up and auto-repeat
        // events are still consumed, so one press toggles exactly once.
        final boolean uniqueDown = event.getRepeatCount() == DEFAULT_VALUE
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)
        {
            if (uniqueDown)
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                else
                {
                    mediaPlayer.start();
                }
                scheduleProgressUpdate();
                if (pauseButton != null)
                {
                    pauseButton.requestFocus();
                }
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
        {
            if (uniqueDown && !mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
                scheduleProgressUpdate();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
        {
            if (uniqueDown && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                scheduleProgressUpdate();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA)
        {
            // Volume and camera keys go to normal dispatch so system handling still works.
            return super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Back and menu are consumed here without any action.
            return true;
        }

        // Any other key refreshes the display and then dispatches normally.
        scheduleProgressUpdate();
        return super.dispatchKeyEvent(event);
    }

    public final void verifyPauseButton()
    {
        if (anchorView != null && pauseButton == null)
        {

        }
    }

    /**
     * Reporting the platform MediaController class lets accessibility services describe this view
     * as a standard media controller.
     */
    public CharSequence getAccessibilityClassName()
    {
        return MediaController.class.getName();
    }

    public void onFinishInflate()
    {
        super.onFinishInflate();
        // anchorView is this view, so each lookup searches the children inflated in the
        // constructor. Any control missing from the layout stays null, and the null checks
        // elsewhere skip it.
        if (anchorView != null)
        {
            context.getResources();
            pauseButton = (ImageButton) anchorView.findViewById(R.id.pause);
            if (pauseButton != null)
            {
                pauseButton.requestFocus();
                pauseButton.setOnClickListener(pauseClickListener);
            }
            fastForwardButton = (ImageButton) anchorView.findViewById(R.id.ffwd);
            if (fastForwardButton != null)
            {
                fastForwardButton.setOnClickListener(fastForwardListener);
                if (!hideSkipButtons)
                {
                    fastForwardButton.setVisibility(showSkipButtons ?
                            View.VISIBLE : View.GONE);
                }
            }
            rewindButton = (ImageButton) anchorView.findViewById(R.id.rew);
            if (rewindButton != null)
            {
                rewindButton.setOnClickListener(rewindListener);
                if (!hideSkipButtons)
                {
                    rewindButton.setVisibility(showSkipButtons ? View.VISIBLE : View.GONE);
                }
            }
            nextButton = (ImageButton) anchorView.findViewById(R.id.next);
            if (nextButton != null && !hideSkipButtons)
            {
                nextButton.setVisibility(GONE);
            }
            prevButton = (ImageButton) anchorView.findViewById(R.id.prev);
            if (prevButton != null && !hideSkipButtons)
            {
                prevButton.setVisibility(GONE);
            }
            progressBar = (ProgressBar) anchorView.findViewById(R.id.mediacontroller_progress);
            if (progressBar != null)
            {
                if (progressBar instanceof SeekBar)
                {
                    SeekBar seeker = (SeekBar) progressBar;
                    seeker.setOnSeekBarChangeListener(seekBarListener);
                }
                // This 0–1000 maximum is what the seek math and updateProgress assume; if it
                // changes, both must change with it.
                progressBar.setMax(1000);
            }
            endTimeView = (TextView) anchorView.findViewById(R.id.time);
            currentTimeView = (TextView) anchorView.findViewById(R.id.time_current);
            formatBuilder = new StringBuilder();
            // Times are formatted with the device's default locale.
            formatter = new Formatter(formatBuilder, Locale.getDefault());

            if (nextButton != null)
            {
                // Next and previous are present but inert: they have no click handler and are
                // disabled.
                nextButton.setOnClickListener(null);
                nextButton.setEnabled(false);
            }
            if (prevButton != null)
            {
                prevButton.setOnClickListener(null);
                prevButton.setEnabled(false);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                scheduleProgressUpdate();
                break;
            case MotionEvent.ACTION_UP:
                scheduleProgressUpdate();
                break;

        }
        // Every touch is consumed, so touches on the bar's empty space never reach views
        // underneath it.
        return true;
    }

    public boolean onTrackballEvent(MotionEvent ev)
    {
        scheduleProgressUpdate();
        return false;
    }

    /**
     * Next and previous stay disabled whatever the argument is. disableUnsupportedButtons runs
     * afterward, so enabling cannot turn on a control the player does not support. That call needs
     * a player set.
     */
    public void setEnabled(boolean enabled)
    {
        if (pauseButton != null)
        {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null)
        {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null)
        {
            rewindButton.setEnabled(enabled);
        }
        if (nextButton != null)
        {
            nextButton.setEnabled(false);
        }
        if (prevButton != null)
        {
            prevButton.setEnabled(false);
        }
        if (progressBar != null)
        {
            progressBar.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player)
    {
        mediaPlayer = player;

    }

    public void setSeekBarProgressChangeListener(AroundDownloadVideoView.ProgressChangeListener seekListener)
    {
        this.seekListener = seekListener;
    }

}
