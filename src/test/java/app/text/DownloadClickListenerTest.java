/*
 * Exercises the progress ring on a sent picture's chat row. A tap while the upload runs cancels
 * it, a tap when idle starts it again, and a failed upload puts the ring back to idle. setUp seeds
 * two users, leaves A signed in, and adds a 64 by 48 PNG to the device media store. Each test
 * first keeps storage busy with a second upload read from a pipe it holds open, which keeps A's
 * picture in progress long enough to tap. The tests then check the ring's state,
 * FeedMedia.uploads, the chat_data tree and the chat_datas folders.
 */
package app.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.CustomViews.AroundDownloadView;
import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.DeviceMediaStore;
import com.welvivia.findmylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Map;

import app.billing.FeedMedia;

/** The sent picture is decoded for its row, which needs the native graphics of Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadClickListenerTest {

    /**
     * Content URI of the picture seeded in setUp, sent by every test.
     */
    Uri photo;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.seedUsers();
        DeviceMediaStore.install();
        // The date argument is in seconds, hence the division of the millisecond clock by 1000.
        photo = DeviceMediaStore.add(new File(ChatTestSupport.app().getExternalFilesDir(null), "DCIM"), "beach.png",
                ChatTestSupport.png(64, 48), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "Camera", System.currentTimeMillis() / 1000);
    }

    @Test
    public void aTapOnAnUploadingPictureCancelsItAndASecondTapSendsItToTheOtherUser() throws Exception {
        PipedOutputStream line = new PipedOutputStream();
        // While the pipe stays open, this transfer has nothing more to read and keeps storage
        // occupied.
        UploadTask busy = busyStorage(line);

        ChatWindow window = ChatTestSupport.openChatWithB();
        send(window, photo);
        View row = window.recyclerView.getChildAt(0);
        AroundDownloadView progress = row.findViewById(R.id.chatMainImageView).findViewById(R.id.downloadView);
        // Right after sending, the row shows the upload in progress.
        assertEquals(AroundDownloadView.DownloadState.DOWNLOADING, progress.downloadState);

        // A tap while uploading cancels: the ring goes idle and the upload is removed from
        // FeedMedia.uploads.
        progress.performClick();
        assertEquals(AroundDownloadView.DownloadState.IDLE, progress.downloadState);
        assertTrue(FeedMedia.uploads.isEmpty());
        line.close();
        // Closing the pipe lets the blocking transfer finish; only after that can the test show
        // the cancelled picture was not sent.
        assertTrue(ChatTestSupport.waitFor(busy::isComplete, 5));
        ChatTestSupport.idle(java.time.Duration.ofSeconds(1));
        // A second after storage is free, chat_data is still empty and the message's msgseen is
        // still 0.
        assertNull(ChatTestSupport.read("chat_data"));
        assertEquals(0, window.windowChats.get(0).msgseen);

        // A second tap on the idle ring starts the upload again; the test then waits up to 10
        // seconds for msgseen to become 1.
        progress.performClick();
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.get(0).msgseen == 1, 10));
        // chat_data holds exactly one inbox, B's, with exactly one message from A that carries an
        // https download URL.
        Map<?, ?> inboxes = (Map<?, ?>) ChatTestSupport.read("chat_data");
        assertEquals(1, inboxes.size());
        Map<?, ?> inbox = (Map<?, ?>) inboxes.get(ChatTestSupport.uidB);
        assertEquals(1, inbox.size());
        Map<?, ?> message = (Map<?, ?>) inbox.values().iterator().next();
        assertEquals(ChatTestSupport.uidA, message.get("userid"));
        assertTrue(((String) message.get("final_url")).startsWith("https://"));
    }

    @Test
    public void aPictureWhoseRowResumesItsUploadIsStoredInTheSendersFolder() throws Exception {
        PipedOutputStream line = new PipedOutputStream();
        // The returned task is not needed here; the test waits on FeedMedia.uploads instead.
        busyStorage(line);
        Uri hill = DeviceMediaStore.add(new File(ChatTestSupport.app().getExternalFilesDir(null), "DCIM"), "hill.png",
                ChatTestSupport.png(40, 40), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "Camera", System.currentTimeMillis() / 1000);

        ChatWindow window = ChatTestSupport.openChatWithB();
        send(window, photo);
        // Cancels the first picture's upload, as in the first test.
        window.recyclerView.getChildAt(0).findViewById(R.id.chatMainImageView).findViewById(R.id.downloadView).performClick();
        // a second picture goes while the first row is drawn again
        send(window, hill);
        // Rebinding row 0 while the second picture is in flight is the case under test.
        window.windowAdapter.notifyItemChanged(0);
        AppTestSupport.idle();
        line.close();
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.get(1).msgseen == 1 && FeedMedia.uploads.isEmpty(), 10));
        File folders = new File(ChatTestSupport.app().getFilesDir(), "storage-stand-in/chat_datas");
        // Only A's id appears under chat_datas, so no file went to a folder named for another
        // user.
        assertArrayEquals(new String[]{ChatTestSupport.uidA}, folders.list());
    }

    @Test
    public void aPictureWhoseUploadFailsShowsItsArrowAgainAndATapSendsIt() throws Exception {
        PipedOutputStream line = new PipedOutputStream();
        busyStorage(line);

        ChatWindow window = ChatTestSupport.openChatWithB();
        send(window, photo);
        AroundDownloadView progress = window.recyclerView.getChildAt(0).findViewById(R.id.chatMainImageView).findViewById(R.id.downloadView);
        // a file where the storage keeps the chat folders: the sender's folder cannot be made
        File folders = new File(ChatTestSupport.app().getFilesDir(), "storage-stand-in/chat_datas");
        folders.getParentFile().mkdirs();
        // createNewFile returns false when the path already exists, so this also confirms that no
        // earlier upload made the folder.
        assertTrue(folders.createNewFile());
        line.close();
        assertTrue(ChatTestSupport.waitFor(() -> FeedMedia.uploads.isEmpty(), 10));
        // Once the failed upload leaves FeedMedia.uploads, the ring is idle again and can take a
        // retry tap.
        assertEquals(AroundDownloadView.DownloadState.IDLE, progress.downloadState);

        // Removing the file lets the sender's folder be made, so the retry can complete.
        assertTrue(folders.delete());
        progress.performClick();
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.get(0).msgseen == 1, 10));
    }

    /** A slow line: the storage is busy with another transfer until the test closes the line. */
    static UploadTask busyStorage(PipedOutputStream line) throws Exception {
        Uri other = Uri.parse("content://media/external/file/999");
        // Robolectric's content resolver serves this URI from the pipe, so the upload blocks on
        // reads until the line closes.
        shadowOf(ChatTestSupport.app().getContentResolver()).registerInputStream(other, new PipedInputStream(line));
        // Returned so a caller can wait for this transfer to complete after closing the line.
        return FirebaseStorage.getInstance().getReference().child("other").putFile(other);
    }

    static void send(ChatWindow window, Uri picture) {
        MediaData media = new MediaData();
        media.uri = picture.toString();
        media.type = 1;
        ArrayList<MediaData> picked = new ArrayList<>();
        picked.add(media);
        // Hands the picked list to the window as an around.NEWCHAT broadcast with a mediaarray
        // extra.
        window.sendBroadcast(new Intent("around.NEWCHAT").putExtra("mediaarray", picked));
        // Lets the window handle the broadcast and add the row before the caller looks for it.
        AppTestSupport.idle();
    }
}
