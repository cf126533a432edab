/*
 * Finishes a media message send after its Firebase write has succeeded: ChatSendResultListener
 * calls onGroupChatLoaded with null, and this class reads everything it needs from the
 * MediaUploadCallback that built it. It marks the local row seen and records receive and seen
 * times for group chats. It then hands the message back to the caller and refreshes the open chat
 * window.
 */
package app.chat.send;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.GroupChatListener;
import app.dashboard.ChatListFragment;

import com.welvivia.findmylove.DataTypes.GroupChatData;

public class ChatMediaCallback implements GroupChatListener {
    public final MediaUploadCallback uploadCallback;
    public final int recipientType;
    public final String recipientId;
    public final String liteLocal;
    public final long chatRow;

    public ChatMediaCallback(MediaUploadCallback uploadCallback, int recipientType, String recipientId, String liteLocal, long chatRow) {
        this.uploadCallback = uploadCallback;
        this.recipientType = recipientType;
        this.recipientId = recipientId;
        this.liteLocal = liteLocal;
        this.chatRow = chatRow;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData data) {
        UiHelper.updateChatSeen(this.uploadCallback.context, this.uploadCallback.chatData.sl, 1);
        // Group types 15 and 16 get both times set to the message timestamp, under the recipient's
        // chat_status entry for the signed-in user.
        if(recipientType == 15 || recipientType == 16){
            ChatHelper.getChatGroup()
                    .child(this.recipientId)
                    .child("chat_status")
                    .child(UserHelper.getFirebaseUser().getUid())
                    .child("last_rece_time")
                    .setValue(this.uploadCallback.chatData.timestamp);

            ChatHelper.getChatGroup()
                    .child(this.recipientId)
                    .child("chat_status")
                    .child(UserHelper.getFirebaseUser().getUid())
                    .child("last_seen_time")
                    .setValue(this.uploadCallback.chatData.timestamp);
        }
        if (this.uploadCallback.callback != null) {
            // Only reached when the caller passed a callback: the shared chatData's URLs are
            // swapped to the local lite file and the local path before it is passed on.
            this.uploadCallback.chatData.temp_url = this.liteLocal;
            this.uploadCallback.chatData.final_url = this.uploadCallback.localPath;
            this.uploadCallback.callback.onGroupChatLoaded(this.uploadCallback.chatData);
            ChatListFragment.notifyChatUpdated(this.uploadCallback.context);
        }
        ChatHelper.playSentSound();
        ChatHelper.updateChatStatus(0, this.chatRow, this.recipientId, 1);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData data) {
    }
}
