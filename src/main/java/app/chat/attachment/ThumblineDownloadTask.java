package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.billing.FeedMedia;
import com.google.firebase.storage.StorageReference;

/**
 * Resumes showing a transfer only if one is already registered for this message.
 */
public class ThumblineDownloadTask implements Runnable {

    public final AroundChatAudioThumbline thumbline;
    public final String messageId;
    public final StorageReference messageData;
    public final GroupChatData chatData;
    public final long timestamp;

    public ThumblineDownloadTask(AroundChatAudioThumbline thumbline, String messageId, StorageReference messageData, GroupChatData chatData, long timestamp) {

        this.thumbline = thumbline;
        this.messageId = messageId;
        this.messageData = messageData;
        this.chatData = chatData;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {

        // A null result means no transfer is known for this message, so nothing is loaded.
        DownloadUploadData download = FeedMedia.findUpload(messageId);

        if(download != null) {

            thumbline.loadMedia(messageId, messageData, chatData, download);
        }
    }
}
