package app.chat.attachment;

import android.view.View;

import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.DataTypes.MediaData;

/**
 * Selects a recent photo when tapped. A tap only adds to the selection and never removes from it.
 */
public class RecentPhotoClickListener implements View.OnClickListener {

    public final RecentPhotoViewRail.RecentPhotoAdapter photoHolder;
    public final RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder checkHolder;
    public final MediaData media;

    public RecentPhotoClickListener(RecentPhotoViewRail.RecentPhotoAdapter photoHolder, RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder checkHolder, MediaData media) {

        this.photoHolder = photoHolder;
        this.checkHolder = checkHolder;
        this.media = media;
    }

    @Override
    public void onClick(View v) {

        checkHolder.wholeView.setChecked(true);
        // Prevents the same media from appearing twice in the selection.
        if(!photoHolder.selectedItems.contains(media)) {

            photoHolder.selectedItems.add(media);
        }

        if(photoHolder.listener != null) {

            // The full selection is reported before the single item.
            photoHolder.listener.onSelectionChanged(photoHolder.selectedItems);
            photoHolder.listener.onMediaSelected(media);
        }

    }
}
