/*
 * Moves the shared FeedMedia player when the user releases the seek bar, scaling the progress by
 * one hundredth of the duration.
 */
package app.billing;

import android.widget.SeekBar;

public final class SeekBarSeekListener implements SeekBar.OnSeekBarChangeListener {
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public SeekBarSeekListener() {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Integer division comes first: with durationMs 90500 and progress 50, the player seeks to
        // 905 * 50 = 45250 ms.
        FeedMedia.player.seekTo(((FeedMedia.durationMs / 100) * FeedMedia.seekBar.getProgress()));
    }
}
