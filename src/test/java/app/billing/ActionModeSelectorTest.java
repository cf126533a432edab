/*
 * Drives message selection in ChatWindow through ActionModeSelector on three stored messages from
 * the chat with B. A long click starts the action mode, and each further tap adds or removes a
 * message. Copy puts the selected texts on the clipboard and ends the mode, and delete removes the
 * selected message from both the list and chat_data. Menu actions are fired through the mode's
 * callback.
 */
package app.billing;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.view.ActionMode;

import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionModeSelectorTest {

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.seedUsers();
        // The timestamps are 3, 2 and 1 seconds ago, so the list shows "one", "two", "three" as
        // children 0, 1 and 2.
        long now = System.currentTimeMillis();
        stored(1, "one", now - 3000);
        stored(0, "two", now - 2000);
        stored(1, "three", now - 1000);
    }

    /** A message of the chat with B as the app stores it (sender 1 received, 0 sent). */
    static void stored(int sender, String text, long time) {
        GroupChatData chat = new GroupChatData();
        chat.userid = ChatTestSupport.uidB;
        chat.sender = sender;
        chat.msg = text;
        chat.timestamp = time;
        chat.msgseen = sender == 0 ? 1 : 3;
        // "null" is the stored form for no media url.
        chat.temp_url = "null";
        chat.final_url = "null";
        UiHelper.insertChat(ChatTestSupport.app(), chat);
    }

    @Test
    public void selectedMessagesAreCopiedThenAnotherSelectionDeletesThem() {
        ChatWindow window = ChatTestSupport.openChatWithB();
        ActionModeSelector selector = window.messageSelector;

        // The long click opens the mode with child 0 selected, and the plain click adds child 2,
        // so the title counts 2.
        window.recyclerView.getChildAt(0).performLongClick();
        window.recyclerView.getChildAt(2).performClick();
        AppTestSupport.idle();
        assertEquals("2 Selected", selector.actionMode.getTitle().toString());
        act(selector, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) window.getSystemService(Context.CLIPBOARD_SERVICE);
        // The texts are joined with a newline in list order, not in the order they were clicked.
        assertEquals("one\nthree", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying ends the mode and clears the selection, so the next long click starts afresh.
        assertNull(selector.actionMode);
        assertEquals(0, selector.selectedItems.size());

        // a second selection starts a new action mode
        window.recyclerView.getChildAt(1).performLongClick();
        AppTestSupport.idle();
        assertNotNull(selector.actionMode);
        assertEquals("1 Selected", selector.actionMode.getTitle().toString());
        // Only "two" was selected, so one of the three rows goes and two remain.
        act(selector, R.id.action_delete);
        assertEquals(2, window.recyclerView.getAdapter().getItemCount());
        // Sorting by chat_timestamp checks that exactly the middle message left the database.
        Cursor cursor = UiHelper.getDatabaseHelper(window).getReadableDatabase()
                .rawQuery("SELECT text FROM chat_data WHERE chat_id=? ORDER BY chat_timestamp", new String[]{ChatTestSupport.uidB});
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("one", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("three", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void deselectingTheLastMessageEndsTheSelection() {
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.recyclerView.getChildAt(0).performLongClick();
        AppTestSupport.idle();
        // This taps the only selected message; with nothing selected the action mode ends.
        window.recyclerView.getChildAt(0).performClick();
        AppTestSupport.idle();
        assertNull(window.messageSelector.actionMode);
        // outside a selection a tap selects nothing
        window.recyclerView.getChildAt(0).performClick();
        AppTestSupport.idle();
        assertEquals(0, window.messageSelector.selectedItems.size());
    }

    /**
     * Calls onActionItemClicked directly with the current mode's menu item instead of clicking a
     * toolbar view; idle lets the posted work finish.
     */
    static void act(ActionModeSelector selector, int itemId) {
        ActionMode mode = selector.actionMode;
        selector.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        AppTestSupport.idle();
    }
}
