/*
 * Starts buying the plan checked in the subscription dialog. onClick reads the product id from the
 * checked plan button's tag and takes one of three paths: a toast if it is a Plus product and a
 * purchase is already active, a reconnect plus a toast if the billing client is not ready, or an
 * asynchronous product-details query whose SkuDetailsBuyListener carries the purchase on. Only the
 * last path closes the dialog.
 */
package app.subscription.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.billing.BillingManager;
import app.billing.SkuDetailsBuyListener;

import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PurchaseClickListener implements View.OnClickListener
{
    public final View rootView;

    public final SubscriptionDialogHolder holder;


    public PurchaseClickListener(SubscriptionDialogHolder holder, View rootView)
    {
        this.holder = holder;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(View v)
    {
        final TextRadioGroup planRadioGroup = holder.planGroup;
        // Each plan button carries its product id as a String tag, looked up under rootView by the
        // checked id.
        final String skuId = (String) rootView.findViewById(planRadioGroup.getCheckedRadioButtonId()).getTag();
        final BillingManager billingManager = BillingManager.getInstance();
        final WeakReference<Activity> activityRef = holder.activityRef;
        // A product counts as Plus when the billing manager holds a price for it; only those are
        // blocked by an existing purchase.
        final boolean isPlusSku = billingManager.skuPrices.containsKey(skuId);
        boolean purchaseStarted = false;
        if (isPlusSku && billingManager.hasActivePurchase())
        {
            Toast.makeText(billingManager.context, "You are already a Plus member.", Toast.LENGTH_SHORT).show();
        }
        else if (!billingManager.billingClient.isReady())
        {
            // billing client not ready: reconnect and tell the user
            billingManager.billingClient.startConnection(billingManager.billingClientStateListener);
            Toast.makeText(activityRef.get(),
                    "Could not complete purchase. Make sure you are connected and using the latest version of the app.",
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            final ArrayList<String> skus = new ArrayList<>();
            skus.add(skuId);
            final ArrayList<String> skuList = new ArrayList<>(skus);
            final BillingClient billingClient = billingManager.billingClient;
            // Queries a one-item list as INAPP products.
            final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsBuyListener(billingManager, skuId, activityRef));
            purchaseStarted = true;
        }
        // Only the query path sets purchaseStarted, so after either toast the dialog stays open
        // for a retry or another plan.
        if (purchaseStarted)
        {
            holder.dialog.dismiss();
        }
    }
}
