/*
 * Listens for group chat events and, on the loaded event only, flags the image download view as
 * locally available. Updates are received but cause no change.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundDownloadImageView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.callback.GroupChatListener;

public class ImageDownloadListener implements GroupChatListener {

    public final AroundDownloadImageView downloadView;

    public ImageDownloadListener(AroundDownloadImageView downloadView) {

        this.downloadView = downloadView;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData chatData) {

        // The chat data itself is not consulted; arrival of the event is enough.
        downloadView.setLocallyAvailable(true);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData chatData) {

    }
}
