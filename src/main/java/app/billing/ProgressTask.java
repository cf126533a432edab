/*
 * Runs on the Timer thread every 400 ms while the shared player is playing. It sets the shared
 * seek bar to the position as a percentage of durationMs and reports the position in milliseconds
 * to the shared listener.
 */
package app.billing;

import java.util.TimerTask;

public final class ProgressTask extends TimerTask {
    @Override
    public void run() {
        if (FeedMedia.player !=null && FeedMedia.player.isPlaying()){
            // Float division avoids integer truncation, e.g. 30000 ms of 120000 ms gives 25
            // instead of 0.
            float progress = ((Float.valueOf(FeedMedia.player.getCurrentPosition()) / FeedMedia.durationMs) * 100);

            if (FeedMedia.seekBar !=null)
                FeedMedia.seekBar.setProgress((int) progress );
            FeedMedia.listener.onTimeUpdate(FeedMedia.player.getCurrentPosition());
        }
    }
}
