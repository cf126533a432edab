// Stand-in for com.google.firebase.storage.OnPausedListener (Firebase Storage): a transfer was paused.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
