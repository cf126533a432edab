// Stand-in for com.google.firebase.storage.StorageTask (Firebase Storage): a transfer copied on a
// background thread, with progress reported on the main looper; the Task methods delegate to a
// TaskCompletionSource's task and hand this task to completion listeners and continuations.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "storage-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final Task<ResultT> task = source.getTask();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnPausedListener<? super ResultT>> pausedListeners = new CopyOnWriteArrayList<>();
    private volatile boolean canceled;
    volatile long bytesTransferred;
    volatile long totalByteCount = -1;

    StorageTask() {}

    abstract ResultT snapshot();

    abstract InputStream openSource() throws Exception;

    abstract OutputStream openTarget() throws Exception;

    void commit() throws Exception {}

    void discard() {}

    /**
     * Every transfer of every task shares one daemon thread, so transfers run one after another in
     * start order; Firebase runs uploads and downloads on its own thread pools.
     */
    final void start() { WORKER.execute(this::transfer); }

    private void transfer() {
        if (canceled) return;
        Handler main = new Handler(Looper.getMainLooper());
        try {
            try (InputStream in = openSource(); OutputStream out = openTarget()) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; !canceled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    bytesTransferred += n;
                    final ResultT progress = snapshot();
                    main.post(() -> {
                        for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(progress);
                    });
                }
            }
            synchronized (this) {
                if (canceled) {
                    discard();
                } else {
                    commit();
                    source.setResult(snapshot());
                }
            }
        } catch (Exception e) {
            discard();
            source.trySetException(e instanceof StorageException ? e
                    : new StorageException(StorageException.ERROR_UNKNOWN, "The transfer failed.", e));
        }
    }

    public synchronized boolean cancel() {
        if (!source.trySetException(new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.", null))) {
            return false;
        }
        canceled = true;
        return true;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Kept for the callers; nothing in this stand-in pauses a transfer. */
    public StorageTask<ResultT> addOnPausedListener(OnPausedListener<? super ResultT> listener) {
        pausedListeners.add(listener);
        return this;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return canceled; }
    @Override public ResultT getResult() { return task.getResult(); }
    @Override public <X extends Throwable> ResultT getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> l) { task.addOnSuccessListener(l); return this; }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity a, OnSuccessListener<? super ResultT> l) { task.addOnSuccessListener(a, l); return this; }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor e, OnSuccessListener<? super ResultT> l) { task.addOnSuccessListener(e, l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> l) { task.addOnCompleteListener(t -> l.onComplete(this)); return this; }
    @Override
    public StorageTask<ResultT> addOnCompleteListener(Activity a, OnCompleteListener<ResultT> l) { task.addOnCompleteListener(a, t -> l.onComplete(this)); return this; }
    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor e, OnCompleteListener<ResultT> l) { task.addOnCompleteListener(e, t -> l.onComplete(this)); return this; }

    @Override
    public <R> Task<R> continueWith(Continuation<ResultT, R> c) { return task.continueWith(t -> c.then(this)); }
    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> c) { return task.continueWithTask(t -> c.then(this)); }
    @Override
    public <R> Task<R> continueWithTask(Executor e, Continuation<ResultT, Task<R>> c) { return task.continueWithTask(e, t -> c.then(this)); }

    /** The transfer's progress when the snapshot is taken. */
    public class SnapshotBase {
        private final long bytesTransferred = StorageTask.this.bytesTransferred;
        private final long totalByteCount = StorageTask.this.totalByteCount;

        public long getBytesTransferred() { return bytesTransferred; }

        public long getTotalByteCount() { return totalByteCount; }
    }
}
