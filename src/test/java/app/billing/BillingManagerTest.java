/*
 * Checks BillingManager's purchase flags without a Play Store. The per-SKU booleans
 * "PREF_SKU_<sku>" in PrefsHelper answer hasActivePurchase while billing is unavailable. Purchase
 * updates set a flag only for bought purchases. A successful history response rewrites every flag
 * and stamps the last sync time, and a failed one leaves both alone.
 */
package app.billing;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welvivia.findmylove.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    static final String ONE = "fml_plus_subscription_1_month";
    static final String THREE = "fml_plus_subscription_3_month";
    static final String SIX = "fml_plus_subscription_6_month";

    /**
     * Response code 0 is the Play Billing OK code.
     */
    final BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();

    /**
     * Builds purchase JSON in the shape Purchase and PurchaseHistoryRecord parse, with a token and
     * order id derived from the SKU.
     */
    static String json(String sku, int state) {
        return "{\"orderId\":\"o-" + sku + "\",\"packageName\":\"p\",\"productIds\":[\"" + sku + "\"],"
                + "\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"t-" + sku + "\","
                + "\"acknowledged\":false}";
    }

    /**
     * A SKU that was never written reads as false.
     */
    boolean flag(String sku) {
        return PrefsHelper.getBoolean2(RuntimeEnvironment.getApplication(), "PREF_SKU_" + sku, false);
    }

    @Test
    public void theAppConnectsAtItsStartAndAUserWithoutPlayIsUnpaid() {
        BillingManager billing = BillingManager.getInstance();
        AppTestSupport.idle();
        assertNotNull(billing.billingClient);
        assertFalse(billing.billingClient.isReady());
        assertEquals(3, billing.connectionState); // billing unavailable: no Play Store here
        assertFalse(billing.hasActivePurchase());

        // the stored flags answer while Play cannot be asked
        PrefsHelper.putBoolean2(RuntimeEnvironment.getApplication(), "PREF_SKU_" + SIX, true);
        // No client is connected, yet one stored true flag is enough for an active purchase.
        assertTrue(billing.hasActivePurchase());
    }

    @Test
    public void purchasesAndTheHistorySetTheFlags() throws JSONException {
        BillingManager billing = BillingManager.getInstance();
        // purchaseState 0 is bought, 4 is waiting for payment
        billing.onPurchasesUpdated(ok, Arrays.asList(new Purchase(json(ONE, 0), "s"), new Purchase(json(THREE, 4), "s")));
        assertTrue(flag(ONE));
        assertFalse(flag(THREE));

        // a failed history query changes nothing
        new PurchaseHistoryHandler(billing).onPurchaseHistoryResponse(
                BillingResult.newBuilder().setResponseCode(3).build(), null);
        assertTrue(flag(ONE));
        assertEquals(0L, PrefsHelper.getLong2(RuntimeEnvironment.getApplication(), "PREF_LAST_PURCHASE_SYNC_TIME", 0L));

        // the history sets the flags anew and the sync waits a day from now
        new PurchaseHistoryHandler(billing).onPurchaseHistoryResponse(ok,
                Collections.singletonList(new PurchaseHistoryRecord(json(SIX, 0), "s")));
        // The history lists only SIX, so ONE, set by the earlier purchase, is cleared. The history
        // replaces the flags rather than adding to them.
        assertFalse(flag(ONE));
        assertTrue(flag(SIX));
        assertTrue(PrefsHelper.getLong2(RuntimeEnvironment.getApplication(), "PREF_LAST_PURCHASE_SYNC_TIME", 0L) > 0L);
    }
}
