package app.billing;

import android.net.Uri;

import app.callback.TextActionListener;

import e.f.b.b.n.d_2;
import e.f.b.b.n.h_2;

public final class UriCompleteListener implements d_2<Uri> {
    public final TextActionListener callback;

    public UriCompleteListener(final TextActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void a(final h_2<Uri> task) {
        if(task.p()){
            Uri downloadUrl = task.l();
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
