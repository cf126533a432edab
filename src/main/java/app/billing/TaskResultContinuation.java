package app.billing;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Chains an upload to the lookup of its download URL, so a single task yields the URL.
 */
public final class TaskResultContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    public final StorageReference dataSource;

    public TaskResultContinuation(final StorageReference dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if(task.isSuccessful()){
            // run the lookup for the reference on the scheduler's executor and hand back its pending task
            return dataSource.getDownloadUrl();
        }
        // Rethrowing makes the continued task fail with the upload's own exception, so listeners
        // on that task see it.
        throw task.getException();
    }
}
