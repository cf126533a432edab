/*
 * Deletes the chat with B, which holds one text and one picture message, and checks whether the
 * device copies of the picture are offered for removal. The chat list's delete action and
 * ChatDataUtils.deleteChat both remove the chat rows first. When no other chat refers to the
 * media, a prompt follows; its positive button deletes the picture and preview files, and its
 * negative button keeps them. When another chat shows the same media, no prompt appears. A local
 * ApiServer runs for each test.
 */
package app.billing;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.chat.adapter.ChatListAdapter;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatDataUtilsTest {

    ApiServer server;
    File picture, preview;
    long mediaId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        ChatTestSupport.seedUsers();
        // a picture B sent, stored as the service stores received media
        picture = new File(ChatTestSupport.app().getExternalFilesDir(null), "pic.png");
        preview = new File(ChatTestSupport.app().getCacheDir(), "thumb.png");
        Files.write(picture.toPath(), new byte[100]);
        Files.write(preview.toPath(), new byte[10]);
        // Returns the media row id, which the picture message below refers to.
        mediaId = UiHelper.insertMedia(ChatTestSupport.app(), "https://localhost/pic.png", Uri.fromFile(picture).toString(),
                "https://localhost/thumb.png", Uri.fromFile(preview).toString(), 100);
        // A text row with sl 1 and a media row with sl 2, both received from B, form a single
        // chat.
        stored(ChatTestSupport.uidB, 0, 1);
        stored(ChatTestSupport.uidB, mediaId, 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void stored(String userid, long media, long sl) {
        GroupChatData chat = new GroupChatData();
        chat.userid = userid;
        chat.sender = 1;
        // Media messages carry an empty text and type 1, and text messages carry type 0.
        chat.msg = media > 0 ? "" : "hello";
        chat.type = media > 0 ? 1 : 0;
        chat.media_id = media;
        chat.sl = sl;
        // Offsetting by sl keeps the rows in sl order, all within the last second.
        chat.timestamp = System.currentTimeMillis() - 1000 + sl;
        chat.msgseen = 3;
        UiHelper.insertChat(ChatTestSupport.app(), chat);
    }

    /**
     * Counts every stored message of one chat, in text or media.
     */
    static int rows(String userid) {
        Cursor cursor = UiHelper.getDatabaseHelper(ChatTestSupport.app()).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM chat_data WHERE chat_id=?", new String[]{userid});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void aChatDeletedFromTheChatListAsksToRemoveItsMediaFromTheDevice() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Gives the launcher time to start its screens and load stored data before the chats tab
        // is opened.
        ChatTestSupport.idle(Duration.ofSeconds(2));
        ((BottomNavigationView) launcher.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_chats);
        ChatTestSupport.idle(Duration.ofSeconds(1));
        RecyclerView list = launcher.chatsFragment.getView().findViewById(R.id.rView);
        // Both rows belong to B, so the list shows one chat.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.singleChatItem).performLongClick();
        ChatListAdapter adapter = (ChatListAdapter) list.getAdapter();
        // The launcher keeps the action mode in a static field; its callback is fired with the
        // delete item directly.
        adapter.actionCallback.onActionItemClicked(LauncherActivity.actionMode, LauncherActivity.actionMode.getMenu().findItem(R.id.action_delete));
        AppTestSupport.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // The rows are gone before the prompt is answered; the prompt only decides about the
        // files.
        assertEquals(0, rows(ChatTestSupport.uidB));

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(ChatTestSupport.app().getString(R.string.delete), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatTestSupport.idle(Duration.ofMillis(500));
        // Both the picture and its preview file are removed.
        assertFalse(picture.exists());
        assertFalse(preview.exists());
    }

    @Test
    public void cancelKeepsTheMediaAndMediaAnotherChatShowsIsNotOffered() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // deleteChat needs only an activity to show its prompt, so a bare AppCompatActivity is
        // enough here.
        ChatDataUtils.deleteChat(screen, ChatTestSupport.uidB);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ChatTestSupport.idle(Duration.ofMillis(500));
        assertFalse(prompt.isShowing());
        // Cancel keeps the file even though B's rows are already deleted.
        assertTrue(picture.exists());

        // the same picture forwarded into two chats
        stored(ChatTestSupport.uidB, mediaId, 3);
        stored("another-user", mediaId, 4);
        // After the reset, a null latest dialog means this second deleteChat showed no prompt at
        // all.
        ShadowDialog.reset();
        ChatDataUtils.deleteChat(screen, ChatTestSupport.uidB);
        assertNull(ShadowDialog.getLatestDialog());
        // B's rows are still removed, while the other chat keeps its row.
        assertEquals(0, rows(ChatTestSupport.uidB));
        assertEquals(1, rows("another-user"));
    }
}
