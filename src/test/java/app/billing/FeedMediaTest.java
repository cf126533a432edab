package app.billing;

import static org.junit.Assert.*;

import android.net.Uri;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.callback.ResultListener;

@RunWith(RobolectricTestRunner.class)
public class FeedMediaTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        FeedMedia.uploads.clear();
    }

    @Test
    public void theMediaTypeComesFromTheMimeTypeUnlessGiven() {
        assertEquals(3, FeedMedia.mediaTypeOf("video/mp4", null));
        assertEquals(1, FeedMedia.mediaTypeOf("image/png", null));
        assertEquals(2, FeedMedia.mediaTypeOf("audio/mpeg", null));
        assertEquals(-1, FeedMedia.mediaTypeOf("application/pdf", null));
        assertEquals(3, FeedMedia.mediaTypeOf("video/mp4", 3));
        // a GIF is a GIF whatever the media store calls it
        assertEquals(5, FeedMedia.mediaTypeOf("image/gif", 1));
    }

    static class Recorder implements ResultListener {
        final List<Integer> progress = new ArrayList<>();
        String url;
        @Override public void onCode(int code) { progress.add(code); }
        @Override public void onTriple(String finalUrl, String tempUrl, String local) { url = finalUrl; }
    }

    @Test
    public void aFinishedUploadLeavesTheListSoTheSameFileCanBeSentAgain() throws Exception {
        File clip = new File(ChatTestSupport.app().getCacheDir(), "note.mp3");
        Files.write(clip.toPath(), new byte[3000]);
        String local = Uri.fromFile(clip).toString();
        StorageReference folder = FirebaseStorage.getInstance().getReference().child("chat_datas").child("me");

        for (int round = 0; round < 2; round++) {
            Recorder listener = new Recorder();
            FeedMedia.uploadMedia(ChatTestSupport.app(), "null", 2, local, folder, listener);
            // the running upload can be found and cancelled by the row that shows it
            assertSame(listener, FeedMedia.findUpload(local).listener);
            assertNotNull(FeedMedia.findUpload(local).task);
            assertTrue(ChatTestSupport.waitFor(() -> listener.url != null, 5));
            assertEquals(Integer.valueOf(100), listener.progress.get(listener.progress.size() - 1));
            assertTrue(listener.url.endsWith(".mp3"));
            assertTrue(FeedMedia.uploads.isEmpty());
        }
    }
}
