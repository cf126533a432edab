/*
 * Exercises the chat screen end to end under Robolectric, with Asha as the device user and Bela's
 * side simulated by writing straight into the realtime database. Each test clears the shared
 * static state, starts a local API server, signs in Bela and then Asha, sets up the launcher and
 * creates by hand the chat service the launcher started. Messages and receipts go under paths
 * keyed by recipient: chat_data/<recipient> and chat_status/<recipient>/<sender>. Results are
 * checked three ways: in the rows the RecyclerView binds, in the local SQLite chat_data table, and
 * in what Asha's app writes back to the database. Background loaders and posted work need real
 * time and looper turns, so most steps are followed by settle or idleFor.
 */
package com.welvivia.findmylove;

import static com.welvivia.findmylove.AppTestSupport.idleFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;
import com.welvivia.findmylove.DataTypes.ChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.billing.UiHelper;
import app.chat.adapter.GroupChatAdapter;
import app.chat.decor.SectionDecoration;
import app.chat.send.ChatHelper;
import restserver.ApiServer;

/**
 * Chat between two users: Asha signed in on this device, Bela's side seeded in the database
 * stand-in as Bela's app writes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    /**
     * Started fresh in every setUp and stopped in tearDown.
     */
    ApiServer server;
    /**
     * Asha's inbox is chat_data/uidA, where fromB pushes, and her outgoing texts land under
     * chat_data/uidB.
     */
    String uidA, uidB;
    /**
     * Chat-list taps, started services and started activities are all read through this activity's
     * shadow.
     */
    LauncherActivity launcher;
    Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // Zeroing the status-report throttle lets the first online or typing report of each test
        // go out at once.
        MainActivity.lastStatusUpdate = 0;
        // Cleared so a player left by an earlier test can't satisfy the sent-sound assertions.
        ChatHelper.sentSound = null;
        // the window a previous test left open is gone with its process
        ChatWindow.currentChatUserId = null;
        // Both statics would otherwise make the app treat a chat as already open, which changes
        // how an incoming message is handled.
        ChatWindow.activeWindow = null;
        // the device decodes the sent sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        server = AppTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        uidB = ChatTestSupport.signInB();
        // Asha signs in last and the rest of each test runs as her.
        uidA = AppTestSupport.signedInUser(ChatTestSupport.PHONE_A, "Asha", 1);
        // the app's start: the launcher, which starts the chat service
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Gives the launcher's delayed start-up work time to run, so the service intent has been
        // queued before it is read.
        idleFor(2000);
        // Robolectric doesn't run started services itself, so the launcher's intent is taken from
        // its shadow and the service is built and created from it.
        Robolectric.buildService(MainServiceThread.class, shadowOf(launcher).getNextStartedService()).create();
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void openingAChatShowsItsMessagesInOrderWithDatesUnreadLabelPresenceAndSendsSeenReceipts() {
        // Message 7 is dated three days back so it gets its own date header; the window is opened
        // once and destroyed so that message counts as read, and message 8 then arrives with no
        // window open and stays unread.
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        fromB("Hi Asha", 7, threeDaysAgo);
        settle();
        ActivityController<ChatWindow> first = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup();
        settle();
        assertEquals(List.of("Hi Asha"), shownTexts(first.get()));
        // "3:7" is status 3 for sl 7, the status that turns a sender's tick to seen in the
        // sent-text test.
        assertTrue(receipts().contains("3:7"));
        first.pause().stop().destroy();

        fromB("Are you there?", 8, System.currentTimeMillis());
        settle();
        // The second opening comes through the last notification's intent instead of the chat
        // list, so both entry paths are exercised.
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, notificationIntent()).setup().get();
        settle();

        assertEquals("Bela", window.nameText.getText().toString());
        assertEquals(List.of("Hi Asha", "Are you there?"), shownTexts(window));
        RecyclerView list = window.recyclerView;
        // Decoration 0 draws dates, giving the full date above the old message and "Today" above
        // the new one.
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy", Locale.ENGLISH).format(new Date(threeDaysAgo)), header(list, 0, 0));
        assertEquals("Today", header(list, 0, 1));
        // Decoration 1 draws the unread label only above the first unread row, position 1, and
        // never above the read row 0.
        assertNull(header(list, 1, 0));
        assertEquals("1 unread message", header(list, 1, 1));
        // A positive offset shows space was actually reserved above row 1 for the headers.
        assertTrue(decoratedTop(list, 1) > 0);
        assertTrue(receipts().contains("3:8"));

        // The window reads the last-seen text from Bela's online_status; adding typing fields
        // aimed at uidA switches it to the typing text.
        HashMap<String, Object> presence = new HashMap<>();
        presence.put("status", "online");
        presence.put("timestamp", System.currentTimeMillis());
        ref("user_profile/" + uidB + "/online_status").setValue(presence);
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, window.lastSeenText.getVisibility());
        assertEquals("online", window.lastSeenText.getText().toString());
        presence.put("typing_status", 1);
        presence.put("typing_target", uidA);
        presence.put("typing_timestamp", System.currentTimeMillis());
        ref("user_profile/" + uidB + "/online_status").setValue(presence);
        AppTestSupport.idle();
        assertEquals("typing…", window.lastSeenText.getText().toString());
    }

    @Test
    public void aSentTextIsStoredWrittenToTheRecipientAndTicksAsReceiptsComeBack() {
        ChatWindow window = openChatWithB();
        type(window, "Hello Bela");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);

        assertEquals(List.of("Hello Bela"), shownTexts(window));
        assertEquals("", window.inputSection.getEditTextView().getText().toString());
        // sender=0 marks Asha's own messages, and sender=1 marks received ones; onlyRow also
        // asserts the row is unique.
        long row = onlyRow("SELECT rowid FROM chat_data WHERE chat_id=? AND sender=0 AND text=?", uidB, "Hello Bela");
        Map<?, ?> sent = onlyChild("chat_data/" + uidB);
        assertEquals("Hello Bela", sent.get("msg"));
        assertEquals(uidA, sent.get("userid"));
        // The sl sent to Bela equals the local rowid, so a receipt carrying last_msg=row points
        // back at this row.
        assertEquals(row, ((Number) sent.get("sl")).longValue());
        // STARTED means the sound played; with the sent-sound setting off it stays PREPARED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ChatHelper.sentSound).getState());
        assertEquals(R.drawable.ic_tick_single, statusIcon(window, 0));

        // Status 2 turns the single tick double and status 3 turns it to seen.
        receiptFromB(2, row);
        assertEquals(R.drawable.ic_tick_double, statusIcon(window, 0));
        receiptFromB(3, row);
        assertEquals(R.drawable.ic_tick_double_seen, statusIcon(window, 0));
        // The receipts pushed under Asha's chat_status path are gone once handled, so the app
        // removes them after applying them.
        assertNull(read("chat_status/" + uidA));
    }

    @Test
    public void anEmptyMessageSendsNothing() {
        ChatWindow window = openChatWithB();
        // Whitespace only: no row in the list, no database child and no SQLite row may result.
        type(window, "   ");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);
        assertEquals(0, window.recyclerView.getAdapter().getItemCount());
        assertNull(read("chat_data/" + uidB));
        assertEquals(0, count("SELECT * FROM chat_data WHERE chat_id=?", uidB));
    }

    @Test
    public void aReceivedTextIsStoredAcknowledgedAndNotifiedOrShownInTheOpenChat() {
        BottomNavigationView navigation = launcher.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_chats);
        settle();
        RecyclerView chats = launcher.chatsFragment.getView().findViewById(R.id.rView);
        // The chat list starts empty, so the count of 1 below comes only from the incoming
        // message.
        assertEquals(0, chats.getAdapter().getItemCount());

        fromB("Hi Asha", 7, System.currentTimeMillis());
        settle();
        assertEquals(1, count("SELECT * FROM chat_data WHERE chat_id=? AND sender=1 AND text=? AND chat_sl_no=7", uidB, "Hi Asha"));
        // With no window open, only the delivered receipt (status 2) is sent and no seen receipt.
        assertEquals(List.of("2:7"), receipts());
        // The pushed message is removed from Asha's inbox once stored locally.
        assertNull(read("chat_data/" + uidA));
        assertEquals(1, notifications().size());
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals("Bela", ((TextView) chats.getChildAt(0).findViewById(R.id.chatname)).getText().toString());

        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();
        fromB("Lunch?", 8, System.currentTimeMillis());
        settle();
        // With the chat open, the new message is shown at once, no second notification is posted,
        // and both delivered and seen receipts go back.
        assertEquals(List.of("Hi Asha", "Lunch?"), shownTexts(window));
        assertEquals(1, notifications().size());
        assertTrue(receipts().containsAll(List.of("2:8", "3:8")));
        assertNull(read("chat_data/" + uidA));
    }

    @Test
    public void typingReportsTheStatusToTheOtherUserAndStylesTheMarks() {
        ChatWindow window = openChatWithB();
        // the online report on opening is more than the 2 s throttle ago
        MainActivity.lastStatusUpdate = 0;
        // "a *big* day" puts stars at indexes 2 and 6; the bold span covers only the "big" between
        // them, and each star gets its own colour span.
        type(window, "a *big* day");

        Map<?, ?> status = (Map<?, ?>) read("user_profile/" + uidA + "/online_status");
        assertEquals(1, ((Number) status.get("typing_status")).intValue());
        assertEquals(uidB, status.get("typing_target"));
        Editable text = window.inputSection.getEditTextView().getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("big", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
        List<Integer> marks = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marks.add(text.getSpanStart(span));
        }
        // getSpans gives no fixed order, so the span starts are sorted before being compared.
        marks.sort(null);
        assertEquals(List.of(2, 6), marks);
    }

    @Test
    public void aLinkInTheMessageShowsThePageTitleAndGoesWithTheMessage() throws Exception {
        HttpServer page = pageServer("Picnic plans");
        try {
            ChatWindow window = openChatWithB();
            // Set in one go so the link detection sees the whole address at once.
            window.inputSection.getEditTextView().setText("see http://127.0.0.1:" + page.getAddress().getPort() + "/picnic");
            TextView title = window.inputSection.replayLayout.findViewById(R.id.replayUserName);
            // The title is fetched over real HTTP off the main thread, so this waits real time, up
            // to 100 × 50 ms = 5 s, draining the main looper each turn until the strip appears.
            for (int i = 0; i < 100 && window.inputSection.replayLayout.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                AppTestSupport.idle();
            }
            assertEquals(View.VISIBLE, window.inputSection.replayLayout.getVisibility());
            assertEquals("Picnic plans", title.getText().toString());

            window.inputSection.getSendMsgButton().performClick();
            idleFor(100);
            // Sending hides the strip, and the title travels inside replay_data and shows in the
            // sent bubble.
            assertEquals(View.GONE, window.inputSection.replayLayout.getVisibility());
            assertEquals("Picnic plans", replyShown(window, 0));
            assertTrue(onlyChild("chat_data/" + uidB).get("replay_data").toString().contains("Picnic plans"));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void aSwipedMessageIsQuotedInTheReplyAndClosingTheStripDropsIt() {
        fromB("Lunch at 1?", 7, System.currentTimeMillis());
        settle();
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();

        // A right swipe on Bela's row 0 opens the reply strip filled with her name and text.
        swipeRight(window.recyclerView, 0);
        View strip = window.inputSection.replayLayout;
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Bela", ((TextView) strip.findViewById(R.id.replayUserName)).getText().toString());
        assertEquals("Lunch at 1?", ((TextView) strip.findViewById(R.id.replayDescription)).getText().toString());
        type(window, "Yes");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals("Bela", replyShown(window, 1));
        String replay = onlyChild("chat_data/" + uidB).get("replay_data").toString();
        // The quote records the quoted message's sl and its sender's id.
        assertTrue(replay.contains("\"content_sl\":7") && replay.contains(uidB));

        // Swiping Asha's own message also opens the strip, and closing it drops the quote, so
        // message 2 carries none.
        swipeRight(window.recyclerView, 1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        strip.findViewById(R.id.replayClose).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        type(window, "ok");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);
        assertNull(replyShown(window, 2));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void receiptsAndTheSentSoundFollowTheChatSettings() {
        // commit writes synchronously, so the settings are in place before the message arrives.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_chat_received_receipt", false)
                .putBoolean("pref_chat_read_receipt", false)
                .putBoolean("pref_chat_sent_sound", false).commit();
        fromB("Hi Asha", 7, System.currentTimeMillis());
        settle();
        assertEquals(1, count("SELECT * FROM chat_data WHERE chat_id=? AND sender=1", uidB));
        // The message is still stored and removed from the inbox; only the receipts are held back.
        assertNull(read("chat_data/" + uidA));
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();
        assertEquals(List.of("Hi Asha"), shownTexts(window));
        // Neither a delivered nor a seen receipt is written, even after the chat is opened.
        assertEquals(List.of(), receipts());

        type(window, "Hello");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);
        // The sound is prepared but not started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(ChatHelper.sentSound).getState());
        assertEquals(R.drawable.ic_tick_single, statusIcon(window, 1));
    }

    @Test
    public void theUnreadLabelOnlyShowsBelowMessagesAlreadyRead() {
        // Both messages arrive before the chat is ever opened, so nothing above them was read and
        // the unread label is not drawn.
        fromB("Hi Asha", 7, System.currentTimeMillis() - 60000);
        fromB("Lunch?", 8, System.currentTimeMillis());
        settle();
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();
        assertEquals(List.of("Hi Asha", "Lunch?"), shownTexts(window));
        assertNull(header(window.recyclerView, 1, 0));
        assertNull(header(window.recyclerView, 1, 1));
    }

    @Test
    public void aLinkTypedUnderAQuoteKeepsTheQuote() throws Exception {
        HttpServer page = pageServer("Picnic plans");
        try {
            fromB("Lunch at 1?", 7, System.currentTimeMillis());
            settle();
            ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
            settle();
            swipeRight(window.recyclerView, 0);
            // The link is typed after the swipe; the strip must keep Bela's quote rather than
            // switch to the page title.
            type(window, "or http://127.0.0.1:" + page.getAddress().getPort() + "/picnic");
            // Real time for the page fetch to run, so the check below covers a finished lookup and
            // not one still pending.
            settle();
            TextView name = window.inputSection.replayLayout.findViewById(R.id.replayUserName);
            assertEquals("Bela", name.getText().toString());
            assertEquals(1, window.inputSection.replayLayout.getReplayData().type);
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void locationContactAndInfoMessagesShowInTheChat() {
        long now = System.currentTimeMillis();
        // Three message types, a second apart so they list in this order; the first two render
        // into chatText and the third into chat_info_text.
        fromB("At the lake", 7, now - 2000, 4);
        fromB("Ravi +919800000003", 8, now - 1000, 7);
        fromB("Bela named the group Hikers", 9, now, 21);
        settle();
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();
        assertEquals("At the lake", ((TextView) row(window, 0).findViewById(R.id.chatText)).getText().toString());
        assertEquals("Ravi +919800000003", ((TextView) row(window, 1).findViewById(R.id.chatText)).getText().toString());
        assertEquals("Bela named the group Hikers", ((TextView) row(window, 2).findViewById(R.id.chat_info_text)).getText().toString());
    }

    @Test
    public void aGroupListNamesTheSenderAndATappedQuoteSelectsTheQuotedMessage() {
        fromB("Lunch at 1?", 7, System.currentTimeMillis());
        settle();
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, chatListTap(0)).setup().get();
        settle();
        swipeRight(window.recyclerView, 0);
        type(window, "Yes");
        window.inputSection.getSendMsgButton().performClick();
        idleFor(100);

        // the same messages in a group's adapter, made without its list as the adapter allows
        window.windowChats.get(0).name = "Bela";
        GroupChatAdapter group = new GroupChatAdapter(window, window.windowChats, true, null, window.user);
        window.recyclerView.setAdapter(group);
        idleFor(100);
        TextView sender = row(window, 0).findViewById(R.id.grpusername);
        assertEquals(View.VISIBLE, sender.getVisibility());
        assertEquals("Bela", sender.getText().toString());
        // Tapping the quote in Asha's reply at row 1 selects the quoted message, row 0.
        row(window, 1).findViewById(R.id.replaySection).performClick();
        assertTrue(group.selectedItems.get(0));
    }

    // ---- helpers ----

    /** A web page on 127.0.0.1 at /picnic with the given title and a description. */
    static HttpServer pageServer(String title) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back through
        // getAddress().getPort().
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/picnic", exchange -> {
            byte[] body = ("<html><head><title>" + title + "</title>"
                    + "<meta name=\"description\" content=\"Saturday at the lake\"></head><body></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        return page;
    }

    static com.google.firebase.database.DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Lets the chat list's loader thread finish and delivers what it posts. */
    static void settle() {
        // Twenty rounds, each a 50 ms real sleep followed by 100 ms of looper time, about 1 s of
        // real time and 2 s of simulated time in all.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, since settle declares no checked
                // exception.
                throw new AssertionError(e);
            }
            idleFor(100);
        }
    }

    static Object read(String path) {
        // The one-element array lets the anonymous listener hand its value out.
        final Object[] out = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            // The value is set only when idle delivers the callback; out[0] stays null if the read
            // is cancelled or the path is empty.
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) {}
        });
        AppTestSupport.idle();
        return out[0];
    }

    /**
     * Asserts the path holds exactly one pushed child and returns that child's fields.
     */
    static Map<?, ?> onlyChild(String path) {
        Map<?, ?> children = (Map<?, ?>) read(path);
        assertEquals(1, children.size());
        return (Map<?, ?>) children.values().iterator().next();
    }

    /** Bela's app writing a text to Asha, as ChatWindow.sendChat writes it. */
    void fromB(String text, long sl, long timestamp) {
        // Type 0 is the plain text used by most tests.
        fromB(text, sl, timestamp, 0);
    }

    void fromB(String text, long sl, long timestamp, int type) {
        ChatData chat = new ChatData();
        chat.type = type;
        chat.msg = text;
        chat.temp_url = "null";
        chat.final_url = "null";
        chat.userid = uidB;
        chat.sl = sl;
        chat.timestamp = timestamp;
        // push adds a child with a new key, so each call adds one message.
        ref("chat_data/" + uidA).push().setValue(chat);
    }

    /** Bela's app acknowledging Asha's message, as UserHelper.sendChatNotification writes it. */
    void receiptFromB(int status, long sl) {
        HashMap<String, Object> receipt = new HashMap<>();
        receipt.put("numberType", status);
        receipt.put("last_msg", sl);
        receipt.put("timestamp", System.currentTimeMillis());
        ref("chat_status/" + uidA + "/" + uidB).push().setValue(receipt);
        // Lets the app read the receipt and update the tick before the caller checks it.
        idleFor(100);
    }

    /** The receipts Asha's app wrote for Bela, as "status:sl". */
    List<String> receipts() {
        List<String> out = new ArrayList<>();
        Map<?, ?> all = (Map<?, ?>) read("chat_status/" + uidB + "/" + uidA);
        // With no receipts the path reads null and the list is empty.
        if (all != null) {
            for (Object r : all.values()) {
                out.add(((Map<?, ?>) r).get("numberType") + ":" + ((Map<?, ?>) r).get("last_msg"));
            }
        }
        return out;
    }

    /** The intent a tap on the chat list's row starts. */
    Intent chatListTap(int row) {
        BottomNavigationView navigation = launcher.findViewById(R.id.navigation);
        // Switching to the chats tab and settling lets the list load before the row is tapped.
        navigation.setSelectedItemId(R.id.navigation_chats);
        settle();
        RecyclerView chats = launcher.chatsFragment.getView().findViewById(R.id.rView);
        chats.getChildAt(row).findViewById(R.id.singleChatItem).performClick();
        // Takes the intent off the shadow's queue of started activities, so a later call gets the
        // next one.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** A chat opened from a match (ChatClickListener's intent) with Bela, whom the app follows. */
    ChatWindow openChatWithB() {
        // Bela is followed first, as a match would be, and the intent carries only her id.
        MainServiceThread.followUser(context, uidB, null, null);
        idleFor(100);
        Intent intent = new Intent(launcher, ChatWindow.class);
        intent.putExtra("userid", uidB);
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, intent).setup().get();
        idleFor(100);
        return window;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Intent notificationIntent() {
        List<Notification> all = notifications();
        // The most recently posted notification's pending intent is unwrapped to the intent it
        // would start.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /** Types one character at a time, as a keyboard does. */
    static void type(ChatWindow window, String text) {
        for (char c : text.toCharArray()) {
            // Appending one char at a time fires the text watchers once per character, as real
            // typing does; the looper is drained only after the whole text is in.
            window.inputSection.getEditTextView().getText().append(c);
        }
        AppTestSupport.idle();
    }

    static View row(ChatWindow window, int position) {
        RecyclerView.ViewHolder holder = window.recyclerView.findViewHolderForAdapterPosition(position);
        // Only rows that are laid out have holders, and the message names the missing position.
        assertNotNull("row " + position + " is not shown", holder);
        return holder.itemView;
    }

    static List<String> shownTexts(ChatWindow window) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < window.recyclerView.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(window, i).findViewById(R.id.chatText)).getText().toString());
        }
        return out;
    }

    static int statusIcon(ChatWindow window, int position) {
        // Walks every row first, so each row is asserted to be bound before the icon is read.
        shownTexts(window);
        ImageView status = row(window, position).findViewById(R.id.statusBubble);
        // Gives the drawable resource the icon was loaded from, which is compared with the
        // R.drawable ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** The quoted name or page title in a message's bubble; null when it quotes nothing. */
    static String replyShown(ChatWindow window, int position) {
        shownTexts(window);
        View strip = row(window, position).findViewById(R.id.replaySection);
        if (strip.getVisibility() != View.VISIBLE) return null;
        return ((TextView) strip.findViewById(R.id.replayUserName)).getText().toString();
    }

    /** The text the list's decoration draws above a row, or null when it draws none there. */
    static String header(RecyclerView list, int decoration, int position) {
        SectionDecoration section = (SectionDecoration) list.getItemDecorationAt(decoration);
        // A fresh header holder is built for the position just to read its text, since drawn
        // headers are not views in the list.
        if (!section.hasHeader(position, list)) return null;
        View header = section.createHeaderHolder(list, list.getContext(), position, false).itemView;
        return ((TextView) header.findViewById(R.id.decorator_text)).getText().toString();
    }

    static int decoratedTop(RecyclerView list, int position) {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        Rect bounds = new Rect();
        list.getDecoratedBoundsWithMargins(child, bounds);
        // The gap between the child's top and its decorated bounds is the space the decorations
        // reserve above it; it is positive when a header sits there.
        return child.getTop() - bounds.top;
    }

    static void swipeRight(RecyclerView list, int position) {
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        // Starts at x=5 at the row's vertical centre.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves of 28 px, 16 ms apart, take x from 5 to 285, and the up event comes at 176 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 5 + i * 28, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 285, y, 0));
        // Lets the swipe's follow-up work and animation finish.
        idleFor(1000);
    }

    static long onlyRow(String sql, String... args) {
        Cursor c = UiHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Returns the first column of that row, the rowid in the query it is used with.
        long row = c.getLong(0);
        c.close();
        return row;
    }

    static int count(String sql, String... args) {
        Cursor c = UiHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }
}
