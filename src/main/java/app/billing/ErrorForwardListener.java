/*
 * Reports a failed task by passing the exception's toString text to the optional callback's
 * onTextAction, then always dismisses the progress indicator.
 */
package app.billing;

import app.callback.TextActionListener;

import com.google.android.gms.tasks.OnFailureListener;

public final class ErrorForwardListener implements OnFailureListener {
    public final TextActionListener callback;
    public ErrorForwardListener(final TextActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        if(callback!=null){
            callback.onTextAction(e.toString());
        }
        UiHelper.dismissProgress();
    }
}
