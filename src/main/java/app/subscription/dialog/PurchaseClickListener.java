package app.subscription.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import app.billing.BillingManager;
import app.billing.SkuDetailsBuyListener;

import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;

import e.a.a.a.c_2;
import e.a.a.a.j_2;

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
        // The checked radio button's tag carries the SKU id, so every plan button needs a String
        // tag; with nothing checked the lookup finds no view.
        final String skuId = (String) rootView.findViewById(planRadioGroup.getCheckedRadioButtonId()).getTag();
        final BillingManager billingManager = BillingManager.getInstance();
        final WeakReference<Activity> activityRef = holder.activityRef;
        final boolean isPlusSku = billingManager.plusSkus.containsKey(skuId);
        boolean purchaseStarted = false;
        // Plus SKUs are refused for existing Plus members before any billing call is made.
        if (isPlusSku && billingManager.isPlusMember())
        {
            Toast.makeText(billingManager.context, "You are already a Plus member.", Toast.LENGTH_SHORT).show();
        }
        else if (!billingManager.billingClient.a())
        {
            // billing client not ready: reconnect and tell the user
            billingManager.billingClient.c(billingManager.connectionListener);
            Toast.makeText(activityRef.get(),
                    "Could not complete purchase. Make sure you are connected and using the latest version of the app.",
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            final ArrayList<String> skus = new ArrayList<>();
            skus.add(skuId);
            // Query parameters take a copy holding exactly the one selected SKU.
            final ArrayList<String> skuList = new ArrayList<>(skus);
            final c_2 billingClient = billingManager.billingClient;
            final j_2 params = new j_2();
            params.a = "inapp";
            params.b = skuList;
            // The actual purchase flow starts in the listener after SKU details arrive, using the
            // weak activity reference.
            billingClient.b(params, new SkuDetailsBuyListener(billingManager, skuId, activityRef));
            purchaseStarted = true;
        }
        // The dialog stays open on refusal or connection failure so the user can retry or pick
        // another plan.
        if (purchaseStarted)
        {
            holder.dialog.dismiss();
        }
    }
}
