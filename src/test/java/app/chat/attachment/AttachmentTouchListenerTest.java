/*
 * Drives the chat window's record button with synthetic touch events and checks what each gesture
 * does to the recorder, the chat rows and the remote stores. setUp seeds the users, grants the
 * microphone permission and opens a chat with user B. touch() sends DOWN, MOVE or UP events at a
 * chosen x, and recorded() fills the recorder's output file so there is something to upload. A
 * hold of over a second followed by release must send a type 2 message, while sliding left or an
 * early release must delete the file and send nothing. The last test signs a second account in
 * within the same process and checks that the upload path follows it.
 */
package app.chat.attachment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.billing.UserHelper;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTouchListenerTest {

    /**
     * Both fields are replaced in the account-switch test, because touch() always acts on the
     * current recordButton.
     */
    ChatWindow window;
    View recordButton;

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.seedUsers();
        // Granted before the chat opens, so that a press reaches the recorder; test one asserts a
        // MediaRecorder exists right after ACTION_DOWN.
        shadowOf(ChatTestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        window = ChatTestSupport.openChatWithB();
        recordButton = window.inputSection.recordButton;
    }

    void touch(int action, float x) {
        // Down time and event time are both set to now, and y stays at 20, so only x differs
        // between events; the slide test moves x from 300 to 50.
        long now = SystemClock.uptimeMillis();
        recordButton.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
    }

    /** What the microphone leaves in the recorder's file (Robolectric's recorder writes none). */
    File recorded() throws Exception {
        File file = new File(window.inputSection.audioFilePath);
        // Writes 2048 zero bytes at the path held by the input section; every test calls this
        // after ACTION_DOWN.
        Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    @Test
    public void holdingTheRecordButtonSendsTheVoiceNoteOnRelease() throws Exception {
        assertEquals(View.VISIBLE, recordButton.getVisibility());
        // Typing text swaps the record button for the send button, and clearing it brings the
        // record button back; each change gets 500 ms of looper time to apply.
        window.inputSection.getEditTextView().setText("hi");
        ChatTestSupport.idle(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, window.inputSection.sendButton.getVisibility());
        assertEquals(View.GONE, recordButton.getVisibility());
        window.inputSection.getEditTextView().setText("");
        ChatTestSupport.idle(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, recordButton.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 20);
        assertNotNull(window.inputSection.mediaRecorder);
        assertEquals(View.VISIBLE, window.inputSection.recordingStatusLayout.getVisibility());
        recorded();
        // Sleeps 1100 ms of real time, just past the one-second hold that the discard test shows
        // is needed for a send.
        Thread.sleep(1100);
        touch(MotionEvent.ACTION_UP, 20);
        AppTestSupport.idle();
        // Releasing the button also drops the input section's reference to the recorder.
        assertNull(window.inputSection.mediaRecorder);

        assertEquals(1, window.windowChats.size());
        GroupChatData note = window.windowChats.get(0);
        // Type 2 is the voice-note type, and the stored message below carries the same 2.
        assertEquals(2, note.type);
        assertTrue(ChatTestSupport.waitFor(() -> note.msgseen == 1, 10));
        // The message must appear in B's inbox at chat_data/<uidB> as the only entry, sent by A.
        Map<?, ?> inbox = (Map<?, ?>) ChatTestSupport.read("chat_data/" + ChatTestSupport.uidB);
        assertEquals(1, inbox.size());
        Map<?, ?> message = (Map<?, ?>) inbox.values().iterator().next();
        assertEquals(2L, ((Number) message.get("type")).longValue());
        assertEquals(ChatTestSupport.uidA, message.get("userid"));
        // getDownloadUrl only succeeds if final_url names an object that storage holds, so this
        // proves the audio file was uploaded.
        Task<android.net.Uri> stored = FirebaseStorage.getInstance().getReferenceFromUrl((String) message.get("final_url")).getDownloadUrl();
        assertTrue(ChatTestSupport.waitFor(stored::isComplete, 5));
        assertTrue(stored.isSuccessful());
        // the row shows the note as sent
        assertEquals(ChatTestSupport.uidB, note.userid);
    }

    @Test
    public void slidingLeftOrLettingGoWithinASecondDiscardsTheRecording() throws Exception {
        // A 250-pixel slide to the left, from x 300 to x 50, before release.
        touch(MotionEvent.ACTION_DOWN, 300);
        File slid = recorded();
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_UP, 50);
        AppTestSupport.idle();
        // Both discarded gestures must delete the file that recorded() wrote.
        assertFalse(slid.exists());
        assertNull(window.inputSection.mediaRecorder);

        // The second gesture releases straight away with no sleep, so the hold is well under a
        // second.
        touch(MotionEvent.ACTION_DOWN, 20);
        File quick = recorded();
        touch(MotionEvent.ACTION_UP, 20);
        AppTestSupport.idle();
        assertFalse(quick.exists());

        assertEquals(0, window.windowChats.size());
        // Neither gesture may write anything under chat_data.
        assertNull(ChatTestSupport.read("chat_data"));
    }

    @Test
    public void aRecorderThatFailsToStopOnAQuickReleaseIsStillReleased() {
        touch(MotionEvent.ACTION_DOWN, 20);
        // a device's recorder fails its stop when a clip is this short
        MediaRecorder recorder = new MediaRecorder() {
            @Override public void stop() { throw new RuntimeException("stop failed"); }
        };
        window.inputSection.mediaRecorder = recorder;
        touch(MotionEvent.ACTION_UP, 20);
        // The shadow's state proves release() still ran after stop() threw.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** Records a note of over a second; returns its message once it is written with the sender's id. */
    Map<?, ?> sendNote(String senderId) throws Exception {
        touch(MotionEvent.ACTION_DOWN, 20);
        recorded();
        Thread.sleep(1100);
        touch(MotionEvent.ACTION_UP, 20);
        for (int i = 0; i < 100; i++) {
            ChatTestSupport.idle(java.time.Duration.ofMillis(100));
            Map<?, ?> inbox = (Map<?, ?>) ChatTestSupport.read("chat_data/" + ChatTestSupport.uidB);
            if (inbox != null) for (Object message : inbox.values()) {
                if (senderId.equals(((Map<?, ?>) message).get("userid"))) return (Map<?, ?>) message;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no note from " + senderId);
    }

    @Test
    public void aNoteIsStoredInTheFolderOfWhoeverIsSignedInNow() throws Exception {
        sendNote(ChatTestSupport.uidA);
        // the account is deleted and another one signs in, in the same process
        FirebaseAuth.getInstance().signOut();
        // The static user field is cleared together with signOut, so the helper cannot keep
        // returning account A.
        UserHelper.firebaseUser = null;
        String uidC = AppTestSupport.signedInUser("+919800000003", "Chitra", 1);
        // C follows B, and one second of looper time lets that settle before the chat with B is
        // reopened.
        MainServiceThread.followUser(ChatTestSupport.app(), ChatTestSupport.uidB, null, null);
        ChatTestSupport.idle(java.time.Duration.ofSeconds(1));
        window = ChatTestSupport.openChatWithB();
        recordButton = window.inputSection.recordButton;
        String url = (String) sendNote(uidC).get("final_url");
        // The url is passed as the assertion message so that a failure shows the path that was
        // actually used.
        assertTrue(url, url.contains("/chat_datas/" + uidC + "/"));
    }
}
