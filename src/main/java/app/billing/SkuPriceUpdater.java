package app.billing;

import com.android.billingclient.api.SkuDetails;

import e.a.a.a.g_2;
import e.a.a.a.k_2;

import java.util.List;

public final class SkuPriceUpdater implements k_2 {
    public final BillingManager owner;
    public SkuPriceUpdater(BillingManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void a(final g_2 billingResult, final List list) {
        final BillingManager billingManager = owner;
        if (billingResult.a == 0 && list != null) {
            for (final SkuDetails skuDetails : (List<SkuDetails>) list) {
                // Only SKUs already present as keys get updated, so the map's key set is never
                // widened here.
                if (!billingManager.skuPrices.containsKey(skuDetails.a())) {
                    continue;
                }
                billingManager.skuPrices.put(
                        skuDetails.a(),
                        skuDetails.b.optString("price_currency_code") + " " + skuDetails.b.optString("price"));
            }
        }
    }
}
