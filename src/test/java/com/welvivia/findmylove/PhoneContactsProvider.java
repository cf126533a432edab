/*
 * Serves a fixed list of phone contacts to code that queries the contacts provider in tests. add
 * stores each contact under one shared list and keeps it sorted by name. query replays that list
 * for the phone URI only. Writes are ignored.
 */
package com.welvivia.findmylove;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for tests (Robolectric has no contacts provider): phone rows with account
 * type, display name and number, in name order, as ContactsContract's phone query gives them.
 * Register with Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
 */
public class PhoneContactsProvider extends ContentProvider {
    /**
     * Static, so every provider instance and every test in the same class loader sees the same
     * rows; nothing in this class ever removes one.
     */
    static final List<String[]> rows = new ArrayList<>();

    public static void add(String name, String number) {
        rows.add(new String[]{"com.google", name, number});
        // Re-sorting after every insertion keeps rows in display-name order; String.compareTo is
        // case-sensitive, so uppercase names sort before lowercase.
        rows.sort((a, b) -> a[1].compareTo(b[1]));
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
        // Projection, selection and sort are ignored. Any other URI gets an empty cursor with the
        // same three columns rather than null.
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            for (String[] row : rows) cursor.addRow(row);
        }
        return cursor;
    }

    @Override public String getType(Uri uri) {
        return null;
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
