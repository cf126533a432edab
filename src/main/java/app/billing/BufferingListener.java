/*
 * Ignores buffering updates from the shared player, because its callback body is empty.
 */
package app.billing;

import android.media.MediaPlayer;

public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }
}
