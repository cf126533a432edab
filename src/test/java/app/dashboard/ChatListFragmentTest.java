/*
 * Checks the launcher's chats tab against chats written straight into local storage. Each test
 * resets app state, starts a local REST server and signs in as Asha. message() saves the other
 * user and inserts one chat row, so the tab builds its list from those rows. The first test covers
 * grouping by user, unread counts, filtering by name and opening a chat; the second checks that
 * notifyChatUpdated makes an already open tab reload.
 */
package app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.UiHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // The server is stopped in tearDown after every test.
        server = AppTestSupport.startServer();
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A message as the app stores it: the other user's row, then the chat row (sender 1 = received, seen 2 = not read). */
    void message(String userId, String name, String text, int sender, int seen, long minutesAgo) {
        UserWholeData user = new UserWholeData();
        user.user_id = userId;
        user.user_name = name;
        user.type = 1;
        UserHelper.saveUser(context, user, "null");
        GroupChatData chat = new GroupChatData();
        chat.userid = userId;
        chat.msg = text;
        chat.sender = sender;
        chat.msgseen = seen;
        // minutesAgo is converted with a long multiply; for example, 30 gives a time 1,800,000 ms
        // before now.
        chat.timestamp = System.currentTimeMillis() - minutesAgo * 60000L;
        UiHelper.insertChat(context, chat);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Finds a laid-out row by its chatname text, or returns null when no laid-out row has that
     * name.
     */
    View row(ChatListFragment fragment, String name) {
        for (int i = 0; i < fragment.chatList.getChildCount(); i++) {
            if (text(fragment.chatList.getChildAt(i), R.id.chatname).equals(name)) return fragment.chatList.getChildAt(i);
        }
        return null;
    }

    @Test
    public void eachChatIsOneRowWithItsUnreadCountAndLastMessageAndOpensItsChat() throws Exception {
        // Ravi sends two unread messages, 30 and 5 minutes ago; Sam's one message has sender 0 and
        // seen 3.
        message("u-ravi", "Ravi", "Hi Asha", 1, 2, 30);
        message("u-ravi", "Ravi", "Coffee tomorrow?", 1, 2, 5);
        message("u-sam", "Sam", "See you", 0, 3, 10);
        LauncherActivity activity = Tabs.open(R.id.navigation_chats).get();
        ChatListFragment fragment = (ChatListFragment) activity.chatsFragment;
        // Ravi's two messages must collapse into one entry, which makes two chats in all.
        AppTestSupport.waitFor(() -> fragment.chats.size() == 2);
        Tabs.step();
        // ordered by their newest message, the newest last (the list is drawn bottom up)
        assertEquals("Ravi", fragment.chats.get(1).userData.user_name);
        View ravi = row(fragment, "Ravi");
        // The bubble counts Ravi's two unread messages, and the preview shows the newer of the
        // two.
        assertEquals("2", text(ravi, R.id.chatBubble));
        assertEquals("Coffee tomorrow?", text(ravi, R.id.lastMessageText));
        // Sam's only message is not an unread received one, so his bubble is hidden.
        assertEquals(View.GONE, row(fragment, "Sam").findViewById(R.id.chatBubble).getVisibility());

        // "RA" matches Ravi in any case but does not match Sam, which leaves one row.
        fragment.listQueryEditText.setText("RA");
        Tabs.step();
        assertEquals(1, fragment.chatList.getChildCount());
        fragment.listQueryEditText.setText("zed");
        Tabs.step();
        // A filter matching nobody shows the empty-search text, and clearing the filter brings
        // both rows back.
        assertEquals(View.VISIBLE, fragment.emptySearchText.getVisibility());
        fragment.listQueryEditText.setText("");
        Tabs.step();
        assertEquals(2, fragment.chatList.getChildCount());

        row(fragment, "Ravi").findViewById(R.id.singleChatItem).performClick();
        // The click starts the chat through the application, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatWindow.class.getName(), intent.getComponent().getClassName());
        assertEquals("u-ravi", intent.getStringExtra("userid"));
        assertEquals("Ravi", intent.getStringExtra("username"));
    }

    @Test
    public void aNewChatShowsUpWhenChatUpdatedIsBroadcast() throws Exception {
        LauncherActivity activity = Tabs.open(R.id.navigation_chats).get();
        ChatListFragment fragment = (ChatListFragment) activity.chatsFragment;
        // The test waits for the empty state first, so the row can only come from the broadcast
        // that follows.
        AppTestSupport.waitFor(() -> fragment.noFeedsSection.getVisibility() == View.VISIBLE);
        message("u-kiran", "Kiran", "Hello", 1, 2, 1);
        ChatListFragment.notifyChatUpdated(context);
        AppTestSupport.waitFor(() -> fragment.chats.size() == 1);
        assertEquals(View.GONE, fragment.noFeedsSection.getVisibility());
    }
}
