/*
 * Toggles one thumbnail's selection whatever a text dialog reports. onTextResult and onTextAction
 * both call toggleSelection with the bound frame and position, and both ignore their string
 * argument.
 */
package app.callbacks;

import com.welvivia.findmylove.GallerySubDirectoryActivity;

import app.callback.TextActionListener;

public class SelectItemCallback implements TextActionListener {
    public final GallerySubDirectoryActivity.SubDirectoryAdapter adapter;
    public final GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder holder;
    public final int position;


    public SelectItemCallback(GallerySubDirectoryActivity.SubDirectoryAdapter subDirectoryAdapter, GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder subDirectoryHolder, int position) {
        this.adapter = subDirectoryAdapter;
        this.holder = subDirectoryHolder;
        this.position = position;
    }

    @Override
    public void onTextResult(String uri) {
        this.adapter.toggleSelection(this.holder.thumbnailFrame, this.position);

    }

    @Override
    public void onTextAction(String str) {
        this.adapter.toggleSelection(this.holder.thumbnailFrame, this.position);
    }
}
