/*
 * When playback reaches the end, turns off the shared visualizer, rewinds the shared seek bar to
 * zero and tells the shared listener to reset, skipping any of them that is null.
 */
package app.billing;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (FeedMedia.visualizer != null) {
            FeedMedia.visualizer.setEnabled(false);
        }
        if (FeedMedia.seekBar !=null)
            FeedMedia.seekBar.setProgress(0);
        if (FeedMedia.listener !=null)
            FeedMedia.listener.onReset();
    }
}
