/*
 * Loads chat media for one folder into the folder screen. onCreateLoader builds a
 * MediaCursorLoader for the bucket, and onLoadFinished rebuilds the activity's mediaItems from the
 * cursor rows and then tells the adapter to redraw.
 */
package app.callbacks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.GallerySubDirectoryActivity;

public class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    public final GallerySubDirectoryActivity activity;
    public final String bucket;
    public final Context context;

    public MediaLoaderCallbacks(GallerySubDirectoryActivity activity, String bucket, Context context) {
        this.activity = activity;
        this.bucket = bucket;
        this.context = context;
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        // Clearing first makes each delivery a full replacement, so a repeated load does not
        // append duplicates.
        this.activity.mediaItems.clear();
        // A cursor handed over again (after a rotation) is read from its first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column,
            // so both columns must be in the loader's result.
            String localUri = cursor.getString(cursor.getColumnIndexOrThrow("media_local_uri"));
            int chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chat_type"));
            // A row is kept only if its uri is not the text "null" and its chat_type is one of
            // activity.mediaTypes; a row with any other type is skipped.
            if (!localUri.equals("null") && this.activity.mediaTypes.contains(chatType)) {
                MediaData mediaData = new MediaData();
                mediaData.uri = localUri;
                mediaData.type = chatType;
                this.activity.mediaItems.add(mediaData);
            }
        }
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new GallerySubDirectoryActivity.MediaCursorLoader(this.context, this.bucket, Uri.parse("chat_data"), null, null, null, null);
    }
}
