// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage): a path in the bucket
// folder; puts, downloads and download URLs work on the file stored at that path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        if (sb.length() == path.length()) throw new IllegalArgumentException("childName cannot be null or empty");
        return new StorageReference(storage, sb.toString());
    }

    public String getName() { return path.substring(path.lastIndexOf('/') + 1); }

    public UploadTask putFile(Uri uri) { return start(new UploadTask(this, uri, null)); }

    public UploadTask putBytes(byte[] bytes) { return start(new UploadTask(this, null, bytes)); }

    public FileDownloadTask getFile(Uri destinationUri) { return start(new FileDownloadTask(this, destinationUri)); }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        // The URL carries no alt or token query part, unlike a Firebase download URL;
        // getReferenceFromUrl of this stub's FirebaseStorage reads only the path back.
        if (file.isFile()) return Tasks.forResult(Uri.parse(FirebaseStorage.BASE_URL + Uri.encode(path, "/")));
        return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                "Object does not exist at location.", null));
    }

    File file() { return new File(storage.root(), path); }

    private static <T extends StorageTask<?>> T start(T task) {
        task.start();
        return task;
    }
}
