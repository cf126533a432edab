/*
 * Drives press-and-hold voice recording from touches on a toggle layout. A press starts the
 * elapsed-time display, checks microphone permission and starts a MediaRecorder writing AAC audio
 * in an MPEG-4 container to a new file in the external cache, while the layout scales up. Release
 * or cancel ends the gesture through onUp, which sends the file as a chat broadcast only after
 * more than one second; sliding more than 200 pixels left of the press point discards it instead.
 * The layout's transitioning flag is set on press and cleared by whichever of release or swipe
 * comes first, so the other then does nothing. The layout's toggleListener must be an
 * AudioRecorderStopper, whose input section holds the recorder, file path and timer.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.billing.UiHelper;
import app.text.MessageFormatter;
import com.welvivia.findmylove.CustomViews.AroundChatInputSection;
import com.welvivia.findmylove.CustomViews.AroundToggleViewFrameLayout;
import com.welvivia.findmylove.DataTypes.MediaData;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentTouchListener implements View.OnTouchListener {

    /**
     * Holds the gesture state shared by all handlers: the transitioning flag, the press x in
     * transitionState, and toggleListener, which leads to the input section.
     */
    public final AroundToggleViewFrameLayout layout;

    public AttachmentTouchListener(AroundToggleViewFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            // Cancel is handled like a release, so a gesture taken over by a parent view still
            // stops the recording and may still send it.
            case MotionEvent.ACTION_CANCEL:
                onUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if(layout.transitioning) {
                    // x is in the view's own pixels and is compared with the press x. Example:
                    // press at 400, move to 190 gives 210 > 200 and discards; move to 200 gives
                    // exactly 200 and keeps recording.
                    int x = (int) event.getX();
                    // swiping far enough to the left cancels the recording
                    if(layout.transitionState - x > 200) {
                        // Clearing the flag first makes the later UP or CANCEL skip onUp, so a
                        // discarded clip is never broadcast.
                        layout.transitioning = false;
                        if(layout.toggleListener != null) {
                            // The cast requires toggleListener to be an AudioRecorderStopper; any
                            // other listener type throws ClassCastException here.
                            AudioRecorderStopper recordListener = (AudioRecorderStopper) layout.toggleListener;
                            AroundChatInputSection inputSection = recordListener.inputSection;
                            ((Vibrator) inputSection.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                            // The recorder is stopped before its file is deleted, and the path is
                            // then nulled so nothing later can send it.
                            recordListener.stopRecording();
                            inputSection.setRecordingMode(false);
                            ((Activity) inputSection.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if(inputSection.audioFilePath != null) {
                                new File(inputSection.audioFilePath).delete();
                            }
                            inputSection.audioFilePath = null;
                        }
                        // Passes the 2 and 1 factors, matching the 2x end scale held by the press
                        // animation.
                        UiHelper.scaleInAnimated(layout, 2F, 1F, 0, true, null);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp();
                break;
            case MotionEvent.ACTION_DOWN:
                // Marks a gesture in progress and stores the press x as the reference point for
                // the swipe-to-cancel distance.
                layout.transitioning = true;
                layout.transitionState = (int) event.getX();
                if(layout.toggleListener != null) {
                    AudioRecorderStopper recordListener = (AudioRecorderStopper) layout.toggleListener;
                    AroundChatInputSection inputSection = recordListener.inputSection;
                    ((Vibrator) inputSection.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                    inputSection.setRecordingMode(true);
                    AroundChatInputSection.ElapsedTimer recordTimer = inputSection.elapsedTimer;
                    // The timer restarts at the press moment and runs on the main looper 5 ms
                    // later; onUp reads its elapsed time to decide whether to send.
                    recordTimer.stopped = false;
                    recordTimer.startTime.set(System.currentTimeMillis());
                    TextView timeText = recordTimer.timeView;
                    if(timeText != null) {
                        // formatElapsedTime(0) gives "00:00", so the display starts from zero
                        // before the timer's first tick.
                        timeText.setText(DateUtils.formatElapsedTime(0));
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(recordTimer, 5);
                    WeakReference<Activity> activityRef = inputSection.activityRef;
                    // Uses the held Activity when a weak reference exists, otherwise the view's
                    // context.
                    boolean permitted = activityRef == null
                            ? UiHelper.checkMicrophonePermission(inputSection.getContext())
                            : UiHelper.checkMicrophonePermission(activityRef.get());
                    if(permitted) {
                        Context context = inputSection.getContext();
                        // Recordings go in a fixed audio subfolder of the app's external cache
                        // directory; mkdirs also creates any missing parent folders.
                        File audioDir = new File(context.getExternalCacheDir().getPath(), "Around Files/Audio");
                        if(!audioDir.exists()) {
                            audioDir.mkdirs();
                        }
                        inputSection.audioFilePath = audioDir.getAbsolutePath();
                        // Random letters plus an .mp3 suffix give each press its own file name
                        // inside that folder.
                        inputSection.audioFilePath = inputSection.audioFilePath + "/" + MessageFormatter.randomLetters() + ".mp3";
                        // The platform needs this order: audio source before output format, format
                        // before output file and encoder, all before prepare and then start; any
                        // other order throws IllegalStateException.
                        inputSection.mediaRecorder = new MediaRecorder();
                        inputSection.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        inputSection.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        inputSection.mediaRecorder.setOutputFile(inputSection.audioFilePath);
                        inputSection.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        // If prepare or start fails (no writable file, microphone busy), the
                        // recorder is released and the press records and sends nothing.
                        try {
                            inputSection.mediaRecorder.prepare();
                            inputSection.mediaRecorder.start();
                        } catch (IOException | RuntimeException e) {
                            inputSection.mediaRecorder.release();
                            inputSection.mediaRecorder = null;
                            inputSection.audioFilePath = null;
                        }
                    } else {
                        // Without permission no recorder or file is created, and the record
                        // button's pending long press is cancelled.
                        inputSection.recordButton.cancelLongPress();
                    }
                }
                // The layout is shown and scaled from 0.5x to 2x around its centre over 200 ms
                // with overshoot; fill before and after keep the start scale beforehand and the 2x
                // scale once the run ends.
                layout.setVisibility(View.VISIBLE);
                ViewCompat.getLayoutDirection(layout);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new ScaleAnimation(0.5F, 2F, 0.5F, 2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
                animationSet.setFillBefore(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(200);
                animationSet.setInterpolator(new OvershootInterpolator());
                layout.startAnimation(animationSet);
                animationSet.setAnimationListener(new ToggleAnimationListener(layout));
                break;
        }
        // Returning true for every action consumes the whole gesture, which is what delivers the
        // MOVE, UP and CANCEL events that follow DOWN.
        return true;
    }

    /**
     * Shared end of a gesture for UP and CANCEL; it acts only while transitioning is set and
     * clears it at once, so it runs at most once per press.
     */
    private void onUp() {
        if(layout.transitioning) {
            layout.transitioning = false;
            if(layout.toggleListener != null) {
                AudioRecorderStopper recordListener = (AudioRecorderStopper) layout.toggleListener;
                AroundChatInputSection inputSection = recordListener.inputSection;
                recordListener.stopRecording();
                // Read after the recorder stops. Example: 1000 ms exactly is discarded, 1001 ms is
                // sent.
                long elapsed = inputSection.elapsedTimer.getElapsedTime();
                inputSection.setRecordingMode(false);
                ((Activity) inputSection.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // recordings of a second or less are discarded
                if(elapsed > 1000 && inputSection.audioFilePath != null) {
                    Intent intent = new Intent("around.NEWCHAT");
                    ArrayList<MediaData> mediaList = new ArrayList<>();
                    MediaData data = new MediaData();
                    data.type = 2;
                    data.uri = Uri.fromFile(new File(inputSection.audioFilePath)).toString();
                    mediaList.add(data);
                    intent.putExtra("mediaarray", mediaList);
                    inputSection.getContext().sendBroadcast(intent);
                } else if(inputSection.audioFilePath != null) {
                    // Clips of a second or less lose their file; with a null path (recorder failed
                    // or no permission) there is nothing to delete.
                    new File(inputSection.audioFilePath).delete();
                }
                // The path is cleared in every case, so the next press starts without a leftover
                // file name.
                inputSection.audioFilePath = null;
            }
            UiHelper.scaleInAnimated(layout, 2F, 1F, 0, true, null);
        }
    }

}
