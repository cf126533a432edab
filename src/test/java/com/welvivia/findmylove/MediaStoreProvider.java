package com.welvivia.findmylove;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's media store for tests (Robolectric has none): content://media/external/file rows in
 * an SQLite table with the MediaStore.Files columns the app reads, queried with the app's own
 * projection, selection and order; a row's content is a small picture in the file of its _data
 * column (run with native graphics to decode it).
 * Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
    static SQLiteDatabase db;

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, date_modified INTEGER,"
                + " media_type INTEGER, mime_type TEXT, title TEXT, bucket_display_name TEXT)");
        return true;
    }

    /** A picture or video in a folder of the phone's storage; returns its content uri. */
    public static Uri add(File dir, String bucket, String name, String mime, int mediaType, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // a small picture (also for a video row, which only its type tells apart here)
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(name.hashCode() | 0xFF000000);
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(FileColumns.DATA, file.getPath());
        v.put(FileColumns.DATE_ADDED, modified);
        v.put(FileColumns.DATE_MODIFIED, modified);
        v.put(FileColumns.MEDIA_TYPE, mediaType);
        v.put(FileColumns.MIME_TYPE, mime);
        v.put(FileColumns.TITLE, name);
        v.put(FileColumns.BUCKET_DISPLAY_NAME, bucket);
        return Uri.withAppendedPath(android.provider.MediaStore.Files.getContentUri("external"), String.valueOf(db.insert("files", null, v)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String id = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : null;
        return id == null ? db.query("files", projection, selection, args, null, null, sort)
                : db.query("files", projection, "_id=?", new String[]{id}, null, null, null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.query("files", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override public String getType(Uri uri) {
        Cursor c = db.query("files", new String[]{"mime_type"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
