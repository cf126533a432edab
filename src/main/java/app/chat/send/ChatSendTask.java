/*
 * Success handler for a chat message write, with everything it needs held in final fields. It
 * marks the local row seen, records group receive and seen times, raises the chat count, hands the
 * message to the caller and refreshes the chat list. Unless silent is set, it then plays the sent
 * sound and updates the open chat window.
 */
package app.chat.send;

import android.content.Context;

import app.billing.ChatDataUtils;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.callback.GroupChatListener;
import app.dashboard.ChatListFragment;

import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ChatSendTask implements OnSuccessListener<Void> {
    public final Context appContext;
    public final long chatRow;
    public final GroupChatData chatData;
    public final int recipientType;
    public final UserWholeData userData;
    public final String senderId;
    public final GroupChatListener callback;
    public final boolean silent;

    public ChatSendTask(Context appContext, long chatRow, GroupChatData chatData, int recipientType, UserWholeData userData, String senderId, GroupChatListener callback, boolean silent) {
        this.appContext = appContext;
        this.chatRow = chatRow;
        this.chatData = chatData;
        this.recipientType = recipientType;
        this.userData = userData;
        this.senderId = senderId;
        this.callback = callback;
        this.silent = silent;
    }

    @Override
    public void onSuccess(Void unused) {
        // A result above 0 from updateChatSeen is read as a row having changed, and only then is
        // the in-memory message also marked seen.
        if (UiHelper.updateChatSeen(this.appContext, this.chatRow, 1) > 0) {
            this.chatData.msgseen = 1;
        }
        // Types 15 and 16 are stored under chat_group
        if(recipientType == 15 || recipientType == 16){
            // For group types the times go under the recipient's chat_status, keyed by senderId.
            ChatHelper.getChatGroup()
                    .child(userData.user_id)
                    .child("chat_status")
                    .child(senderId)
                    .child("last_rece_time")
                    .setValue(this.chatData.timestamp);

            ChatHelper.getChatGroup()
                    .child(userData.user_id)
                    .child("chat_status")
                    .child(senderId)
                    .child("last_seen_time")
                    .setValue(this.chatData.timestamp);
        }
        ChatDataUtils.incrementChatCount(this.appContext, this.userData.user_id, true);
        if (this.callback != null) {
            this.callback.onGroupChatLoaded(this.chatData);
        }
        ChatListFragment.notifyChatUpdated(this.appContext);
        // silent skips only the sound and the open-window update; the callback, the count and the
        // list refresh above still run.
        if (!this.silent) {
            // The same check as ChatHelper.playSentSound, but made against this task's context.
            if (ChatHelper.sentSound != null && PrefsHelper.getBoolean2(this.appContext, "pref_chat_sent_sound", true)) {
                ChatHelper.sentSound.start();
            }
            ChatHelper.updateChatStatus(0, this.chatRow, this.userData.user_id, 1);
        }
    }
}
