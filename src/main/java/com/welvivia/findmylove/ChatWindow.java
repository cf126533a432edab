package com.welvivia.findmylove;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.CustomViews.AroundChatInputSection;
import com.welvivia.findmylove.DataTypes.ChatData;
import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.Utils.Activities.EmojiLayout;

import app.billing.ActionModeSelector;
import app.billing.ChatDataUtils;
import app.billing.FeedMedia;
import app.billing.PresenceListener;
import app.billing.PresenceRegistry;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.chat.adapter.GroupChatAdapter;
import app.chat.attachment.AttachmentTypePopup;
import app.chat.attachment.PopupRevealLayoutListener;
import app.chat.decor.DateDecoration;
import app.chat.decor.UnseenDecoration;
import app.chat.send.ChatHelper;
import app.chat.send.ChatSendTask;
import app.dashboard.ChatListFragment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The conversation with one user (or group, types 15 and 16). Messages come from the local
 * chat_data table; sent ones are stored first and then written to the database under the
 * recipient, received ones arrive from the service as "around.NEWCHAT" broadcasts while this
 * window is in front. Media picked here, in the gallery or recorded by the composer arrive on the
 * same broadcast as "mediaarray".
 */
public class ChatWindow extends AppCompatActivity {

    /**
     * Set while the window is in front, so the service broadcasts new chats of this user instead
     * of notifying; null otherwise.
     */
    public static String currentChatUserId;
    /**
     * Points at the window in front. onPause clears it.
     */
    public static ChatWindow activeWindow;
    /**
     * Each window puts its own list here in onCreate and onResume, so readers see the messages of
     * the window in front.
     */
    public static ArrayList<GroupChatData> chatList = new ArrayList<>();
    public static GroupChatAdapter chatAdapter;
    /**
     * The same adapter as chatAdapter.
     */
    public static GroupChatAdapter chatView;

    /**
     * These request codes are also the action numbers the attachment popup hands to
     * AttachmentActionHandler.
     */
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_AUDIO = 3;
    public static final int REQUEST_CAMERA = 5;
    public static final int REQUEST_GIF = 7;

    public String userId;
    public UserWholeData user;

    public Toolbar toolbar;
    public TextView nameText, lastSeenText;
    public ImageView userImage;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public AroundChatInputSection inputSection;
    public EmojiLayout emojiLayout;
    public AttachmentTypePopup attachmentPopup;
    public BroadcastReceiver newChatReceiver;
    public PresenceRegistry.PresenceEntry presenceEntry;
    /**
     * This is saved in onSaveInstanceState, because the activity may be destroyed while the camera
     * app is open.
     */
    public Uri cameraUri;
    /**
     * This window's list and adapter; the statics point at them while this window is in front.
     */
    public ArrayList<GroupChatData> windowChats;
    public GroupChatAdapter windowAdapter;
    public ActionModeSelector messageSelector;

    /**
     * Shows the user's online state or last seen in the given view and keeps it updated from
     * user_profile/<id>/online_status. A user whose activity status is hidden by the chat limit
     * leaves the view as it is.
     */
    public static void showLastSeen(final TextView lastSeenText, UserWholeData user) {
        if (user == null || !UserHelper.checkChatLimit(user.user_id, user.priv_activity_status)) {
            return;
        }
        // Using the application context keeps the listener from holding on to this window.
        PresenceListener listener = new PresenceListener(lastSeenText.getContext().getApplicationContext(), user.user_id, new TextCallback() {
            @Override
            public void onTextResult(String text) {
                lastSeenText.setText(text);
                lastSeenText.setVisibility(View.VISIBLE);
            }
        });
        // The entry has to be in the registry before the first report, which may come at once.
        PresenceRegistry.presenceEntries.put(user.user_id, new PresenceRegistry.PresenceEntry(System.currentTimeMillis(), listener));
        FirebaseDatabase.getInstance().getReference()
                .child("user_profile")
                .child(user.user_id)
                .child("online_status")
                .addValueEventListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);

        // This is set before anything is sent, so the send helpers always have a context.
        ChatHelper.appContext = getApplicationContext();
        // The sound is created once and then shared by every chat window.
        if (ChatHelper.sentSound == null) {
            ChatHelper.sentSound = MediaPlayer.create(getApplicationContext(), R.raw.sent_message);
        }

        userId = getIntent().getStringExtra("userid");
        user = UserHelper.loadUser(getApplicationContext(), userId);

        // Without a stored user there is nobody to write to, so the window closes.
        if (!UiHelper.ensureUserData(this, user)) {
            // Returning early leaves user, windowAdapter and newChatReceiver unset. onResume and
            // onDestroy check for that.
            return;
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.findViewById(R.id.up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameText = findViewById(R.id.chatname);
        lastSeenText = findViewById(R.id.lastSeenText);
        userImage = findViewById(R.id.userImage);

        nameText.setText(user.user_name);
        // The view stays hidden until presence reports, and stays hidden for good when
        // showLastSeen returns early.
        lastSeenText.setVisibility(View.GONE);
        UserHelper.loadUserImage(Glide.with(this), userImage, user, false);
        showLastSeen(lastSeenText, user);
        // This may be null, or an entry left by another window, when showLastSeen returned early.
        // onDestroy uses it to remove the listener.
        presenceEntry = PresenceRegistry.presenceEntries.get(userId);

        // A tap on the header opens the profile with this chat's settings.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatWindow.this, Profile_Activity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("showChatSettings", true);
                startActivity(intent);
            }
        });

        // Oldest message first, the list starting from the bottom like a conversation.
        recyclerView = findViewById(R.id.rView);
        layoutManager = new LinearLayoutManager(this);
        // Items fill from the bottom, so a short conversation sits just above the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        windowChats = new ArrayList<>();
        // The static shares this list object, so the refill below shows up through it as well.
        chatList = windowChats;
        refreshMessages();

        // Chats of these types are also written under chat_group in sendChat.
        boolean group = user.type == 15 || user.type == 16;
        windowAdapter = new GroupChatAdapter(this, windowChats, group, recyclerView, user);
        chatAdapter = windowAdapter;
        chatView = windowAdapter;
        recyclerView.setAdapter(windowAdapter);
        recyclerView.addItemDecoration(new DateDecoration(this, windowAdapter));
        // The list is already filled at this point, which findLastReadTime needs to find the first
        // unseen message.
        recyclerView.addItemDecoration(new UnseenDecoration(this, windowAdapter, findLastReadTime()));
        // Swiping a message to the right quotes it above the input.
        new ItemTouchHelper(new ReplySwipeCallback()).attachToRecyclerView(recyclerView);

        // A long press on a message starts selecting; the adapter tints what the selector holds.
        messageSelector = new ActionModeSelector(R.menu.contextmenu_chat_window, windowAdapter, null, new MessageSelectionListener());
        // The selector and the adapter share one selection object, so neither has to copy it.
        windowAdapter.selectedItems = messageSelector.selectedItems;
        recyclerView.addOnChildAttachStateChangeListener(new MessageSelectionAttacher());

        emojiLayout = findViewById(R.id.emojiLayout);
        inputSection = findViewById(R.id.chatInputSection);
        // Held weakly, so the input section does not keep this activity alive.
        inputSection.setContextActivity(new WeakReference<Activity>(this));
        inputSection.setUserData(user);
        inputSection.setupWithEmojiLayout(new WeakReference<>(emojiLayout));

        inputSection.getSendMsgButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        attachmentPopup = new AttachmentTypePopup(this, LoaderManager.getInstance(this), new AttachmentActionHandler());
        inputSection.getAtachmentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentPopup(v);
            }
        });

        newChatReceiver = new NewChatReceiver();
        registerReceiver(newChatReceiver, new IntentFilter("around.NEWCHAT"));
    }

    /**
     * Reloads this window's list (chatList while it is in front) from the local store, oldest
     * first; the caller notifies the adapter.
     */
    public void refreshMessages() {
        // The LEFT JOINs keep messages that have no media or reply, with those columns coming back
        // null. The alias makes the chat's own rowid readable by name.
        Cursor cursor = UiHelper.getDatabaseHelper(this).getReadableDatabase().rawQuery(
                "SELECT *,chat_data.rowid AS rowID FROM chat_data" +
                " LEFT JOIN media_info ON chat_data.chat_media_id = media_info.rowid" +
                " LEFT JOIN replay_data ON chat_data.chat_replay_id = replay_data.rowid" +
                " WHERE chat_data.chat_id =? ORDER BY chat_timestamp", new String[]{userId});
        // The list is cleared in place rather than replaced, so the adapter and the statics keep
        // the same object.
        windowChats.clear();
        while (cursor.moveToNext()) {
            windowChats.add(ChatDataUtils.cursorToChatData(cursor, false));
        }
        cursor.close();
    }

    /**
     * The time of the message just before the first received one not seen yet, so the unseen
     * label goes above the new messages; 0 (no label) when every message was seen.
     */
    public long findLastReadTime() {
        for (int i = 0; i < windowChats.size(); i++) {
            // Example: timestamps 10, 20 and 30 with the first unseen message at index 2 give 20.
            if (windowChats.get(i).sender == 1 && windowChats.get(i).msgseen == 2) {
                return i == 0 ? 0 : windowChats.get(i - 1).timestamp;
            }
        }
        return 0;
    }

    /**
     * Shows the chosen message in the strip above the input; the next text sent carries it as
     * its reply (type 1: the author's id and name, the message's sl and text).
     */
    public void replyTo(GroupChatData chat) {
        ChatReplayData replayData = new ChatReplayData();
        replayData.type = 1;
        replayData.content_sl = chat.sl;
        // A received message is quoted under the other user's name. One's own message uses the
        // stored own profile's name, or null when that profile is not stored.
        if (chat.sender == 1) {
            replayData.userID = chat.userid;
            replayData.userName = user.user_name;
        } else {
            replayData.userID = FirebaseAuth.getInstance().getUid();
            UserWholeData me = UserHelper.loadUser(getApplicationContext(), replayData.userID);
            replayData.userName = me == null ? null : me.user_name;
        }
        replayData.description = chat.msg;
        inputSection.replayLayout.showReplay(replayData, true);
    }

    public void showAttachmentPopup(View anchor) {
        attachmentPopup.anchorView = anchor;
        attachmentPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // The reveal needs the popup's laid-out size, so it starts from a layout listener.
        attachmentPopup.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new PopupRevealLayoutListener(attachmentPopup, anchor));
        // The 0, 50, 100 and 150 ms delays stagger the four buttons in this order.
        attachmentPopup.startEntryAnimation(attachmentPopup.galleryButton, 0);
        attachmentPopup.startEntryAnimation(attachmentPopup.audioButton, 50);
        attachmentPopup.startEntryAnimation(attachmentPopup.cameraButton, 100);
        attachmentPopup.startEntryAnimation(attachmentPopup.giphyButton, 150);
        // The recent photos rail is fed by loader id 0.
        LoaderManager.getInstance(this).initLoader(0, null, attachmentPopup.recentPhotos);
    }

    public void sendTextMessage() {
        // The text is trimmed, so a message made only of spaces or newlines is not sent.
        String text = inputSection.getEditTextView().getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        GroupChatData chat = newChat(0);
        chat.msg = text;

        // A link preview or quoted message shown above the field goes with the message.
        ChatReplayData replayData = inputSection.replayLayout.getReplayData();
        if (replayData != null) {
            chat.chatReplay = replayData;
            chat.replay_data = ChatReplayData.getJSONStringFromReplayData(replayData);
            // The reply is stored first, so the chat row can point at it through replay_id.
            chat.replay_id = UiHelper.insertReplay(getApplicationContext(), replayData);
            inputSection.replayLayout.close();
        }

        // The message is stored and shown before the network write, so it appears at once, still
        // at msgseen 0.
        addChat(chat);
        inputSection.getEditTextView().setText("");
        sendChat(chat);
    }

    /**
     * Stores each medium as a chat waiting for upload (msgseen 0) and starts its upload, which
     * writes the message once the file is stored; the row joins the running upload to show its
     * progress.
     */
    public void sendMedia(ArrayList<MediaData> mediaList) {
        if (mediaList == null) {
            return;
        }
        for (MediaData media : mediaList) {
            GroupChatData chat = newChat(media.type);
            // A caption is never null in the store: a medium without one gets an empty text.
            chat.msg = media.text == null ? "" : media.text;
            chat.final_url = media.uri;
            chat.temp_url = FeedMedia.createThumbnail(getApplicationContext(), media.uri, media.type);
            chat.mediaSize = media.mediaSize;
            // The local uri stands in for the remote one until the upload replaces both.
            chat.media_id = UiHelper.insertMedia(getApplicationContext(), chat.final_url, chat.final_url, chat.temp_url, chat.temp_url, chat.mediaSize);
            addChat(chat);
            ChatHelper.uploadChatMedia(getApplicationContext(), chat.final_url, chat, user, new MediaSentListener(), null);
        }
    }

    public GroupChatData newChat(int type) {
        GroupChatData chat = new GroupChatData();
        chat.type = type;
        chat.userid = userId;
        chat.sender = 0;
        chat.msgseen = 0;
        chat.timestamp = System.currentTimeMillis();
        // The string "null" marks that there is no media yet.
        chat.temp_url = "null";
        chat.final_url = "null";
        return chat;
    }

    /**
     * Stores the chat locally and shows it; a sent chat's sl is its local row.
     */
    public void addChat(GroupChatData chat) {
        // The row id has to be known before the chat joins the list, because deleting uses
        // chatRow.
        chat.chatRow = UiHelper.insertChat(getApplicationContext(), chat);
        chat.sl = chat.chatRow;
        windowChats.add(chat);
        // The new item's position is the last index. For example, a size of 12 after adding gives
        // 11.
        windowAdapter.notifyItemInserted(windowChats.size() - 1);
        recyclerView.scrollToPosition(windowChats.size() - 1);
    }

    /**
     * Writes a text chat to chat_data/<recipient>/<new key> (chat_group/<id>/chats for groups)
     * with the sender's id; ChatSendTask marks it sent.
     */
    public void sendChat(GroupChatData chat) {
        String myUid = FirebaseAuth.getInstance().getUid();
        ChatData chatData = new ChatData(chat);
        // The stored chat keeps the other user's id, while the written copy carries the sender's
        // id.
        chatData.userid = myUid;
        DatabaseReference reference;
        if (user.type != 15 && user.type != 16) {
            // push() keys sort by creation time, so messages keep their order under the recipient.
            reference = ChatHelper.getChatData().child(userId).push();
        } else {
            reference = ChatHelper.getChatGroup().child(userId).child("chats").push();
        }
        reference.setValue(chatData).addOnSuccessListener(new ChatSendTask(getApplicationContext(), chat.chatRow, chat, user.type, user, myUid, null, false));
    }

    public void sendPickedUri(Uri uri, Integer type) {
        if (uri == null) {
            return;
        }
        MediaData media = new MediaData();
        media.uri = uri.toString();
        String mime = getContentResolver().getType(uri);
        // A given type wins. Otherwise the type comes from the mime, using "" when the provider
        // reports none.
        media.type = type != null ? type : FeedMedia.mediaTypeOf(mime == null ? "" : mime, null);
        try {
            media.mediaSize = FeedMedia.getStreamLength(this, uri);
        } catch (Exception e) {
            // -1 means the size is unknown, and the medium is still sent.
            media.mediaSize = -1;
        }
        ArrayList<MediaData> list = new ArrayList<>();
        list.add(media);
        sendMedia(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
            case REQUEST_GIF:
                sendPickedUri(data == null ? null : data.getData(), null);
                break;
            case REQUEST_AUDIO:
                sendPickedUri(data == null ? null : data.getData(), 2);
                break;
            case REQUEST_CAMERA:
                // With EXTRA_OUTPUT set, the camera returns no data, and the photo is at
                // cameraUri.
                sendPickedUri(cameraUri, 1);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraUri != null) outState.putString("cameraUri", cameraUri.toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String uri = savedInstanceState.getString("cameraUri");
        if (uri != null) cameraUri = Uri.parse(uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        PresenceRegistry.poller.setKeepAlive(true);
        // A window left open without its user (as the task root) has nothing to show.
        if (user == null) {
            return;
        }
        // Another window may have taken the statics while this one was behind, so this window
        // claims them back.
        chatList = windowChats;
        chatAdapter = windowAdapter;
        chatView = windowAdapter;
        currentChatUserId = userId;
        activeWindow = this;
        // Messages that came in while another screen was in front were stored, not broadcast.
        refreshMessages();
        windowAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        PresenceRegistry.poller.setKeepAlive(false);
        // With this set to null, the service notifies instead of broadcasting new chats.
        currentChatUserId = null;
        activeWindow = null;
        FeedMedia.releasePlayer();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back closes the emoji panel.
        if (emojiLayout != null && !emojiLayout.hideEmojiIfShown()) {
            // hideEmojiIfShown gave false, meaning the panel was just closed, so this back press
            // stops here.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (newChatReceiver != null) {
            // The receiver is only registered when onCreate got past the user check.
            unregisterReceiver(newChatReceiver);
        }
        if (presenceEntry != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("user_profile")
                    .child(userId)
                    .child("online_status")
                    .removeEventListener(presenceEntry.listener);
            // Only this window's own entry is removed, since a newer window for the same user may
            // have replaced it.
            if (PresenceRegistry.presenceEntries.get(userId) == presenceEntry) {
                PresenceRegistry.presenceEntries.remove(userId);
            }
        }
        super.onDestroy();
    }

    /**
     * Receives "around.NEWCHAT": a chat of this user from the service ("receivedChat"), or media
     * to send ("mediaarray").
     */
    public class NewChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("chatReceiving", false)) {
                GroupChatData chat = (GroupChatData) intent.getSerializableExtra("receivedChat");
                // Chats of other users arriving on this broadcast are ignored here.
                if (chat != null && userId.equals(chat.userid)) {
                    windowChats.add(chat);
                    windowAdapter.notifyItemInserted(windowChats.size() - 1);
                    recyclerView.scrollToPosition(windowChats.size() - 1);
                }
            } else {
                // A missing mediaarray gives null, and sendMedia ignores that.
                sendMedia((ArrayList<MediaData>) intent.getSerializableExtra("mediaarray"));
                // a fresh popup, so the pictures just sent are not ticked when it opens again
                attachmentPopup = new AttachmentTypePopup(ChatWindow.this, LoaderManager.getInstance(ChatWindow.this), new AttachmentActionHandler());
            }
        }
    }

    /**
     * Copies the texts of the selected messages, oldest first, one per line.
     */
    public void copySelectedMessages() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messageSelector.selectedItems.size(); i++) {
            String msg = windowChats.get(messageSelector.selectedItems.keyAt(i)).msg;
            if (msg == null || msg.length() == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(msg);
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text.toString()));
        Toast.makeText(this, "Text copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the selected messages from the local store and the list, the last one first so the
     * positions still to go stay valid.
     */
    public void deleteSelectedMessages() {
        SQLiteDatabase database = UiHelper.getDatabaseHelper(this).getWritableDatabase();
        // Example: with 2 and 5 selected, row 5 goes first, so position 2 still points at the
        // right chat.
        for (int i = messageSelector.selectedItems.size() - 1; i >= 0; i--) {
            int position = messageSelector.selectedItems.keyAt(i);
            database.delete("chat_data", "rowid=?", new String[]{String.valueOf(windowChats.get(position).chatRow)});
            windowChats.remove(position);
        }
        ChatListFragment.notifyChatUpdated(this);
    }

    public class MessageSelectionListener implements ActionModeSelector.SelectionListener {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_copy) {
                copySelectedMessages();
            } else if (item.getItemId() == R.id.action_delete) {
                deleteSelectedMessages();
            } else {
                return false;
            }
            // Ending the mode clears the selection and redraws the list.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onSelectionCountChanged(int count) {
            windowAdapter.notifyDataSetChanged();
            // Deselecting the last message ends the mode, once the selector has finished the tap.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageSelector.selectedItems.size() == 0 && messageSelector.actionMode != null) {
                        messageSelector.actionMode.finish();
                    }
                }
            });
        }
    }

    /**
     * Gives each message row, as it is shown, the long press that selects it and the tap that
     * selects or deselects it while selecting. The row's laid-out position is used, which stays
     * valid while the list redraws the selection.
     */
    public class MessageSelectionAttacher implements RecyclerView.OnChildAttachStateChangeListener {

        @Override
        public void onChildViewAttachedToWindow(View view) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = recyclerView.getChildLayoutPosition(v);
                    if (position != RecyclerView.NO_POSITION) {
                        messageSelector.toggleSelection(position, v);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = recyclerView.getChildLayoutPosition(v);
                    if (position != RecyclerView.NO_POSITION) {
                        messageSelector.handleClickInSelectionMode(position, v);
                    }
                }
            });
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    }

    /**
     * A sent medium's row keeps this chat's id, which the upload replaced with the sender's for
     * the message; the upload also put the local paths back.
     */
    public class MediaSentListener implements GroupChatListener {

        @Override
        public void onGroupChatLoaded(GroupChatData data) {
            data.userid = userId;
        }

        @Override
        public void onGroupChatUpdated(GroupChatData data) {
        }
    }

    /**
     * A message swiped to the right springs back and becomes the reply; info rows don't move.
     */
    public class ReplySwipeCallback extends ItemTouchHelper.SimpleCallback {

        public ReplySwipeCallback() {
            // No drag directions are allowed, only a swipe to the right.
            super(0, ItemTouchHelper.RIGHT);
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || windowChats.get(position).type >= 20) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // Redrawing the row brings it back into place. Without this it would stay swiped off.
            windowAdapter.notifyItemChanged(position);
            replyTo(windowChats.get(position));
        }
    }

    /**
     * Runs the attachment popup's choices: 1 gallery, 3 audio, 5 camera, 7 GIF.
     */
    public class AttachmentActionHandler implements AttachmentTypePopup.AttachmentActionListener {

        public void openGallery(int action) {
            switch (action) {
                case REQUEST_GALLERY:
                case REQUEST_GIF: {
                    // The gallery broadcasts what is picked in a folder and returns what is
                    // picked with the system picker.
                    Intent intent = new Intent(ChatWindow.this, GalleryActivity.class);
                    intent.putExtra("forChat", 1);
                    intent.putExtra("userid", userId);
                    // The gallery gets 5 for GIF and 0 otherwise. The request code is the action,
                    // so onActivityResult sends both through sendPickedUri.
                    intent.putExtra("mediaType", action == REQUEST_GIF ? 5 : 0);
                    startActivityForResult(intent, action);
                    break;
                }
                case REQUEST_AUDIO: {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        startActivityForResult(intent, REQUEST_AUDIO);
                    } catch (android.content.ActivityNotFoundException e) {
                        // Without an app that can pick audio, the user sees a message instead of a
                        // crash.
                        Toast.makeText(ChatWindow.this, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case REQUEST_CAMERA: {
                    try {
                        File photo = FeedMedia.createImageFile(ChatWindow.this);
                        // The authority must match the FileProvider declared in the manifest
                        // exactly, including case.
                        cameraUri = FileProvider.getUriForFile(ChatWindow.this, "com.welvivia.findMyLove.fileprovider", photo);
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        // The camera app needs write access to the file behind cameraUri to save
                        // the photo there.
                        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(camera, REQUEST_CAMERA);
                    } catch (IOException | android.content.ActivityNotFoundException e) {
                        Toast.makeText(ChatWindow.this, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
}
