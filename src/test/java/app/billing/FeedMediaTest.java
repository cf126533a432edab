/*
 * Tests FeedMedia's static helpers for media-type detection, Firebase Storage uploads and
 * single-clip audio playback. FeedMedia keeps its uploads list, player and currentUrl in static
 * fields, so setUp empties them before every test. An upload is added to the uploads list when it
 * starts; findUpload looks it up by local URI string. Progress codes go to the listener's onCode
 * and the final URL to onTriple. The entry must be gone once the upload finishes or fails.
 * Playback tests make Robolectric's MediaPlayer fail on invalid states, and swap in a Visualizer
 * shadow so a capture-size range is available.
 */
package app.billing;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.CustomViews.AroundVisualizerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.callback.ResultListener;
import app.callback.TimedListener;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedMediaTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // These three statics outlive a single test. Without clearing them, a leftover upload or
        // player would change what findUpload and togglePlayback see.
        FeedMedia.uploads.clear();
        FeedMedia.player = null;
        FeedMedia.currentUrl = "";
    }

    @Test
    public void theMediaTypeComesFromTheMimeTypeUnlessGiven() {
        // As asserted: video is 3, image 1, audio 2, and anything else -1. A given type is
        // returned as is, except that "image/gif" becomes 5 even when 1 is passed.
        assertEquals(3, FeedMedia.mediaTypeOf("video/mp4", null));
        assertEquals(1, FeedMedia.mediaTypeOf("image/png", null));
        assertEquals(2, FeedMedia.mediaTypeOf("audio/mpeg", null));
        assertEquals(-1, FeedMedia.mediaTypeOf("application/pdf", null));
        assertEquals(3, FeedMedia.mediaTypeOf("video/mp4", 3));
        // a GIF is a GIF whatever the media store calls it
        assertEquals(5, FeedMedia.mediaTypeOf("image/gif", 1));
    }

    /**
     * Keeps every progress code in order and only the final URL from onTriple. A non-null url is
     * what the tests wait on as the sign of completion.
     */
    static class Recorder implements ResultListener {
        final List<Integer> progress = new ArrayList<>();
        String url;
        @Override public void onCode(int code) { progress.add(code); }
        @Override public void onTriple(String finalUrl, String tempUrl, String local) { url = finalUrl; }
    }

    @Test
    public void aFinishedUploadLeavesTheListSoTheSameFileCanBeSentAgain() throws Exception {
        // A 3000-byte file of zeros in the cache dir is enough for the storage stub to upload.
        File clip = new File(ChatTestSupport.app().getCacheDir(), "note.mp3");
        Files.write(clip.toPath(), new byte[3000]);
        String local = Uri.fromFile(clip).toString();
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("chat_datas").child("me");

        // Both rounds use the same local URI. If the first upload stayed in the list, findUpload
        // in round two would return round one's listener and assertSame would fail.
        for (int round = 0; round < 2; round++) {
            Recorder listener = new Recorder();
            // Type 2 is the audio code that mediaTypeOf returns for "audio/mpeg".
            FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, listener);
            // the running upload can be found and cancelled by the row that shows it
            assertSame(listener, FeedMedia.findUpload(local).listener);
            assertNotNull(FeedMedia.findUpload(local).task);
            assertTrue(ChatTestSupport.waitFor(() -> listener.url != null, 5));
            // The last progress code reported must be 100, after any intermediate ones.
            assertEquals(Integer.valueOf(100), listener.progress.get(listener.progress.size() - 1));
            // The uploaded name keeps the local file's ".mp3" extension.
            assertTrue(listener.url.endsWith(".mp3"));
            assertTrue(FeedMedia.uploads.isEmpty());
        }
    }

    @Test
    public void aRequestThatJoinsARunningUploadHearsItsEnd_andAnotherFileIsNotTakenForIt() throws Exception {
        File clip = new File(ChatTestSupport.app().getCacheDir(), "joined.mp3");
        Files.write(clip.toPath(), new byte[3000]);
        String local = Uri.fromFile(clip).toString();
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("chat_datas").child("me");
        Recorder first = new Recorder(), joined = new Recorder();
        FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, first);
        // Same file, second listener, while the first upload runs: this request joins the running
        // upload instead of starting another. Both listeners must end up with a URL.
        FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, joined);
        // Lookup is by exact URI string, so a sibling file in the same folder finds nothing.
        assertNull(FeedMedia.findUpload(Uri.fromFile(new File(clip.getParent(), "other.mp3")).toString()));
        assertTrue(ChatTestSupport.waitFor(() -> first.url != null && joined.url != null, 5));
        assertTrue(FeedMedia.uploads.isEmpty());
    }

    @Test
    public void aFailedUploadIsReportedAndLeavesTheListSoTheFileCanBeSentAgain() throws Exception {
        File clip = new File(ChatTestSupport.app().getCacheDir(), "later.mp3");
        // The file is not written yet, so this upload fails. The failure must show a toast and
        // still remove the entry.
        String local = Uri.fromFile(clip).toString();
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("chat_datas").child("me");
        FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, new Recorder());
        assertTrue(ChatTestSupport.waitFor(() -> FeedMedia.uploads.isEmpty(), 5));
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // With the file now present, the same URI can be uploaded again because the failed entry
        // was removed.
        Files.write(clip.toPath(), new byte[3000]);
        Recorder again = new Recorder();
        FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, again);
        assertTrue(ChatTestSupport.waitFor(() -> again.url != null, 5));
    }

    /**
     * No-op playback callbacks, for calls where only the player's state matters.
     */
    static class Controls implements TimedListener {
        @Override public void onTimeUpdate(long time) {}
        @Override public void onStart() {}
        @Override public void onStop() {}
        @Override public void onReset() {}
    }

    /** The capture sizes a device's audio effects report; Robolectric has no native range. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        /**
         * Returns the minimum and maximum capture sizes, 128 and 1024, in the order
         * Visualizer.getCaptureSizeRange uses.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void noAudioNeverStarts_andANewClipReleasesTheOldPlayerAndVisualizer() throws Exception {
        // Collects every MediaPlayer created, so the test can later check which ones were
        // released.
        List<MediaPlayer> made = new ArrayList<>();
        // players fail on a wrong state as a device's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            made.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The "null" URL, given twice. With ASSERT behaviour, any player call made in a wrong
        // state would throw here.
        FeedMedia.togglePlayback(screen, "null", null, null, null, new Controls());
        FeedMedia.togglePlayback(screen, "null", null, null, null, new Controls());

        // Visualizer needs RECORD_AUDIO, and passing a view below makes togglePlayback attach one.
        shadowOf(ChatTestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AroundVisualizerView wave = new AroundVisualizerView(screen, null);
        String[] clips = {"file:///sdcard/one.mp3", "file:///sdcard/two.mp3"};
        for (String clip : clips) {
            // Each clip gets a 4000 ms duration and no preparation delay, so the shadow player can
            // prepare it at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        // Players made during the "null" calls are dropped, so the loop below only checks players
        // from the two clips.
        made.clear();
        FeedMedia.togglePlayback(screen, clips[0], null, null, wave, new Controls());
        assertTrue(FeedMedia.player.isPlaying());
        Visualizer first = FeedMedia.visualizer;
        // The second clip has no view, so no new visualizer is expected, and the first one must
        // still be released.
        FeedMedia.togglePlayback(screen, clips[1], null, null, null, new Controls());
        assertTrue(FeedMedia.player.isPlaying());
        // only the playing clip's player is left, and the first clip's visualizer is gone
        for (MediaPlayer player : made) {
            if (player != FeedMedia.player) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // A released Visualizer throws IllegalStateException on getEnabled, which shows the first
        // clip's visualizer was released.
        assertThrows(IllegalStateException.class, first::getEnabled);
        // Releases the second clip's player so it does not outlive the test.
        FeedMedia.releasePlayer();
    }
}
