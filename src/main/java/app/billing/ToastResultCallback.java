/*
 * Reacts to object results: onObject passes an empty text to the listener, if one is set, and
 * onObjectUpdated shows a short "Success" toast; both then dismiss the progress indicator through
 * UiHelper.
 */
package app.billing;

import android.content.Context;
import android.widget.Toast;

import app.callback.ObjectListener;
import app.callback.TextActionListener;

public final class ToastResultCallback implements ObjectListener {
    public final Context context;
    public final TextActionListener listener;
    public ToastResultCallback(Context context, TextActionListener listener) {
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void onObject(Object data) {
        if (listener != null) {
            listener.onTextAction("");
        }
        UiHelper.dismissProgress();

    }

    @Override
    public void onObjectUpdated(Object updatedData) {
        Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
        UiHelper.dismissProgress();
    }
}
