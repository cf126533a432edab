/*
 * Click listener that closes the dialog kept in a shared SubscriptionDialogHolder; the holder's
 * dialog field must be set before a click arrives.
 */
package app.subscription.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final SubscriptionDialogHolder holder;


    public DismissClickListener(SubscriptionDialogHolder holder)
    {
        this.holder = holder;
    }
    @Override
    public final void onClick(View v)
    {
        holder.dialog.dismiss();
    }
}
