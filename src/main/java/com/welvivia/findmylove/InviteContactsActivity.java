/*
 * Lists the device's phone contacts and sends an SMS invite to the selected ones. onCreate builds
 * the screen, and loadContacts fills contacts from the contacts provider; ContactsAdapter shows
 * that same list. If contacts permission is missing, loadContacts asks for it and returns with an
 * empty list, and onRequestPermissionsResult reloads once it is granted. The send button joins the
 * selected numbers into one smsto: URI and opens a chooser with the short promotion text as the
 * message body.
 */
package com.welvivia.findmylove;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvivia.findmylove.DataTypes.ContactData;

import app.chat.adapter.ContactsAdapter;

import java.util.ArrayList;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class InviteContactsActivity extends AppCompatActivity
implements View.OnClickListener
{
    public ListView contactList;
    public View inviteSection;
    public ArrayList<String> inviteTags = new ArrayList<>();
    /**
     * Shared with ContactsAdapter by reference. loadContacts clears and refills this list in
     * place.
     */
    public ArrayList<ContactData> contacts = new ArrayList<>();
    public FloatingActionButton sendInviteButton;
    public SharedPreferences prefs ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        EditText sendInvitationEditText;
        TextView smsStatus;

        sendInviteButton = findViewById(R.id.sendInvitationButton);
        sendInvitationEditText = findViewById(R.id.sendInvitationEditText);
        inviteSection = findViewById(R.id.inviteSection);
        smsStatus = findViewById(R.id.smsSendStatus);

        // Both views start hidden and are handed to ContactsAdapter below.
        sendInviteButton.setVisibility(View.GONE);
        inviteSection.setVisibility(View.GONE);
        sendInviteButton.setOnClickListener(this);

        setSupportActionBar(toolbar);

        inviteTags.add("user");
        prefs = (this).getSharedPreferences(
                "Infinite_Contacts", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor ;
        editor = prefs.edit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Manage Contacts");

        // Contacts load before the adapter is built, so when permission is already granted the
        // list is filled by the first draw.
        loadContacts();
        contactList = findViewById(R.id.contactList);
        contactAdapter = new ContactsAdapter(this, contacts, null, sendInviteButton, inviteSection);
        contactAdapter.selectionHelper.attachToolbar(toolbar);
        contactList.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A tap flips the contact's selected flag. Every visible row is then redrawn.
                if(contacts.get(position).selected ) {
                    contacts.get(position).selected = false;
                }
                else{
                   contacts.get(position).selected = true;
                }
                contactList.invalidateViews();
                contactAdapter.notifyDataSetChanged();
            }
        });
        contactList.setSelection(0);
    }

    public ContactsAdapter contactAdapter;

    /**
     * Reads the phone-number table sorted by display name and keeps one ContactData for each run
     * of equal names, holding the first number returned. Example: rows Ann/111, Ann/222, Bob/333
     * yield Ann with 111 and Bob with 333.
     */
    public void loadContacts(){
        contacts.clear();
        boolean shouldProceed =  true;

        // Runtime permission checks apply only from Android M on; earlier versions grant the
        // permission at install time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                // The request code 9874 is matched in onRequestPermissionsResult, which reloads
                // the list.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 9874);
                shouldProceed = false;
            }
        }
        if(!shouldProceed){
            return;
        }
        Cursor phones= null;
        ContentResolver resolver = this.getContentResolver();

        try{
            phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, ContactsContract.Contacts.DISPLAY_NAME+" ASC");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // name of the previous row, used to skip consecutive duplicates
        String previousName = "x";
        String number;
        while (phones.moveToNext())

        {

            String type = phones .getString(phones .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
            String contactName = phones .getString(phones .getColumnIndex(ContactsContract. Data.DISPLAY_NAME));

            number=phones .getString(phones .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Because rows are sorted by name, equal names are adjacent, so comparing with the
            // previous row is enough to drop repeats.
            if(previousName.equals(contactName)){
                continue;
            }
            ContactData contactData = new ContactData();
            contactData.name = contactName;
            contactData.no = number;
            contacts.add(contactData);
            previousName = contactData.name;
        }
        phones.close();
    }

    @Override
    public void onClick(View view) {
        String promoText = getString(R.string.promotion_text_short);

        switch (view.getId()){
            case R.id.sendInvitationButton: {
                if(contactAdapter.selectionHelper.selectedItems.size() >= 1){
                    String inviteNums = "smsto:";
                    for(int i=0; i<contactAdapter.selectionHelper.selectedItems.size(); ++i) {
                        inviteNums = inviteNums + contactAdapter.contacts.get(contactAdapter.selectionHelper.selectedItems.keyAt(i)).no + (contactAdapter.selectionHelper.selectedItems.size() - 1 == i ? "" : ";");
                    }
                    // ACTION_SENDTO with an smsto: URI is answered by messaging apps, and the
                    // "sms_body" extra prefills the text.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(inviteNums));
                    sendIntent.putExtra("sms_body", promoText);
                    startActivity(Intent.createChooser(sendIntent, "Send invite(s)"));
                }
                break;
            }
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
            case 9874: {
                // Only grantResults[0] is checked, which is READ_CONTACTS because it was requested
                // first. The answer for WRITE_CONTACTS does not change anything here.
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    contacts.clear();
                    loadContacts();
                    // Both calls redraw the rows from the refilled list.
                    contactList.invalidateViews();
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
