package app.billing;

import com.android.billingclient.api.PurchaseHistoryRecord;

import e.a.a.a.g_2;
import e.a.a.a.h_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class PurchaseHistoryHandler implements h_2 {
    public final BillingManager state;

    public PurchaseHistoryHandler(BillingManager manager) {
        this.state = manager;
    }

    @Override // e.a.a.a.h_2
    public void a(g_2 result, List<PurchaseHistoryRecord> list) {
        if (result.a == 0 && list != null) {
            BillingManager billingManager = this.state;
            for (String str : billingManager.subscriptionSkus) {
                PrefsHelper.putBoolean2(billingManager.context, "PREF_SKU_" + str, false);
            }
            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                purchaseHistoryRecord.getClass();
                ArrayList<String> arrayList2 = new ArrayList<>();
                if (purchaseHistoryRecord.c.has("productIds")) {
                    JSONArray optJSONArray = purchaseHistoryRecord.c.optJSONArray("productIds");
                    if (optJSONArray != null) {
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            arrayList2.add(optJSONArray.optString(i));
                        }
                    }
                } else if (purchaseHistoryRecord.c.has("productId")) {
                    arrayList2.add(purchaseHistoryRecord.c.optString("productId"));
                }
                Iterator<String> it = arrayList2.iterator();
                while (it.hasNext()) {
                    PrefsHelper.putBoolean2(this.state.context, "PREF_SKU_" + it.next(), true);
                }
            }
        }
    }
}
