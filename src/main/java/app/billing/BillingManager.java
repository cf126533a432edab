package app.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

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

public class BillingManager implements e.a.a.a.i_2 {

    public static BillingManager instance;
    public e.a.a.a.c_2.a billingClientBuilder;
    public e.a.a.a.c_2 billingClient;
    public e.a.a.a.e_2 billingClientStateListener;
    public Context context;
    public ArrayList<String> subscriptionSkus = new ArrayList<>(Arrays.asList(
            "fml_plus_subscription_1_month",
            "fml_plus_subscription_3_month",
            "fml_plus_subscription_6_month"
    ));
    public HashMap<String,String> skuPrices = new HashMap<String, String>(){{
        put("fml_plus_subscription_1_month","");
        put("fml_plus_subscription_3_month","");
        put("fml_plus_subscription_6_month","");
    }};
    public int connectionState;

    public BillingManager() {
        BillingManager.instance = this;
    }

    public static BillingManager getInstance() {
        if(instance==null){
            new BillingManager();
        }
        return instance;
    }

    public void startConnection(Context context) {
        this.context = context;
        this.billingClientBuilder = new e.a.a.a.c_2.a(context);
        billingClientBuilder.c = this;
        this.billingClientBuilder.a = true;
        if (billingClientBuilder.b == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (billingClientBuilder.c == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (!billingClientBuilder.a) {
            throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
        }
        e.a.a.a.d_2 client = new e.a.a.a.d_2(null, billingClientBuilder.a, billingClientBuilder.b, billingClientBuilder.c);
        billingClient = client;
        billingClientStateListener = new e.a.a.a.e_2() {
            @Override
            public void a(e.a.a.a.g_2 billingResult) {

                if (billingResult.a == 0) {
                    if (billingClient.a()){
                        ArrayList<String> skuList = new ArrayList<>(subscriptionSkus);
                        e.a.a.a.j_2 params = new e.a.a.a.j_2();
                        params.a = "inapp";
                        params.b = skuList;
                        billingClient.b(params, new SkuPriceUpdater(BillingManager.this));
                    }
                    long lastSyncTime = PrefsHelper.getLong2(BillingManager.this.context, "PREF_LAST_PURCHASE_SYNC_TIME", 0L);
                    if (lastSyncTime + TimeUnit.DAYS.toMillis(1) <= System.currentTimeMillis() && connectionState == 0) {
                        PurchaseHistoryHandler historyHandler = new PurchaseHistoryHandler(BillingManager.this);
                        e.a.a.a.d_2 clientImpl = (e.a.a.a.d_2) billingClient;
                        if (!clientImpl.a()) {
                            historyHandler.a(e.a.a.a.r.m, null);
                        } else if (clientImpl.g(new e.a.a.a.l_2(clientImpl, "inapp", historyHandler), 30000L,
                                new e.a.a.a.a0(historyHandler), clientImpl.d()) == null) {
                            historyHandler.a(clientImpl.f(), null);
                        }
                    }
                }
                connectionState = billingResult.a;
            }
        };
        client.c(billingClientStateListener);
    }

    @Override
    public void c(e.a.a.a.g_2 billingResult, List<Purchase> list){
        if(billingResult.a == 0 && list!=null){
            for (Purchase purchase: list) {
                boolean valid = purchase.c.optInt("purchaseState", 1) != 4 ? true: false;
                if(valid){
                    for(String sku: purchase.a()){
                        PrefsHelper.putBoolean2(context, "PREF_SKU_" +sku, true);
                    }
                    // acknowledge the purchase if it has not been acknowledged yet
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        JSONObject jsonObject = purchase.c;
                        String token2 = jsonObject.optString("token", jsonObject.optString("purchaseToken"));
                        if (token2 == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        e.a.a.a.a acknowledgeParams = new e.a.a.a.a();
                        acknowledgeParams.a = token2;
                        e.a.a.a.d_2 client = (e.a.a.a.d_2)this.billingClient;
                        NoOpListener listener = new NoOpListener(this);

                        if(client.a()){
                            if (TextUtils.isEmpty(acknowledgeParams.a)){
                                e.f.b.b.h.k.a.f("BillingClient", "Please provide a valid purchase token.");
                                e.a.a.a.g_2 privateResponseCode = e.a.a.a.r.j;
                            } else {
                                if(!client.k) {
                                    e.a.a.a.g_2 privateResponseCode = e.a.a.a.r.b;
                                } else {
                                    Future future = client.g(new e.a.a.a.w(client, acknowledgeParams, listener), 30000L, new e.a.a.a.v(listener), client.d());
                                    if(future==null) {
                                        e.a.a.a.g_2 privateResponseCode = client.f();

                                    }
                                }
                            }
                        } else {
                            e.a.a.a.g_2 privateResponseCode = e.a.a.a.r.m;
                        }



                    }
                }
            }

        }
    }

    public boolean hasActivePurchase(){
        e.a.a.a.d_2 client = (e.a.a.a.d_2) billingClient;
        Purchase.a purchasesResult;
        if (!client.a()) {
            purchasesResult = new Purchase.a(e.a.a.a.r.m, null);
        } else if (TextUtils.isEmpty("inapp")) {
            e.f.b.b.h.k.a.f("BillingClient", "Please provide a valid SKU type.");
            purchasesResult = new Purchase.a(e.a.a.a.r.f, null);
        } else {
            Future future = client.g(new e.a.a.a.e0(client, "inapp"), 5000L, null, client.c);
            try {
                purchasesResult = (Purchase.a) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException ex) {
                purchasesResult = new Purchase.a(e.a.a.a.r.n, null);
            } catch (Exception ex) {
                purchasesResult = new Purchase.a(e.a.a.a.r.k, null);
            }
        }
        Set<String> skuSet = skuPrices.keySet();
        List<Purchase> purchases = purchasesResult.a;
        if(purchases !=null) {
            for (Purchase purchase : purchases) {
                for(String sku: purchase.a()){
                    boolean valid = purchase.c.optInt("purchaseState", 1) != 4 ? true: false;
                    if (valid && skuSet.contains(sku)) {
                        return true;
                    }
                }
            }
        } else {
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
