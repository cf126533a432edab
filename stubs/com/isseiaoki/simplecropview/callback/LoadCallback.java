// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
