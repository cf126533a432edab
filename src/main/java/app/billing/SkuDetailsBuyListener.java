/*
 * Starts a purchase once SKU details arrive. The response list is scanned for the entry whose SKU
 * equals the one given at construction. The owning BillingManager's billing client then launches
 * the billing flow for that entry on the weakly held activity. Nothing happens on a failed
 * response, a null list, or when no entry matches.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsBuyListener implements SkuDetailsResponseListener {
    /**
     * Held weakly so this pending callback does not keep the activity alive; get() can return null
     * once the activity has been collected.
     */
    public final WeakReference<Activity> activityRef;
    public final BillingManager owner;
    public final String sku;

    public SkuDetailsBuyListener(BillingManager billingManager, String str, WeakReference<Activity> weakReference) {
        this.owner = billingManager;
        this.sku = str;
        this.activityRef = weakReference;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        if (result.getResponseCode() != 0 || list == null) {
            return;
        }
        Iterator<SkuDetails> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                SkuDetails next = it.next();
                String skuId = next.getSku();
                next.getPrice();
                // Only the first matching entry launches a flow. The return ends the scan, so a
                // duplicate entry cannot start a second purchase.
                if (this.sku.equals(skuId)) {
                    Activity activity = this.activityRef.get();
                    this.owner.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(next).build());
                    return;
                }
            } else {
                return;
            }
        }
    }
}
