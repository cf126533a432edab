/*
 * Handles a tap on one thumbnail in a folder, in the first of three modes that applies. While
 * multi-selection is active it toggles the item. For a pick action it returns the item's uri and
 * closes. Otherwise it marks the item as chosen and reports the selection.
 * GalleryItemLongClickListener sets selectionActive, so a long press switches later taps to the
 * first mode.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.GallerySubDirectoryActivity;

public class GalleryItemClickListener implements View.OnClickListener {
    public final GallerySubDirectoryActivity.SubDirectoryAdapter adapter;
    public final GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder holder;
    public final int position;

    public GalleryItemClickListener(GallerySubDirectoryActivity.SubDirectoryAdapter subDirectoryAdapter, GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder subDirectoryHolder, int position) {
        this.adapter = subDirectoryAdapter;
        this.holder = subDirectoryHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        GallerySubDirectoryActivity.SubDirectoryAdapter subDirectoryAdapter = this.adapter;
        if (subDirectoryAdapter.selectionActive) {
            subDirectoryAdapter.toggleSelection(this.holder.thumbnailFrame, this.position);
        } else if ("android.intent.action.PICK".equals(subDirectoryAdapter.action)) {
            Intent intent = new Intent();
            intent.setAction(this.adapter.action);
            intent.setData(Uri.parse(this.adapter.mediaList.get(this.position).uri));
            // The picked item's uri goes back as the result data.
            ((Activity) this.adapter.context).setResult(Activity.RESULT_OK, intent);
            ((Activity) this.adapter.context).finish();
        } else {
            this.holder.thumbnailFrame.setChecked(true);
            this.holder.thumbnailFrame.setCheckBoxVisible(false);
            // The contains check keeps selectedItems free of duplicates when the same thumbnail is
            // tapped again; it compares MediaData entries by equals.
            if (!this.adapter.selectedItems.contains(this.adapter.mediaList.get(this.position))) {
                this.adapter.selectedItems.add(this.adapter.mediaList.get(this.position));
            }
            RecentPhotoViewRail.MediaSelectionListener mediaSelectionListener = this.adapter.selectionListener;
            // The listener first gets the whole selection and then the single tapped item. With no
            // listener, the item is only marked and stored.
            if (mediaSelectionListener != null) {
                mediaSelectionListener.onSelectionChanged(this.adapter.selectedItems);
                this.adapter.selectionListener.onMediaSelected(this.adapter.mediaList.get(this.position));
            }
        }
    }
}
