package app.chat.send;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.GroupChatListener;
import app.dashboard.ChatListFragment;

import com.welvivia.findmylove.DataTypes.GroupChatData;

/**
 * Finishes a media send once the database write succeeds: status times, local preview paths, sound
 * and the open window's seen state.
 */
public class ChatMediaCallback implements GroupChatListener {
    public final MediaUploadCallback outer;
    public final int recipientType;
    public final String oldUserId;
    public final String liteLocal;
    public final long chatRow;

    public ChatMediaCallback(MediaUploadCallback outer, int recipientType, String oldUserId, String liteLocal, long chatRow) {
        this.outer = outer;
        this.recipientType = recipientType;
        this.oldUserId = oldUserId;
        this.liteLocal = liteLocal;
        this.chatRow = chatRow;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData data) {
        // Uses the sl field, not chatRow, as the key for the local seen update.
        UiHelper.updateChatSeen(this.outer.context, this.outer.chatData.sl, 1);
        if(recipientType == 15 || recipientType == 16){
            ChatHelper.getChatGroup()
                    .child(this.oldUserId)
                    .child("chat_status")
                    .child(UserHelper.getFirebaseUser().getUid())
                    .child("last_rece_time")
                    .setValue(this.outer.chatData.timestamp);

            ChatHelper.getChatGroup()
                    .child(this.oldUserId)
                    .child("chat_status")
                    .child(UserHelper.getFirebaseUser().getUid())
                    .child("last_seen_time")
                    .setValue(this.outer.chatData.timestamp);
        }
        if (this.outer.callback != null) {
            // The caller gets local paths instead of remote URLs, so the preview shows the files
            // already on the device.
            this.outer.chatData.temp_url = this.liteLocal;
            this.outer.chatData.final_url = this.outer.localPath;
            this.outer.callback.onGroupChatLoaded(this.outer.chatData);
            // The chat list is only refreshed when a caller callback exists.
            ChatListFragment.notifyChatUpdated(this.outer.context);
        }
        ChatHelper.playSentSound();
        ChatHelper.updateChatStatus(0, this.chatRow, this.oldUserId, 1);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData data) {
    }
}
