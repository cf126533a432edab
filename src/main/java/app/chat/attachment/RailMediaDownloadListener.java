/*
 * Marks one media rail item's view as locally available when the load callback fires; it keeps
 * only the view holder, and update callbacks do nothing.
 */
package app.chat.attachment;

import app.callback.GroupChatListener;
import com.welvivia.findmylove.CustomViews.AroundUserMediaRailView;
import com.welvivia.findmylove.DataTypes.GroupChatData;

public class RailMediaDownloadListener implements GroupChatListener{
    public final AroundUserMediaRailView.MediaRailAdapter.ViewHolder holder;

    public RailMediaDownloadListener(AroundUserMediaRailView.MediaRailAdapter rail, AroundUserMediaRailView.MediaRailAdapter.ViewHolder viewHolder) {
        holder = viewHolder;
    }

    @Override
    public void onGroupChatLoaded(GroupChatData data) {
        holder.mediaView.setLocallyAvailable(true);
    }

    @Override
    public void onGroupChatUpdated(GroupChatData data) {

    }
}
