/*
 * Handles a tap on a recent-photo tile. It checks the tile, adds its media to the rail's shared
 * selection list, then tells the rail's listener the full selection and which item was tapped.
 */
package app.chat.attachment;

import android.view.View;

import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.DataTypes.MediaData;

public class RecentPhotoClickListener implements View.OnClickListener {

    public final RecentPhotoViewRail.RecentPhotoAdapter rail;
    public final RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder holder;
    public final MediaData media;

    public RecentPhotoClickListener(RecentPhotoViewRail.RecentPhotoAdapter rail, RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder holder, MediaData media) {

        this.rail = rail;
        this.holder = holder;
        this.media = media;
    }

    @Override
    public void onClick(View v) {

        holder.wholeView.setChecked(true);
        // The contains check keeps the list free of duplicates on repeated taps. The listener is
        // still notified every time.
        if(!rail.selectedItems.contains(media)) {

            rail.selectedItems.add(media);
        }

        // With no listener set, the selection changes silently.
        if(rail.listener != null) {

            rail.listener.onSelectionChanged(rail.selectedItems);
            rail.listener.onMediaSelected(media);
        }

    }
}
