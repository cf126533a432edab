package com.welvivia.findmylove;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's media store for tests (Robolectric has none): the files table that the gallery,
 * the recent-photos rail and the uploads read through content://media/external/file, backed by an
 * in-memory SQLite table, and the files themselves.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Shared by every static and provider method here; install() replaces it, so each call starts
     * from an empty table.
     */
    static SQLiteDatabase db;

    /** Registers the store and returns it empty. */
    public static void install() {
        // A null path makes an in-memory database, so nothing survives from one install to the
        // next.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, date_modified INTEGER,"
                + " media_type INTEGER, mime_type TEXT, title TEXT, bucket_display_name TEXT, _display_name TEXT, _size INTEGER)");
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    /** A picture or video on the device, as the camera would leave it, modified at the given second; returns its content uri. */
    public static Uri add(File dir, String name, byte[] bytes, int mediaType, String mime, String bucket, long modified) throws IOException {
        File file = new File(dir, name);
        // Creates missing folders first, since Files.write fails if the parent directory does not
        // exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // Both dates get the same second, so sorting by either column gives the same order.
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("media_type", mediaType);
        values.put("mime_type", mime);
        values.put("title", name);
        values.put("bucket_display_name", bucket);
        values.put("_display_name", name);
        values.put("_size", bytes.length);
        // The new row id becomes the uri's last segment; insert returns -1 if the row could not be
        // stored.
        long id = db.insert("files", null, values);
        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        // the file's content, as the provider streams it
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                // A new stream for each run of the supplier, so every open reads from the first
                // byte; the checked exception is wrapped because the supplier cannot throw it.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return uri;
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // only the files table is kept; thumbnails and the rest are empty
        if (!uri.getPathSegments().contains("file")) {
            // Keeps the caller's columns so reads by column name still work on the empty result.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        // A numeric last segment names one row and overrides any selection and args, e.g.
        // .../external/file/3 becomes "_id=3".
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=" + uri.getLastPathSegment();
            args = null;
        }
        // An empty selection is passed as null, which returns every row.
        return db.query("files", projection, selection == null || selection.isEmpty() ? null : selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        // An unknown or non-numeric id finds no row and yields a null type.
        Cursor c = db.query("files", new String[]{"mime_type"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.query("files", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            // With no row the lookup fails as a provider would for an unknown uri.
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // Always opened read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    /**
     * Writes are ignored, so rows come only from add().
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
