/*
 * Checks the subscription popup that opens when a signed-in user without a purchase taps the
 * birth-date hiding preference on their own profile. setUp resets the app's static state, starts
 * the REST server and signs a user in. tearDown stops the server and blanks every cached SKU
 * price, so a price fed in by one test does not appear on a later popup. The first test walks the
 * feature pager, the plan radio group, and the buy and close buttons. The second passes a billing
 * response through SkuPriceUpdater before opening the popup.
 */
package app.subscription.dialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.Profile_Activity;
import com.welvivia.findmylove.R;

import java.util.Collections;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.BillingManager;
import app.billing.SkuPriceUpdater;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDialogTest {

    /**
     * Kept so tearDown can stop the server that setUp started.
     */
    ApiServer server;
    /**
     * Id of the signed-in user; passed as the userid extra so the profile opened is the user's
     * own.
     */
    String me;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and before sign-in, because it signs out and clears the
        // static user and database fields those steps fill.
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        me = AppTestSupport.signedInUser("+919876543210", "Asha", 1);
    }

    @After
    public void tearDown() {
        server.stop();
        // Keeps every SKU key but empties its price; without this, the 3-month price set by the
        // second test would still show on the next popup.
        BillingManager.getInstance().skuPrices.replaceAll((sku, price) -> "");
    }

    /** The popup an unpaid user gets for the Plus-only "hide my birth date" of the own profile. */
    Dialog popup() {
        Context app = RuntimeEnvironment.getApplication();
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class,
                new Intent(app, Profile_Activity.class).putExtra("userid", me))
                .setup().get();
        // Drains work posted during setup, so the settings fragment's preference can be found and
        // clicked.
        AppTestSupport.idle();
        profile.accountSettingsView.settingsFragment.findPreference("profile_pref_hidemydob").performClick();
        AppTestSupport.idle();
        // Returns whichever dialog was shown last, so the tests rely on this click being what
        // opened it.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void featuresAndPlansShowAndBuyingWithoutPlayLeavesTheUserUnpaid() {
        Dialog popup = popup();
        ViewPager pager = popup.findViewById(R.id.featurePager);
        assertEquals(5, pager.getAdapter().getCount());
        FrameLayout page = new FrameLayout(popup.getContext());
        // Instantiating page 2 into a throwaway FrameLayout inflates that page's views without
        // scrolling the pager, so its heading can be read.
        pager.getAdapter().instantiateItem(page, 2);
        assertEquals("No ADS!", ((TextView) page.findViewById(R.id.headingText)).getText().toString());
        // With no billing response, the plan labels carry only the duration and no price line.
        assertEquals("1 month", text(popup, R.id.plan1Month));
        assertEquals("6 months", text(popup, R.id.plan6Month));

        // the chosen plan cannot be unchosen, so buying always has a plan
        TextRadioGroup plans = popup.findViewById(R.id.planGroup);
        // The 3-month plan is checked when the popup opens.
        assertEquals(R.id.plan3Month, plans.getCheckedRadioButtonId());
        // Clicking the already checked plan leaves it checked rather than toggling it off.
        popup.findViewById(R.id.plan3Month).performClick();
        assertEquals(R.id.plan3Month, plans.getCheckedRadioButtonId());
        popup.findViewById(R.id.plan6Month).performClick();
        assertEquals(R.id.plan6Month, plans.getCheckedRadioButtonId());

        popup.findViewById(R.id.buyButton).performClick();
        AppTestSupport.idle();
        // Without Play billing the purchase fails: a toast appears, the popup stays open and no
        // active purchase is recorded.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not complete purchase."));
        assertTrue(popup.isShowing());
        assertFalse(BillingManager.getInstance().hasActivePurchase());

        popup.findViewById(R.id.close_button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void plansShowThePricesBillingTold() throws JSONException {
        SkuDetails threeMonths = new SkuDetails("{\"productId\":\"fml_plus_subscription_3_month\",\"type\":\"inapp\","
                + "\"price\":\"499.00\",\"price_amount_micros\":499000000,\"price_currency_code\":\"INR\"}");
        // Response code 0 is the billing library's OK code, so the updater takes the list and
        // stores the price for the 3-month SKU in BillingManager.
        new SkuPriceUpdater(BillingManager.getInstance()).onSkuDetailsResponse(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(threeMonths));

        Dialog popup = popup();
        // The price is shown as currency code, a space, then price, on a new line under the
        // duration; the 1-month plan, absent from the response, keeps its bare label.
        assertEquals("3 months\nINR 499.00", text(popup, R.id.plan3Month));
        assertEquals("1 month", text(popup, R.id.plan1Month));
    }
}
