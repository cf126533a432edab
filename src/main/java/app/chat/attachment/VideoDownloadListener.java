/*
 * Marks a downloadable video view as locally available when its load callback fires; update
 * callbacks do nothing.
 */
package app.chat.attachment;

import app.callback.GroupChatListener;
import com.welvivia.findmylove.CustomViews.AroundDownloadVideoView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

public class VideoDownloadListener implements GroupChatListener{
    public final AroundDownloadVideoView view;

    public VideoDownloadListener(AroundDownloadVideoView videoView) {
        view = videoView;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData data) {
        view.setLocallyAvailable(true);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData data) {

    }
}
