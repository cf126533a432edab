package app.chat.attachment;

import android.view.View;

import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import com.google.firebase.storage.StorageReference;

/**
 * Starts loading media on tap. Passing null means no existing download is handed over.
 */
public class ThumblineClickListener implements View.OnClickListener {

    public final AroundChatAudioThumbline thumbline;
    public final String messageId;
    public final StorageReference messageData;
    public final GroupChatData chatData;
    /**
     * Stored but not read in onClick.
     */
    public final long timestamp;

    public ThumblineClickListener(AroundChatAudioThumbline thumbline, String messageId, StorageReference messageData, GroupChatData chatData, long timestamp) {

        this.thumbline = thumbline;
        this.messageId = messageId;
        this.messageData = messageData;
        this.chatData = chatData;
        this.timestamp = timestamp;
    }

    @Override
    public void onClick(View v) {

        thumbline.loadMedia(messageId, messageData, chatData, null);
    }
}
