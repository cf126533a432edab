/*
 * Reports an empty string to a text callback each time the dialog it is attached to is dismissed,
 * whatever closed it.
 */
package app.subscription.dialog;

import android.content.DialogInterface;

import app.callback.TextCallback;

public class DismissCallbackListener implements DialogInterface.OnDismissListener
{
    public final TextCallback callback;


    public DismissCallbackListener(SubscriptionDialogHolder holder, TextCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        callback.onTextResult("");
    }
}
