/*
 * Tests the invite screen against a fake phone contacts provider registered under the contacts
 * authority. Four rows are seeded, two of them with the same name but different numbers. setUp
 * opens the screen from the launcher drawer and checks that the list stays empty while the
 * contacts permission request with code 9874 is pending. It then grants READ_CONTACTS and delivers
 * the permission result so the list fills. The tests tick rows by tap, long press or select-all
 * and read each row's checkbox. They follow the send button to a chooser whose wrapped SMS intent
 * lists the ticked numbers in its smsto data.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InviteContactsActivityTest {

    ApiServer server;
    InviteContactsActivity screen;
    ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        // The provider's rows are static, so they are cleared first to keep contacts from earlier
        // tests out.
        PhoneContactsProvider.rows.clear();
        PhoneContactsProvider.add("Bina", "+919800000002");
        PhoneContactsProvider.add("Arun", "+919800000001");
        // The tests expect three rows sorted by name, with Arun shown once under +919800000001;
        // this second number never appears.
        PhoneContactsProvider.add("Arun", "+919800000009");
        PhoneContactsProvider.add("Chitra", "+919800000003");
        // Registers the fake provider under ContactsContract.AUTHORITY, so the screen's contact
        // queries reach it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);

        // from the drawer's "invite" item; the list asks for the contacts permission first
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_invite, 0);
        // Uses the intent the launcher started for the invite screen.
        Intent intent = FeedBackReportActivityTest.started(launcher, InviteContactsActivity.class);
        screen = Robolectric.buildActivity(InviteContactsActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.contactList);
        // The list stays empty until the permission is answered.
        assertEquals(0, list.getCount());
        assertEquals(9874, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The shadow grant makes later permission checks pass; the callback below only tells the
        // screen the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // WRITE_CONTACTS is reported as denied, so the screen must load contacts with only read
        // access.
        screen.onRequestPermissionsResult(9874,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Lets the contact loading post its results to the list.
        AppTestSupport.idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    View row(int position) {
        // The rows are laid out first so getChildAt can return them; it indexes the laid-out
        // children from the top of the list.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    boolean ticked(int position) {
        return ((CheckBox) row(position).findViewById(R.id.contactCheckBox)).isChecked();
    }

    /**
     * Presses send and unwraps the chooser: the SMS intent is the chooser's EXTRA_INTENT.
     */
    Intent sentSms() {
        screen.findViewById(R.id.sendInvitationButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void tappedContactsAreTickedAndInvitedBySms() {
        assertEquals(3, list.getCount());
        assertEquals("Arun", ((TextView) row(0).findViewById(R.id.contactName)).getText().toString());
        assertEquals("+919800000001", ((TextView) row(0).findViewById(R.id.contactNumber)).getText().toString());
        // The send button stays hidden until a row is ticked.
        assertEquals(View.GONE, screen.findViewById(R.id.sendInvitationButton).getVisibility());

        // A tap and a long press both tick a row.
        row(1).performClick();
        row(2).performLongClick();
        assertFalse(ticked(0));
        assertTrue(ticked(1));
        assertTrue(ticked(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sendInvitationButton).getVisibility());

        Intent sms = sentSms();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The numbers of rows 1 and 2, Bina and Chitra, are joined by a semicolon after smsto:, in
        // list order.
        assertEquals("smsto:+919800000002;+919800000003", sms.getDataString());
        assertEquals(screen.getString(R.string.promotion_text_short), sms.getStringExtra("sms_body"));
    }

    @Test
    public void aSecondTapUnticksAndSelectAllTicksEveryone() {
        row(0).performClick();
        row(1).performClick();
        // A second tap on row 0 unticks it, while row 1 stays ticked.
        row(0).performClick();
        assertFalse(ticked(0));
        assertTrue(ticked(1));

        // Select-all lives in the selection helper's action mode menu. The test calls the mode's
        // callback directly with that item.
        screen.contactAdapter.selectionHelper.actionModeCallback.onActionItemClicked(
                screen.contactAdapter.selectionHelper.actionMode,
                screen.contactAdapter.selectionHelper.actionMode.getMenu().findItem(R.id.action_selectall));
        assertTrue(ticked(0) && ticked(1) && ticked(2));
        // All three listed numbers in list order. Arun's second number is not in the list, so it
        // is not sent.
        assertEquals("smsto:+919800000001;+919800000002;+919800000003", sentSms().getDataString());
    }
}
