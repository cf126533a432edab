/*
 * Exercises the background chat service with a signed-in user and the local API server. Messages
 * are written under chat_data/<recipient> as another device would write them, and the tests watch
 * the local database and the remote tree for the service's response. One test follows a message
 * through the chat window and the pending table to its read receipt. Another checks that a message
 * from a stranger fetches and caches their profile and picture. Two more call downloadFile
 * directly to check that a picture is downloaded once for concurrent requests and again after a
 * failure; freshTransfers must run before those calls because the download registry and the
 * file-provider roots are static.
 */
package com.welvivia.findmylove.Services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.ChatData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.TestDb;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainServiceThreadTest {

    ApiServer server;
    String uid;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // This user receives every message written in these tests, and its uid is the recipient
        // path.
        uid = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // This is a static field, so a value set by a chat window in an earlier test in the same
        // JVM would otherwise still be there.
        ChatWindow.currentChatUserId = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A text message as the other user's chat window writes it to chat_data/<recipient>. */
    public static void messageFrom(String sender, String recipient, String text, long sl) {
        GroupChatData chat = new GroupChatData();
        // Type 0, with both url fields set to the string "null", makes a plain text message with
        // no attachment.
        chat.type = 0;
        chat.msg = text;
        chat.userid = sender;
        chat.sl = sl;
        chat.timestamp = System.currentTimeMillis();
        chat.temp_url = "null";
        chat.final_url = "null";
        // push() gives each message its own generated key under the recipient, so repeated calls
        // never overwrite each other.
        FirebaseDatabase.getInstance().getReference().child("chat_data").child(recipient).push().setValue(new ChatData(chat));
        AppTestSupport.idle();
    }

    /**
     * Counts the entries under chat_status/<sender>/<reader> whose numberType is 3; a missing node
     * gives 0.
     */
    static int readReceipts(String sender, String reader) {
        Object node = TestDb.value("chat_status/" + sender + "/" + reader);
        int n = 0;
        if (node instanceof Map) {
            for (Object receipt : ((Map<?, ?>) node).values()) {
                if (((Number) ((Map<?, ?>) receipt).get("numberType")).intValue() == 3) n++;
            }
        }
        return n;
    }

    @Test
    public void aReadReceiptIsSentOnceAndItsPendingRowRemoved() throws InterruptedException {
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        // The service is started before the message arrives, so it is already running when the
        // write happens.
        Robolectric.buildService(MainServiceThread.class).create().startCommand(0, 1);
        messageFrom("u-ravi", uid, "Hello", 7);
        // The chat window can read the message only after the service has copied it into the local
        // chat_data table.
        AppTestSupport.waitFor(() -> !TestDb.rows("SELECT * FROM chat_data WHERE chat_id=?", "u-ravi").isEmpty());

        // reading the message in the chat queues its receipt; the service sends it
        Robolectric.buildActivity(ChatWindow.class, new Intent(app, ChatWindow.class).putExtra("userid", "u-ravi")).setup();
        // A short run of main-looper time lets the service pick up the queued receipt and write
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, readReceipts("u-ravi", uid));
        Map<?, ?> receipt = null;
        for (Object r : ((Map<?, ?>) TestDb.value("chat_status/u-ravi/" + uid)).values()) {
            if (((Number) ((Map<?, ?>) r).get("numberType")).intValue() == 3) receipt = (Map<?, ?>) r;
        }
        // The receipt carries the sl of the message that was read, 7 here.
        assertEquals(7L, ((Number) receipt.get("last_msg")).longValue());
        assertTrue(TestDb.rows("SELECT * FROM pending_table").isEmpty());

        // A second pending broadcast, sent with an empty pending table, must not write another
        // receipt, so the count stays at 1.
        app.sendBroadcast(new Intent("PENDING_UPDATED"));
        AppTestSupport.idle();
        assertEquals(1, readReceipts("u-ravi", uid));
    }

    /** A profile picture stored as the other user's app uploads it; returns its download URL. */
    public static String storedPicture(String path, byte[] bytes) throws InterruptedException {
        // Uploads through the storage client and waits for completion before asking for the
        // download address.
        com.google.android.gms.tasks.Task<?> upload = FirebaseStorage.getInstance().getReference().child(path).putBytes(bytes);
        AppTestSupport.waitFor(upload::isComplete);
        return FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl().getResult().toString();
    }

    @Test
    public void aMessageFromAnUnknownUserFollowsAndCachesThemWithTheirPicture() throws Exception {
        // Arbitrary bytes; the test only checks that they arrive in the cached file exactly.
        byte[] picture = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4};
        String url = storedPicture("profile_images/u-mira.jpg", picture);
        TestDb.storeProfile("u-mira", "Mira", "+919800000004", url);
        Robolectric.buildService(MainServiceThread.class).create().startCommand(0, 1);

        messageFrom("u-mira", uid, "Hi", 3);
        // The row can exist before its picture is saved, so the wait holds out until local_url is
        // a content: URI.
        AppTestSupport.waitFor(() -> {
            List<Map<String, String>> r = TestDb.rows("SELECT * FROM user_data WHERE userid=?", "u-mira");
            return r.size() == 1 && r.get(0).get("local_url") != null && r.get(0).get("local_url").startsWith("content:");
        });

        Map<String, String> row = TestDb.rows("SELECT * FROM user_data WHERE userid=?", "u-mira").get(0);
        assertEquals("Mira", row.get("name"));
        assertEquals("+919800000004", row.get("number"));
        assertEquals(url, row.get("global_url"));
        // the picture is kept in the external cache's profile folder and shared through the FileProvider
        Uri local = Uri.parse(row.get("local_url"));
        assertEquals("com.welvivia.findMyLove.fileprovider", local.getAuthority());
        assertTrue(local.getPath().endsWith("/Around Files/Profile/u-mira.jpg"));
        assertArrayEquals(picture, java.nio.file.Files.readAllBytes(
                new java.io.File(app.getExternalCacheDir(), "Around Files/Profile/u-mira.jpg").toPath()));
        // Following the sender also records them as a contact under the user's profile.
        assertEquals("1", TestDb.value("user_profile/" + uid + "/contacts/u-mira/contact"));
    }

    /** Forgets the transfers and file-provider roots of an earlier test in this JVM. */
    static void freshTransfers() throws Exception {
        MainServiceThread.activeDownloads.clear();
        // FileProvider keeps its roots in a static map; clearing it lets them be rebuilt for this
        // test's application.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void twoRequestsForOnePictureShareOneDownload() throws Exception {
        freshTransfers();
        byte[] picture = {1, 2, 3, 4};
        String url = storedPicture("profile_images/u-lee.jpg", picture);
        java.io.File dir = new java.io.File(app.getExternalCacheDir(), "Around Files/Profile");
        String[] heard = new String[2];
        // The callback receives the saved file's path, or the string "null" on failure; the other
        // arguments are the same in every call here.
        MainServiceThread.downloadFile(app, url, false, 2, null, text -> heard[0] = text);
        // the second request comes while the first download is writing its file
        for (int i = 0; i < 500 && !new java.io.File(dir, "u-lee.jpg").exists(); i++) Thread.sleep(5);
        MainServiceThread.downloadFile(app, url, false, 2, null, text -> heard[1] = text);
        AppTestSupport.waitFor(() -> heard[0] != null && heard[1] != null);
        // once this upload is done, every transfer queued before it is too
        storedPicture("profile_images/u-other.jpg", picture);
        // Both callbacks get the same path, and afterwards the folder holds only one file.
        assertEquals(heard[0], heard[1]);
        assertTrue(heard[0].endsWith("/u-lee.jpg"));
        assertArrayEquals(new String[]{"u-lee.jpg"}, dir.list());
    }

    @Test
    public void aFailedDownloadAnswersNullAndALaterRequestDownloadsAgain() throws Exception {
        freshTransfers();
        byte[] picture = {1, 2, 3};
        // the address of a picture that is not stored yet
        String url = storedPicture("profile_images/u-kax.jpg", picture).replace("u-kax", "u-kay");
        String[] heard = new String[2];
        MainServiceThread.downloadFile(app, url, false, 2, null, text -> heard[0] = text);
        AppTestSupport.waitFor(() -> heard[0] != null);
        // A failed download answers with the string "null", not a Java null.
        assertEquals("null", heard[0]);

        // Confirms the constructed address matches the one storage issues once the picture exists.
        assertEquals(url, storedPicture("profile_images/u-kay.jpg", picture));
        // The earlier failure is not remembered: the same url now downloads successfully.
        MainServiceThread.downloadFile(app, url, false, 2, null, text -> heard[1] = text);
        AppTestSupport.waitFor(() -> heard[1] != null);
        assertTrue(heard[1].endsWith("/u-kay.jpg"));
    }
}
