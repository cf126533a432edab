// Stand-in for SimpleCropView's Callback (com.isseiaoki.simplecropview.callback): the error half of every callback.
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
