/*
 * Cursor loader over the MediaStore files table that returns images and videos, most recently
 * modified first, with six columns each.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class MediaFilesLoader
	extends CursorLoader
{

	/**
	 * The external volume's Files table holds every media type, so the query's selection narrows
	 * it.
	 */
	@SuppressWarnings("deprecation")
	public static Uri contentUri = MediaStore.Files.getContentUri("external");

	public static final String[] projection = {
			MediaStore.Files.FileColumns._ID,
			MediaStore.Files.FileColumns.DATA,
			MediaStore.Files.FileColumns.DATE_ADDED,
			MediaStore.Files.FileColumns.MEDIA_TYPE,
			MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Files.FileColumns.TITLE
	};

	public final Context appContext;

	public MediaFilesLoader(Context context) {
		super(context);
		appContext = context.getApplicationContext();
	}

	@Override
	public Cursor loadInBackground() {
		// Delegates so both entry points run the same query.
		return onLoadInBackground();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Cursor onLoadInBackground() {
		// The selection is plain text with no arguments, e.g. media_type=1 OR media_type=3; the
		// sort column is not in the projection.
		return appContext.getContentResolver().query(
				contentUri,
				projection,
				MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
						+ " OR "
						+ MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
				null,
				MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

}
