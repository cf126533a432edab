// Stand-in for com.google.firebase.storage.OnProgressListener (Firebase Storage): transfer progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
