/*
 * When the group chat listener reports the chat as loaded, it switches the GIF download view to
 * its locally available state. An update event leaves the view as it is.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.AroundDownloadGifView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

import app.callback.GroupChatListener;

public class GifDownloadListener implements GroupChatListener {

    public final AroundDownloadGifView downloadView;

    public GifDownloadListener(AroundDownloadGifView downloadView) {

        this.downloadView = downloadView;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData chatData) {

        // The event alone is the signal; nothing from chatData is used.
        downloadView.setLocallyAvailable(true);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData chatData) {

    }
}
