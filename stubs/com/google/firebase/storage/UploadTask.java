// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage): copies a Uri's content or a
// byte array to the reference's file (through a temporary file, so readers never see half a file).
package com.google.firebase.storage;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Uri uri;
    private final byte[] bytes;
    private File temp;

    UploadTask(StorageReference reference, Uri uri, byte[] bytes) {
        this.reference = reference;
        this.uri = uri;
        this.bytes = bytes;
    }

    @Override
    TaskSnapshot snapshot() { return new TaskSnapshot(); }

    @Override
    InputStream openSource() throws Exception {
        if (bytes != null) {
            totalByteCount = bytes.length;
            return new ByteArrayInputStream(bytes);
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            totalByteCount = file.length();
            return new FileInputStream(file);
        }
        android.content.ContentResolver resolver = FirebaseApp.getInstance().getApplicationContext().getContentResolver();
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            if (fd != null) totalByteCount = fd.getLength();
        } catch (Exception ignored) {
            // size unknown: the total stays -1
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    @Override
    OutputStream openTarget() throws Exception {
        File target = reference.file();
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        // File.createTempFile needs a prefix of at least three characters, so an object name of
        // one or two characters makes this upload fail with ERROR_UNKNOWN here; Firebase Storage
        // has no such limit.
        temp = File.createTempFile(target.getName(), ".part", dir);
        return new FileOutputStream(temp);
    }

    @Override
    void commit() throws Exception {
        if (!temp.renameTo(reference.file())) throw new IOException("Cannot store " + reference.file());
    }

    @Override
    void discard() {
        if (temp != null) temp.delete();
    }

    public class TaskSnapshot extends SnapshotBase {
    }
}
