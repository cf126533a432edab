/*
 * Continues a media send after FeedMedia reports back. onCode and onTriple are first passed to the
 * wrapped listener; then onTriple stores the returned URLs in the local media_info row and writes
 * the message to Firebase. It changes the shared chatData in place, turning it into a message from
 * the signed-in user that carries the new URLs. The recipient's type picks the chat_data or
 * chat_group branch. When the write completes, ChatSendResultListener runs, and it calls the
 * ChatMediaCallback built here.
 */
package app.chat.send;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.GroupChatListener;
import app.callback.ResultListener;

import com.welvivia.findmylove.DataTypes.ChatData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserContactData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import com.google.firebase.database.DatabaseReference;

public final class MediaUploadCallback implements ResultListener {
    public final ResultListener listener;
    public final Context context;
    public final GroupChatData chatData;
    public final String localPath;
    public final UserWholeData userData;
    public final GroupChatListener callback;

    public MediaUploadCallback(ResultListener listener, Context context, GroupChatData chatData, String localPath, UserWholeData userData, GroupChatListener callback) {
        this.listener = listener;
        this.context = context;
        this.chatData = chatData;
        this.localPath = localPath;
        this.userData = userData;
        this.callback = callback;
    }

    @Override
    public void onCode(int code) {
        if (listener != null) {
            listener.onCode(code);
        }
    }

    @Override
    public void onTriple(String finalUrl, String tempUrl, String liteLocal) {
        int recipientType;
        if (listener != null) {
            listener.onTriple(finalUrl, tempUrl, liteLocal);
        }
        long media_id = this.chatData.media_id;
        SQLiteDatabase writableDatabase = UiHelper.getDatabaseHelper(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Only non-null values are put, so a missing URL leaves the value already stored in that
        // column as it was.
        if (finalUrl != null) {
            contentValues.put("media_global_uri", finalUrl);
        }
        if (localPath != null) {
            contentValues.put("media_local_uri", localPath);
        }
        if (tempUrl != null) {
            contentValues.put("media_lite_global", tempUrl);
        }
        if (liteLocal != null) {
            contentValues.put("media_lite_local", liteLocal);
        }
        // The row id is passed as text, e.g. media_id 42 becomes "42".
        writableDatabase.update("media_info", contentValues, " rowid =? ", new String[]{"" + media_id});
        // ChatMediaCallback below gets this value, so its group status writes and its window
        // update are aimed at the recipient.
        String recipientId = this.chatData.userid;
        this.chatData.userid = UserHelper.getFirebaseUser().getUid();
        this.chatData.final_url = finalUrl;
        this.chatData.temp_url = tempUrl;
        long chatRow = this.chatData.chatRow;
        UserContactData recipient = this.userData;
        // The recipient is the id saved above, before it became the sender's.
        if (recipient == null) {
            recipient = UserHelper.loadUser(context, recipientId);
        }
        if (recipient == null) {
            // Without a passed-in or stored recipient, the user is loaded by the id just set to
            // the sender's, so the target becomes the sender.
            recipient = UserHelper.loadUser(context, this.chatData.userid);
        }
        // recipient has to be non-null at this point; if both lookups fail, this read throws.
        recipientType = recipient.type;
        String user_id = recipient.user_id;
        ChatData chatData = new ChatData(this.chatData);
        GroupChatListener groupChatListener = new ChatMediaCallback(this, recipientType, recipientId, liteLocal, chatRow);
        DatabaseReference reference;
        // Types 15 and 16 are stored under chat_group
        if (recipientType != 15 && recipientType != 16) {
            // push() makes a fresh child key, so each send creates a new message entry instead of
            // replacing one.
            reference = ChatHelper.getChatData().child(user_id).push();
        } else {
            // Group messages go under the group's chats child, also with a fresh push key.
            reference = ChatHelper.getChatGroup().child(user_id).child("chats").push();
        }
        // Only a successful write leads on to the ChatMediaCallback; a failed one ends without any
        // callback.
        reference.setValue(chatData).addOnCompleteListener(new ChatSendResultListener(user_id, groupChatListener));
    }
}
