/*
 * Delivers the outcome of a Uri task to an optional callback. On success the Uri's string form
 * goes to onTextResult; on failure onTextAction is called with an empty string instead. With no
 * callback the outcome is dropped.
 */
package app.billing;

import android.net.Uri;

import app.callback.TextActionListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class UriCompleteListener implements OnCompleteListener<Uri> {
    public final TextActionListener callback;

    public UriCompleteListener(final TextActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(final Task<Uri> task) {
        if(task.isSuccessful()){
            Uri downloadUrl = task.getResult();
            if(callback!=null) {
                callback.onTextResult(downloadUrl.toString());
            }
        } else {
            if(callback!=null) {
                callback.onTextAction("");
            }
        }
    }
}
