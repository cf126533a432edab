/*
 * Receives purchase acknowledgement results and ignores them, so acknowledging a purchase triggers
 * no follow-up work.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class NoOpListener implements AcknowledgePurchaseResponseListener {
    public NoOpListener(BillingManager billingManager) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}
