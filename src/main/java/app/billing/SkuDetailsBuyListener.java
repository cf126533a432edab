package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class SkuDetailsBuyListener implements SkuDetailsResponseListener {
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
                if (this.sku.equals(skuId)) {
                    this.owner.billingClient.launchBillingFlow(this.activityRef.get(), BillingFlowParams.newBuilder().setSkuDetails(next).build());
                    return;
                }
            } else {
                return;
            }
        }
    }
}
