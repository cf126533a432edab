/*
 * Marks an audio download view as available on the device once the group chat listener reports the
 * chat as loaded. Update events change nothing here.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundDownloadAudioView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.callback.GroupChatListener;

public class AudioDownloadListener implements GroupChatListener {

    public final AroundDownloadAudioView downloadView;

    public AudioDownloadListener(AroundDownloadAudioView downloadView) {

        this.downloadView = downloadView;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData chatData) {

        // Only the loaded event matters; the chat data passed in is not read.
        downloadView.setLocallyAvailable(true);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData chatData) {

    }
}
