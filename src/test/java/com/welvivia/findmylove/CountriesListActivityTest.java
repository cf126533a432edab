/*
 * Checks the country picker under Robolectric. One test follows the registration form's tap into
 * the picker, picks India, and feeds the picker's result back to the form to check the code, the
 * country text and the phone field's focus. The other compares the list's size, order and one
 * entry against libphonenumber. The list fills off the main thread, so awaitList polls for it, and
 * tapRow lays the list out by hand so the target row has a view.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CountriesListActivityTest {

    /**
     * Started fresh in each setUp and stopped in tearDown.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list is built by CountriesLoader off the main thread. */
    static void awaitList(CountriesListActivity list) throws InterruptedException {
        // Polls up to 200 × 25 ms = 5 s, stopping as soon as the adapter has rows.
        for (int i = 0; i < 200 && list.adapter.getItemCount() == 0; i++) {
            Thread.sleep(25);
            AppTestSupport.idle();
        }
    }

    static void tapRow(CountriesListActivity list, String name) {
        int position = -1;
        for (int i = 0; i < list.countries.size(); i++) {
            // The last row with a matching name wins; with no match, position stays -1.
            if (list.countries.get(i).name.equals(name)) position = i;
        }
        list.recyclerView.scrollToPosition(position);
        // The list has no window to size it, so it is measured and laid out at 1080×1920 to give
        // the scrolled-to row a view holder.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 1080, 1920);
        list.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aTappedCountryReturnsItsNameAndCodeToTheRegistrationForm() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.countryText.performClick();
        ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CountriesListActivity.class.getName(), request.intent.getComponent().getClassName());

        CountriesListActivity list = Robolectric.buildActivity(CountriesListActivity.class, request.intent).setup().get();
        awaitList(list);
        tapRow(list, "India");
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Hands the picker's result code and intent back to the form as if the picker had
        // returned.
        shadowOf(register).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+91", register.countryCodeInput.getText().toString());
        assertTrue(register.countryText.getText().toString().contains("India"));
        assertTrue(register.phoneInput.hasFocus());
    }

    @Test
    public void theListHoldsEveryRegionWithItsCallingCodeFromAToZ() throws Exception {
        CountriesListActivity list = Robolectric.buildActivity(CountriesListActivity.class).setup().get();
        awaitList(list);
        // One row for each region libphonenumber supports, with names in non-decreasing compareTo
        // order.
        assertEquals(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getSupportedRegions().size(), list.countries.size());
        for (int i = 1; i < list.countries.size(); i++) {
            assertTrue(list.countries.get(i - 1).name.compareTo(list.countries.get(i).name) <= 0);
        }
        for (CountriesListActivity.CountryItem item : list.countries) {
            // GB is one spot check of a row's calling code and name.
            if (item.regionCode.equals("GB")) {
                assertEquals(44, item.countryCode);
                assertEquals("United Kingdom", item.name);
            }
        }
    }
}
