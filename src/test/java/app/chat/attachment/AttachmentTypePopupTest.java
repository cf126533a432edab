/*
 * Exercises the chat's attachment popup and the gallery screens that send pictures into a chat
 * with user B. setUp installs a fake device media store and puts two PNGs into a Camera folder
 * under the app's external files directory, so the popup's recent-photos rail and the gallery show
 * exactly those pictures. Tests tick rail items, or tap a picture inside a gallery folder. They
 * then check the chat rows, the seen status and, through inboxOfB, that every stored message
 * points at files present in Firebase Storage. One test swaps the rail adapter's cursor to check
 * that the old cursor gets closed and that a closed cursor empties the rail.
 */
package app.chat.attachment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.CustomViews.SquareFrameLayout;
import com.welvivia.findmylove.DeviceMediaStore;
import com.welvivia.findmylove.GalleryActivity;
import com.welvivia.findmylove.GallerySubDirectoryActivity;
import com.welvivia.findmylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import app.chat.adapter.CursorRecyclerAdapter;
import app.loader.MediaFilesLoader;

/** Pictures are decoded for previews, which needs the native graphics of Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTypePopupTest {

    /**
     * The DCIM folder holding both PNGs; the GIF test adds its file here too, so the rail shows
     * three items.
     */
    File camera;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.seedUsers();
        DeviceMediaStore.install();
        camera = new File(ChatTestSupport.app().getExternalFilesDir(null), "DCIM");
        // Arguments are folder, file name, PNG bytes of 64 by 48, media type, MIME type, bucket
        // name "Camera" and the date in seconds; both pictures share the one bucket, so the
        // gallery lists a single folder.
        DeviceMediaStore.add(camera, "beach.png", ChatTestSupport.png(64, 48), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "Camera", System.currentTimeMillis() / 1000);
        DeviceMediaStore.add(camera, "hill.png", ChatTestSupport.png(40, 40), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "Camera", System.currentTimeMillis() / 1000);
    }

    /** Each message under chat_data/<B> must point at pictures the storage holds. */
    static Map<?, ?> inboxOfB(int messages) throws Exception {
        Map<?, ?> inbox = (Map<?, ?>) ChatTestSupport.read("chat_data/" + ChatTestSupport.uidB);
        assertEquals(messages, inbox.size());
        for (Object value : inbox.values()) {
            Map<?, ?> message = (Map<?, ?>) value;
            assertEquals(1L, ((Number) message.get("type")).longValue());
            assertEquals(ChatTestSupport.uidA, message.get("userid"));
            for (String key : new String[]{"final_url", "temp_url"}) {
                Task<android.net.Uri> stored = FirebaseStorage.getInstance().getReferenceFromUrl((String) message.get(key)).getDownloadUrl();
                assertTrue(ChatTestSupport.waitFor(stored::isComplete, 5));
                assertTrue(key, stored.isSuccessful());
            }
        }
        return inbox;
    }

    @Test
    public void photosTickedInThePopupsRecentRailAreUploadedAndSent() throws Exception {
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.inputSection.getAtachmentView().performClick();
        AttachmentTypePopup popup = window.attachmentPopup;
        assertTrue(popup.isShowing());
        RecyclerView rail = popup.recentPhotos.photoList;
        // The rail fills asynchronously, so the test waits, with a limit of 5, until both pictures
        // are laid out.
        assertTrue(ChatTestSupport.waitFor(() -> rail.getChildCount() == 2, 5));

        // The tick sits on each row's checkBoxArea, not on the whole row.
        rail.getChildAt(0).findViewById(R.id.checkBoxArea).performClick();
        rail.getChildAt(1).findViewById(R.id.checkBoxArea).performClick();
        AppTestSupport.idle();
        // Send appears once something is ticked; the reopen check below shows it hidden when
        // nothing is ticked.
        assertEquals(View.VISIBLE, popup.sendButton.getVisibility());
        popup.sendButton.performClick();
        AppTestSupport.idle();

        // Each ticked picture becomes its own chat row, so two ticks give two rows.
        assertEquals(2, window.windowChats.size());
        // Both rows must reach msgseen 1, with a limit of 10.
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.get(0).msgseen == 1 && window.windowChats.get(1).msgseen == 1, 10));
        inboxOfB(2);

        // opened again, the popup has nothing ticked and no Send
        window.inputSection.getAtachmentView().performClick();
        RecyclerView again = window.attachmentPopup.recentPhotos.photoList;
        assertTrue(ChatTestSupport.waitFor(() -> again.getChildCount() == 2, 5));
        // The checked flag lives on the row's SquareFrameLayout.
        assertFalse(((SquareFrameLayout) again.getChildAt(0).findViewById(R.id.wholeView)).checked);
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, window.attachmentPopup.sendButton.getVisibility());
    }

    @Test
    public void theRecentRailShowsAFreshCursorItIsGivenAndEmptiesWhenItsCursorCloses() throws Exception {
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.inputSection.getAtachmentView().performClick();
        RecyclerView rail = window.attachmentPopup.recentPhotos.photoList;
        assertTrue(ChatTestSupport.waitFor(() -> rail.getChildCount() == 2, 5));
        // The cast gives access to the adapter's current cursor field.
        CursorRecyclerAdapter<?> adapter = (CursorRecyclerAdapter<?>) rail.getAdapter();
        Cursor old = adapter.cursor;
        // loadInBackground runs directly on the test thread and yields a second cursor over the
        // same two pictures.
        Cursor fresh = new MediaFilesLoader(window).loadInBackground();
        adapter.changeCursor(fresh);
        ChatTestSupport.idle(java.time.Duration.ofMillis(100));
        // changeCursor must close the cursor it replaces, and the rail must still show two rows
        // from the new one.
        assertTrue(old.isClosed());
        assertEquals(2, rail.getChildCount());

        // Closing the cursor from outside must leave the rail with no rows after 100 ms of looper
        // time.
        fresh.close();
        ChatTestSupport.idle(java.time.Duration.ofMillis(100));
        assertEquals(0, rail.getChildCount());
    }

    @Test
    public void aGifOnThePhoneShowsInTheRailAndIsSent() throws Exception {
        byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
        // The date is 10 seconds later than the PNGs' dates, making the GIF the newest item; the
        // test ticks rail child 0 and expects a GIF row.
        DeviceMediaStore.add(camera, "wave.gif", gif, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/gif", "Camera", System.currentTimeMillis() / 1000 + 10);
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.inputSection.getAtachmentView().performClick();
        RecyclerView rail = window.attachmentPopup.recentPhotos.photoList;
        assertTrue(ChatTestSupport.waitFor(() -> rail.getChildCount() == 3, 5));

        rail.getChildAt(0).findViewById(R.id.checkBoxArea).performClick();
        AppTestSupport.idle();
        window.attachmentPopup.sendButton.performClick();
        AppTestSupport.idle();
        assertEquals(1, window.windowChats.size());
        // A GIF is sent as type 5, where the PNG messages checked in inboxOfB are type 1.
        assertEquals(5, window.windowChats.get(0).type);
    }

    @Test
    public void aPhotoTappedInAGalleryFolderIsSentAndTheGalleryCloses() throws Exception {
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.inputSection.getAtachmentView().performClick();
        AppTestSupport.idle();
        window.attachmentPopup.galleryButton.performClick();
        // Robolectric records started activities instead of launching them, so each screen is
        // built here from the recorded intent.
        Intent galleryIntent = shadowOf(window).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().visible().get();
        // One child is expected, the Camera folder that both PNGs share.
        assertTrue(ChatTestSupport.waitFor(() -> gallery.recyclerView.getChildCount() == 1, 5));
        gallery.recyclerView.getChildAt(0).findViewById(R.id.wholeView).performClick();

        Intent folderIntent = shadowOf(gallery).getNextStartedActivity();
        GallerySubDirectoryActivity folder = Robolectric.buildActivity(GallerySubDirectoryActivity.class, folderIntent).setup().visible().get();
        assertTrue(ChatTestSupport.waitFor(() -> folder.recyclerView.getChildCount() == 2, 5));
        folder.recyclerView.getChildAt(0).findViewById(R.id.clickableArea).performClick();
        // Tapping a picture finishes the folder screen at once, before any looper time has run.
        assertTrue(folder.isFinishing());

        // The send happens back in the chat window, once the looper is idled.
        AppTestSupport.idle();
        assertEquals(1, window.windowChats.size());
        assertTrue(ChatTestSupport.waitFor(() -> window.windowChats.get(0).msgseen == 1, 10));
        inboxOfB(1);
    }
}
