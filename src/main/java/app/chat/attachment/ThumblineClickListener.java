/*
 * On a tap, asks the audio thumbline to load the message media from its upload URL and storage
 * reference.
 */
package app.chat.attachment;

import android.view.View;

import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import com.google.firebase.storage.StorageReference;

public class ThumblineClickListener implements View.OnClickListener {

    public final AroundChatAudioThumbline thumbline;
    public final String uploadUrl;
    public final StorageReference messageRef;
    public final GroupChatData chatData;
    public final long mediaId;

    public ThumblineClickListener(AroundChatAudioThumbline thumbline, String uploadUrl, StorageReference messageRef, GroupChatData chatData, long mediaId) {

        this.thumbline = thumbline;
        this.uploadUrl = uploadUrl;
        this.messageRef = messageRef;
        this.chatData = chatData;
        this.mediaId = mediaId;
    }

    @Override
    public void onClick(View v) {

        // The null last argument means no existing download record is supplied.
        // ThumblineDownloadTask, by contrast, passes a record it has found.
        thumbline.loadMedia(uploadUrl, messageRef, chatData, null);
    }
}
