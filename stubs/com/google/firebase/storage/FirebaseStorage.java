// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): the bucket is the folder
// <filesDir>/storage-stand-in of the app; download URLs are https://localhost/storage-stand-in/<path>,
// which getReferenceFromUrl takes back (nothing serves them over the network).
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(this, ""); }

    /** Download URLs look like the real service's (https) and map back to the stored path. */
    static final String BASE_URL = "https://localhost/storage-stand-in/";

    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl)) {
            throw new IllegalArgumentException("location must not be null or empty");
        }
        if (!fullUrl.startsWith(BASE_URL) || fullUrl.length() == BASE_URL.length()) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getReference().child(Uri.decode(fullUrl.substring(BASE_URL.length())));
    }

    File root() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage-stand-in");
    }
}
