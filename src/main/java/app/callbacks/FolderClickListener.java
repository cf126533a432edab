/*
 * Opens one gallery folder. A tap starts GallerySubDirectoryActivity for the folder name at the
 * bound position and passes on the media type, chat flag, action and user id from the gallery
 * activity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.GalleryActivity;
import com.welvivia.findmylove.GallerySubDirectoryActivity;

public class FolderClickListener implements View.OnClickListener {
    public final GalleryActivity.MediaAdapter adapter;
    public final int position;

    public FolderClickListener(GalleryActivity.MediaAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(adapter.activity, GallerySubDirectoryActivity.class);
        intent.putExtra("bucket", adapter.items.get(position).folderName);
        intent.putExtra("mediaType", adapter.activity.mediaType);
        intent.putExtra("forChat", adapter.activity.forChat);
        intent.putExtra("action", adapter.activity.action);
        intent.putExtra("userid", adapter.activity.userId);
        // Request code 2000 is the code the gallery activity's onActivityResult receives when the
        // folder screen finishes.
        adapter.activity.startActivityForResult(intent, 2000);
    }
}
