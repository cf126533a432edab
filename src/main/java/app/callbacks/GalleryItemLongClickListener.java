/*
 * Starts multi-selection on a long press and makes the pressed thumbnail its first selected item.
 */
package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.GallerySubDirectoryActivity;

public class GalleryItemLongClickListener implements View.OnLongClickListener {
    public final GallerySubDirectoryActivity.SubDirectoryAdapter adapter;
    public final GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder holder;
    public final int position;

    public GalleryItemLongClickListener(GallerySubDirectoryActivity.SubDirectoryAdapter subDirectoryAdapter, GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder subDirectoryHolder, int position) {
        this.adapter = subDirectoryAdapter;
        this.holder = subDirectoryHolder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        GallerySubDirectoryActivity.SubDirectoryAdapter subDirectoryAdapter = this.adapter;
        // Returning false leaves the long press unconsumed. This happens when selection is not
        // allowed or is already running, so during selection a long press changes nothing here.
        if (!subDirectoryAdapter.allowSelection || subDirectoryAdapter.selectionActive) {
            return false;
        }
        // The flag is set before the toggle; from then on GalleryItemClickListener toggles items
        // on plain taps instead of picking them.
        subDirectoryAdapter.selectionActive = true;
        subDirectoryAdapter.toggleSelection(this.holder.thumbnailFrame, this.position);
        return true;
    }
}
