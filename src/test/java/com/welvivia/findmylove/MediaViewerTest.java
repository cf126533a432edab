/*
 * Tests received media in a chat window with user B. setUp builds the service the launcher asked
 * to start, then opens the chat. Each test uploads files as B, sends a media message and waits
 * until the window's list holds the expected number of chats. It then inspects the row views and
 * the MediaViewer opened by tapping a thumbnail. The cases are a picture fetched to the device, a
 * GIF shown through its still preview, and a voice note that plays and pauses through FeedMedia's
 * shared player, which tearDown releases.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import com.welvivia.findmylove.CustomViews.AroundDownloadGifView;
import com.welvivia.findmylove.CustomViews.AroundDownloadImageView;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;

import app.billing.FeedMedia;
import restserver.ApiServer;

/** Received pictures are decoded for the rows, which needs the native graphics of Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewerTest {

    ApiServer server;
    ChatWindow window;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        ChatTestSupport.seedUsers();
        // the launcher starts the service that listens for A's messages
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ChatTestSupport.idle(Duration.ofSeconds(2));
        // Robolectric records a started service but does not run it, so the service is built from
        // the recorded intent.
        Robolectric.buildService(MainServiceThread.class, shadowOf(launcher).getNextStartedService()).create().get();
        window = ChatTestSupport.openChatWithB();
    }

    @After
    public void tearDown() {
        // The player is shared static state, so it is released to keep playback from carrying into
        // the next test.
        FeedMedia.releasePlayer();
        server.stop();
    }

    GroupChatData received(int count) throws Exception {
        // Waits, with a limit of 10, until the list holds count chats, then idles so the new row
        // binds before it is read.
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.size() == count, 10));
        AppTestSupport.idle();
        // count starts at 1, so the newest chat sits at index count - 1.
        return window.windowChats.get(count - 1);
    }

    View row(int position) {
        // Returns null if the row at that position is not laid out.
        return window.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    MediaViewer viewerFromTap(View view) {
        view.performClick();
        Intent intent = shadowOf(window).getNextStartedActivity();
        assertEquals(ChatTestSupport.uidB, intent.getStringExtra("userID"));
        // The viewer is made visible so its pages lay out.
        MediaViewer viewer = Robolectric.buildActivity(MediaViewer.class, intent).setup().visible().get();
        AppTestSupport.idle();
        return viewer;
    }

    @Test
    public void aReceivedPictureIsDownloadedShownAndOpensInTheViewer() throws Exception {
        byte[] picture = ChatTestSupport.png(80, 60);
        // Sends a type 1 message with the uploaded picture and a smaller thumbnail.
        ChatTestSupport.mediaFromB(1, ChatTestSupport.uploadAsB("pic.png", picture),
                ChatTestSupport.uploadAsB("thumb.png", ChatTestSupport.png(20, 15)), 11, picture.length);

        GroupChatData chat = received(1);
        assertEquals(1, chat.type);
        // both files were fetched to the device before the message was shown
        try (InputStream in = window.getContentResolver().openInputStream(Uri.parse(chat.final_url))) {
            // The local copy matches the sent bytes exactly.
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertNotNull(window.getContentResolver().openInputStream(Uri.parse(chat.temp_url)));
        View thumbline = row(0).findViewById(R.id.chatMainImageView);
        // The download overlay is gone once the files are on the device.
        assertEquals(View.GONE, thumbline.findViewById(R.id.downloadViewBG).getVisibility());

        MediaViewer viewer = viewerFromTap(thumbline.findViewById(R.id.thumbnail_image));
        // One media item in the chat gives the viewer one page.
        assertEquals(1, viewer.mediaList.size());
        AroundDownloadImageView page = (AroundDownloadImageView) viewer.pager.getChildAt(0);
        android.widget.ImageView shown = page.findViewById(R.id.imageContent);
        // The page is polled until the full picture has been set as its drawable.
        assertTrue(ChatTestSupport.waitFor(() -> shown.getDrawable() != null, 10));
        assertEquals(View.GONE, page.findViewById(R.id.downloadViewBG).getVisibility());
    }

    @Test
    public void aReceivedGifKeepsItsStillPreviewAndAVoiceNotePlays() throws Exception {
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
        // Type 5 sends the GIF with a PNG still as its preview.
        ChatTestSupport.mediaFromB(5, ChatTestSupport.uploadAsB("anim.gif", gif),
                ChatTestSupport.uploadAsB("still.png", ChatTestSupport.png(10, 10)), 12, gif.length);
        GroupChatData gifChat = received(1);
        // The row marks a GIF with the overlay.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.gif_overlay).getVisibility());

        // Robolectric has no native GIF decoder: the page keeps the still picture and works on
        MediaViewer viewer = viewerFromTap(row(0).findViewById(R.id.thumbnail_image));
        AroundDownloadGifView page = (AroundDownloadGifView) viewer.pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.getImageView().getVisibility());
        assertNotNull(page.getImageView().getDrawable());
        assertEquals(View.GONE, page.getGifView().getVisibility());
        assertFalse(viewer.isFinishing());

        byte[] note = new byte[3000];
        // Type 2 is a voice note; it has no thumbnail and sends the string "null" in its place.
        ChatTestSupport.mediaFromB(2, ChatTestSupport.uploadAsB("note.mp3", note), "null", 13, note.length);
        GroupChatData noteChat = received(2);
        assertEquals(2, noteChat.type);
        // ShadowMediaPlayer plays only sources registered with media info; this one lasts 4000 ms
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(window, Uri.parse(noteChat.final_url)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        View noteRow = row(1);
        noteRow.findViewById(R.id.playPause).performClick();
        assertTrue(FeedMedia.player.isPlaying());
        SeekBar seek = noteRow.findViewById(R.id.audioSeek);
        // Progress above 0 shows that the seek bar follows playback.
        assertTrue(ChatTestSupport.waitFor(() -> seek.getProgress() > 0, 5));
        // A second tap on the same button pauses playback.
        noteRow.findViewById(R.id.playPause).performClick();
        assertFalse(FeedMedia.player.isPlaying());
    }
}
