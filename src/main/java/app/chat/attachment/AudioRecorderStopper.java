package app.chat.attachment;

import android.media.MediaRecorder;

import com.welvivia.findmylove.CustomViews.AroundChatInputSection;
import com.welvivia.findmylove.CustomViews.AroundToggleViewFrameLayout;

/**
 * Stops audio recording when the toggle asks for it.
 */
public class AudioRecorderStopper implements AroundToggleViewFrameLayout.ToggleListener {

    public final AroundChatInputSection inputSection;

    public AudioRecorderStopper(AroundChatInputSection inputSection) {

        this.inputSection = inputSection;
    }

    @Override
    public void stopRecording() {

        MediaRecorder recorder = inputSection.mediaRecorder;

        if (recorder != null) {

            // stop() can throw, for example when the recording is too short. In that case
            // the recorder is released in the catch.
            try {
                recorder.stop();
                inputSection.mediaRecorder.release();
            }
            catch (Exception e) {
                // the recorder is discarded either way
                recorder.release();
            }
            finally {
                // The reference is cleared in every case, so this never runs twice on the same
                // recorder.
                inputSection.mediaRecorder = null;
            }
        }
    }
}
