/*
 * Shared static state and helpers for sending chat messages: cached Firebase references to the
 * chat_data and chat_group branches, the sent-message sound, and updates to the list shown by the
 * open ChatWindow. uploadChatMedia starts a media send by handing the file to FeedMedia with a
 * MediaUploadCallback. That callback then writes the message, and its completion runs through
 * ChatSendResultListener and ChatMediaCallback. playSentSound stays silent while sentSound is
 * null.
 */
package app.chat.send;

import android.content.Context;
import android.media.MediaPlayer;

import app.billing.FeedMedia;
import app.billing.PrefsHelper;
import app.callback.GroupChatListener;
import app.callback.ResultListener;

import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;

public class ChatHelper {
    /**
     * Created on first use by getChatData and then reused; go through the getter, because the
     * field starts out null.
     */
    public static DatabaseReference chatDataRoot;
    public static DatabaseReference chatGroupRoot;
    public static StorageReference storageRef;
    public static Context appContext;
    public static MediaPlayer sentSound;

    public static DatabaseReference getChatData() {
        if (ChatHelper.chatDataRoot == null) {
            ChatHelper.chatDataRoot = FirebaseDatabase.getInstance().getReference().child("chat_data");
        }
        return ChatHelper.chatDataRoot;
    }

    public static DatabaseReference getChatGroup() {
        if (ChatHelper.chatGroupRoot == null) {
            ChatHelper.chatGroupRoot = FirebaseDatabase.getInstance().getReference().child("chat_group");
        }
        return ChatHelper.chatGroupRoot;
    }


    public static void playSentSound() {
        // The preference defaults to true, so the sound plays until the user turns it off;
        // appContext is read here, so it has to be set before a check can succeed.
        if (ChatHelper.sentSound != null && PrefsHelper.getBoolean2(ChatHelper.appContext, "pref_chat_sent_sound", true)) {
            ChatHelper.sentSound.start();
        }
    }

    // action: 0 updates the seen state of one message, 1 refreshes the whole list, 2 removes one message
    public static void updateChatStatus(int action, long chatRow, String userid, Integer seen) {
        // Nothing happens unless the open chat window belongs to userid, and action codes other
        // than 0, 1 and 2 are ignored.
        Integer chatIndex;
        if (ChatWindow.currentChatUserId != null && ChatWindow.currentChatUserId.equals(userid)) {
            switch (action) {
                case 2: {
                    chatIndex = findChatIndex(ChatWindow.chatList, chatRow);
                    if (chatIndex != null) {
                        // The int cast selects ArrayList.remove(int index); passing the Integer
                        // itself would call remove(Object) and search for an equal element
                        // instead.
                        ChatWindow.chatList.remove((int) chatIndex);
                        ChatWindow.chatAdapter.notifyItemRemoved(chatIndex);
                        break;
                    }
                    break;
                }
                case 1: {
                    ChatWindow.chatAdapter.notifyDataSetChanged();
                    break;
                }
                case 0: {
                    chatIndex = findChatIndex(ChatWindow.chatList, chatRow);
                    if (chatIndex != null) {
                        ChatWindow.chatList.get(chatIndex).msgseen = seen;
                        ChatWindow.chatAdapter.notifyItemChanged(chatIndex);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scans from the end, so the last matching message wins, and returns null when no message has
     * that chatRow; e.g. rows [5, 9, 9] with chatRow 9 give index 2.
     */
    public static Integer findChatIndex(ArrayList<GroupChatData> chatList, long chatRow) {
        for (int i = chatList.size() - 1; i >= 0; --i) {
            if (chatList.get(i).chatRow == chatRow) {
                return i;
            }
        }
        return null;
    }

    public static void uploadChatMedia(Context context, String localPath, GroupChatData chatData, UserWholeData userWholeData, GroupChatListener groupChatListener, ResultListener resultListener) {
        // A scheduled message, one with chatSchedule above 0, has its schedule replaced by its own
        // timestamp; a value of 0 or less is left alone.
        if (chatData.chatSchedule > 0L) {
            chatData.chatSchedule = chatData.timestamp;
        }
        // The storage reference is the signed-in user's folder, built again when another user
        // signs in.
        if (storageRef == null || !storageRef.getName().equals(FirebaseAuth.getInstance().getUid())) {
            storageRef = FirebaseStorage.getInstance().getReference().child("chat_datas").child(FirebaseAuth.getInstance().getUid());
        }
        FeedMedia.uploadMedia(context, chatData.temp_url, chatData.type, localPath, ChatHelper.storageRef, new MediaUploadCallback(resultListener, context, chatData, localPath, userWholeData, groupChatListener));

    }
}
