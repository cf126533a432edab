/*
 * Fills BillingManager's SKU price map from a Play Billing details query, and only refreshes SKUs
 * whose keys the map already holds.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class SkuPriceUpdater implements SkuDetailsResponseListener {
    public final BillingManager owner;
    public SkuPriceUpdater(BillingManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
        final BillingManager billingManager = owner;
        // Response code 0 is OK; any other code, or a null list, leaves every price unchanged.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (final SkuDetails skuDetails : (List<SkuDetails>) list) {
                if (!billingManager.skuPrices.containsKey(skuDetails.getSku())) {
                    continue;
                }
                // Stored as the currency code, a space, then the formatted price, e.g. USD and
                // $0.99 give "USD $0.99".
                billingManager.skuPrices.put(
                        skuDetails.getSku(),
                        skuDetails.getPriceCurrencyCode() + " " + skuDetails.getPrice());
            }
        }
    }
}
