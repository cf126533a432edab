/*
 * Mirrors purchase history into shared preferences. After a successful response with a list, every
 * subscription SKU flag is cleared, each SKU named in any history record is set true, and the sync
 * time is stored.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PurchaseHistoryHandler implements PurchaseHistoryResponseListener {
    public final BillingManager state;

    public PurchaseHistoryHandler(BillingManager manager) {
        this.state = manager;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
        // Response code 0 is the billing library's OK. On any other code, or a null list, the
        // stored flags and sync time stay as they were.
        if (result.getResponseCode() == 0 && list != null) {
            BillingManager billingManager = this.state;
            // Clearing first means a subscription that is absent from the returned history ends up
            // false instead of keeping an older true value.
            for (String str : billingManager.subscriptionSkus) {
                PrefsHelper.putBoolean2(billingManager.context, "PREF_SKU_" + str, false);
            }
            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                purchaseHistoryRecord.getClass();
                ArrayList<String> arrayList2 = purchaseHistoryRecord.getSkus();
                Iterator<String> it = arrayList2.iterator();
                while (it.hasNext()) {
                    PrefsHelper.putBoolean2(this.state.context, "PREF_SKU_" + it.next(), true);
                }
            }
            // the history is read again a day after this sync (BillingManager.startConnection)
            PrefsHelper.putLong2(billingManager.context, "PREF_LAST_PURCHASE_SYNC_TIME", System.currentTimeMillis());
        }
    }
}
