/*
 * A Runnable that looks up an existing download record for the upload URL and, only when one is
 * found, has the audio thumbline load the media using that record.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.billing.FeedMedia;
import com.google.firebase.storage.StorageReference;

public class ThumblineDownloadTask implements Runnable {

    public final AroundChatAudioThumbline thumbline;
    public final String uploadUrl;
    public final StorageReference messageRef;
    public final GroupChatData chatData;
    public final long mediaId;

    public ThumblineDownloadTask(AroundChatAudioThumbline thumbline, String uploadUrl, StorageReference messageRef, GroupChatData chatData, long mediaId) {

        this.thumbline = thumbline;
        this.uploadUrl = uploadUrl;
        this.messageRef = messageRef;
        this.chatData = chatData;
        this.mediaId = mediaId;
    }

    @Override
    public void run() {

        // The lookup is keyed by the upload URL alone. messageRef and chatData are only passed
        // through to loadMedia.
        DownloadUploadData download = FeedMedia.findUpload(uploadUrl);

        // When no record exists, the run ends without touching the thumbline.
        if(download != null) {

            thumbline.loadMedia(uploadUrl, messageRef, chatData, download);
        }
    }
}
