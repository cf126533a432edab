/*
 * Connects to Google Play Billing, records purchased SKUs as preference flags and answers whether
 * any of three plus subscriptions is owned. startConnection must run first: it builds the client
 * with this object as the purchase listener. On a successful setup it queries SKU prices through
 * SkuPriceUpdater, and queries purchase history through PurchaseHistoryHandler when the stored
 * sync time is at least a day old. onPurchasesUpdated writes a PREF_SKU_ flag per purchased SKU
 * and acknowledges it. hasActivePurchase reads the client's purchases and falls back to those
 * flags when no list comes back.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set by the constructor, so the most recently built BillingManager is the one getInstance
     * returns.
     */
    public static BillingManager instance;
    public BillingClient.Builder billingClientBuilder;
    public BillingClient billingClient;
    public BillingClientStateListener billingClientStateListener;
    public Context context;
    public ArrayList<String> subscriptionSkus = new ArrayList<>(Arrays.asList(
            "fml_plus_subscription_1_month",
            "fml_plus_subscription_3_month",
            "fml_plus_subscription_6_month"
    ));
    /**
     * Its keys are the SKUs hasActivePurchase accepts; the values start empty.
     */
    public HashMap<String,String> skuPrices = new HashMap<String, String>(){{
        put("fml_plus_subscription_1_month","");
        put("fml_plus_subscription_3_month","");
        put("fml_plus_subscription_6_month","");
    }};
    /**
     * Holds the response code of the last setup. It starts at 0, and a non-zero code stops the
     * next successful setup from querying history.
     */
    public int connectionState;

    public BillingManager() {
        BillingManager.instance = this;
    }

    /**
     * The constructor assigns instance itself, so the discarded new expression still fills it;
     * there is no synchronization.
     */
    public static BillingManager getInstance() {
        if(instance==null){
            new BillingManager();
        }
        return instance;
    }

    public void startConnection(Context context) {
        this.context = context;
        this.billingClientBuilder = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases();
        BillingClient client = billingClientBuilder.build();
        billingClient = client;
        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // 0 is the OK response code.
                if (billingResult.getResponseCode() == 0) {
                    if (billingClient.isReady()){
                        ArrayList<String> skuList = new ArrayList<>(subscriptionSkus);
                        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build(), new SkuPriceUpdater(BillingManager.this));
                    }
                    long lastSyncTime = PrefsHelper.getLong2(BillingManager.this.context, "PREF_LAST_PURCHASE_SYNC_TIME", 0L);
                    // Needs a day since the stored sync time and a previous setup that did not
                    // fail. With no stored time the default 0 passes; a stored 1000 ms needs now
                    // to be at or after 1000 + 86400000 ms.
                    if (lastSyncTime + TimeUnit.DAYS.toMillis(1) <= System.currentTimeMillis() && connectionState == 0) {
                        PurchaseHistoryHandler historyHandler = new PurchaseHistoryHandler(BillingManager.this);
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, historyHandler);
                    }
                }
                // Recorded after the checks above, so they saw the code from the previous setup,
                // not this one.
                connectionState = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };
        client.startConnection(billingClientStateListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list){
        // Non-OK results, such as a user cancel, and null lists are ignored.
        if(billingResult.getResponseCode() == 0 && list!=null){
            for (Purchase purchase: list) {
                // Purchases that are not yet in the PURCHASED state set no flag and are not
                // acknowledged here.
                boolean valid = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                if(valid){
                    for(String sku: purchase.getSkus()){
                        PrefsHelper.putBoolean2(context, "PREF_SKU_" +sku, true);
                    }
                    // acknowledge the purchase if it has not been acknowledged yet
                    if (!purchase.isAcknowledged()) {
                        NoOpListener listener = new NoOpListener(this);
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
                    }
                }
            }

        }
    }

    public boolean hasActivePurchase(){
        // queryPurchases answers synchronously, and billingClient must already exist from
        // startConnection.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Set<String> skuSet = skuPrices.keySet();
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        if(purchases !=null) {
            for (Purchase purchase : purchases) {
                for(String sku: purchase.getSkus()){
                    boolean valid = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                    if (valid && skuSet.contains(sku)) {
                        return true;
                    }
                }
            }
        } else {
            // Fallback when no list comes back: any stored PREF_SKU_ flag for one of the three
            // SKUs counts. onPurchasesUpdated only ever writes true to these flags.
            for(String sku: skuSet){
                boolean purchased = PrefsHelper.getBoolean2(context, "PREF_SKU_"+sku, false);
                if (purchased) {
                    return true;
                }
            }

        }

        return false;
    }
}
