// Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage): copies the reference's
// stored file to a local file:// or content:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Uri destination;

    FileDownloadTask(StorageReference reference, Uri destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot snapshot() { return new TaskSnapshot(); }

    @Override
    InputStream openSource() throws Exception {
        File file = reference.file();
        if (!file.isFile()) {
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
        }
        totalByteCount = file.length();
        return new FileInputStream(file);
    }

    @Override
    OutputStream openTarget() throws Exception {
        if ("file".equals(destination.getScheme())) {
            File file = new File(destination.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            return new FileOutputStream(file);
        }
        OutputStream out = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openOutputStream(destination);
        if (out == null) throw new IOException("Cannot open " + destination);
        return out;
    }

    public class TaskSnapshot extends SnapshotBase {
    }
}
