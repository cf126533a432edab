/*
 * Shows one user's profile and lets the signed-in owner edit it. The user comes from the local
 * store by id, or from a serialized extra. The shared `user` field drives every section, and each
 * edit path writes back into it. When the Firebase uid matches `profileUserId` and `userType` is
 * 0, the owner sees edit buttons, account settings and the match preference selector. Otherwise
 * the page shows status under a privacy check, last seen, distance, optional chat settings, block
 * and report. Edits return through `onActivityResult`: a picked image goes to crop request 5 and
 * is then uploaded, a status comes back under 11 and a name under 12.
 */
package com.welvivia.findmylove;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.CustomViews.AroundUserMediaRailView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileAccountSettingsView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileChatSettingsView;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import app.callback.TextActionListener;
import app.chat.attachment.MatchPreferenceSelector;
import app.text.MessageFormatter;
import app.billing.UserHelper;
import app.billing.UiHelper;
import app.billing.PresenceRegistry;
import app.billing.BillingManager;
import app.callbacks.ProfileLikeClickListener;

public class Profile_Activity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it. The
     * ownership checks compare it with the Firebase uid.
     */
    public static String profileUserId;

    public ImageView profileImage;

    public TextView nameText, statusText, statusTimeText, genderText, lastSeenText, locationText;

    public LinearLayout blockButton, reportButton;

    public ImageButton nameEditButton, changeImageButton, statusEditButton;

    public AroundUserMediaRailView mediaRail;

    /**
     * Read from the "showChatSettings" intent extra; it is used only when viewing someone else's
     * profile, to show the chat settings section.
     */
    public boolean showChatSettings = false;

    /**
     * Created only on the owner's own profile, so it stays null on other profiles.
     */
    public MatchPreferenceSelector connectTargetHelper;

    /**
     * The profile's data, shared by every update method and listener here; results from the edit
     * screens and the image upload are written back into it.
     */
    public UserWholeData user;

    /**
     * Copy of `user.type`. Value 0 hides the like button, and together with a uid match it marks
     * the owner's own profile.
     */
    public int userType;

    public Menu optionsMenu;

    public View likeButton;

    public RequestManager imageLoader;

    public ProfileChatSettingsView chatSettingsView;

    public ProfileAccountSettingsView accountSettingsView;

    /**
     * URI returned by `SetProfile.pickImage`. It is the fallback when a picker result has no data,
     * and it is saved across configuration changes under "contentUri".
     */
    public Uri pendingImageUri;

    public Toolbar toolbar;

    /**
     * Flips the block flag between 1 and 0 in the `user_data` row matching this user id and in
     * memory. Any value other than 1 counts as unblocked, so this path writes 1. The button label
     * and the options menu are then refreshed so both show the opposite action.
     */
    public void toggleBlock(){
        String id = user.user_id;
        if (user.blockType==1) {
            SQLiteDatabase db = UiHelper.getDatabaseHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_block_type",0);
            String where = "userid =? ";
            String[] whereArgs = {id};
            db.update("user_data",values,where,whereArgs);
            user.blockType = 0;
            updateBlockButton();
            // Forces onCreateOptionsMenu to run again, which re-titles the block menu item from
            // the new `blockType`.
            invalidateOptionsMenu();

        } else {
            UiHelper.showProgressDialog(this,null,R.string.blocking,true);
            UiHelper.showProgress();
            UiHelper.dismissProgress();
            SQLiteDatabase db = UiHelper.getDatabaseHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("user_block_type",1);
            String where = "userid =? ";
            String[] whereArgs = {id};
            db.update("user_data",values,where,whereArgs);
            user.blockType = 1;
            updateBlockButton();
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows or hides the status, name and image edit buttons together; only the owner's own
     * profile passes true.
     */
    public void setActionButtonsVisible(boolean visible){

        if(visible){
            statusEditButton.setVisibility(View.VISIBLE);
            nameEditButton.setVisibility(View.VISIBLE);
            changeImageButton.setVisibility(View.VISIBLE);
        }
        else{
            statusEditButton.setVisibility(View.GONE);
            nameEditButton.setVisibility(View.GONE);
            changeImageButton.setVisibility(View.GONE);
        }

    }

    /**
     * Builds "name, age". The age is appended only when the DOB is not -1, and only if the viewer
     * owns the profile, the type is 0, or DOB is not private. Example: with dob = -1, `dob+1` is 0
     * and only the name is shown.
     */
    public void updateNameText(){

        int age = UserHelper.getAge(user.dob);

        nameText.setText(
                user.user_name+
                        ((FirebaseAuth.getInstance().getUid().equals(profileUserId) ||
                                (userType==0) || !user.priv_hidemydob) &&
                                ((user.dob+1) != 0)?", "+age:"")
        );
    }

    /**
     * A false argument hides the number section. A true argument only fills the text and leaves
     * visibility to the layout. Every call in this activity passes false.
     */
    public void updateNumberSection(boolean visible){

        if(!visible){
            findViewById(R.id.numberSection).setVisibility(View.GONE);
        }
        else{
            TextView numText = findViewById(R.id.userNumber);
            numText.setText(user.number);
        }

    }

    /**
     * When visible, a null status or the literal text "null" is replaced by the default status
     * string and stored back into `user.status`. The time label is shown only for a positive
     * timestamp, so 0 hides it.
     */
    public void updateStatusSection(boolean visible) {

        if(!visible){
            findViewById(R.id.statusSection).setVisibility(View.GONE);
        }
        else{
            String userStatus = user.status;
            if(userStatus==null || userStatus.equals("null"))
                user.status = getResources().getString(R.string.default_user_status);
            statusText.setText(user.status);

            long statusTimestamp = user.status_timestamp;
            if(statusTimestamp>0){
                statusTimeText.setVisibility(View.VISIBLE);
                statusTimeText.setText(MessageFormatter.formatTimestamp(getApplicationContext(),statusTimestamp,false));
            }
            else {
                statusTimeText.setVisibility(View.GONE);
            }
        }
    }

    public void updateBlockButton(){

        // Attaches the click listener only once, so repeated calls just refresh the label.
        if(!blockButton.hasOnClickListeners()){
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBlock();
                }
            });
        }

        // Assumes the button's first child is the TextView that holds the label.
        if(user.blockType==1)//blocked
            ((TextView)blockButton.getChildAt(0)).setText(R.string.unblock_tag);
        else ((TextView)blockButton.getChildAt(0)).setText(R.string.block_tag);

    }

    /**
     * A null URI removes the image: `img_url` in the realtime database is set to the string
     * "null", which `hasProfileImage` treats as no image. A non-null URI is uploaded to storage at
     * `user_datas/<id>/user_profile_image/<id>.png`. The returned download URL is written to
     * `img_url`.
     */
    public void uploadProfileImage(UserWholeData user, Uri newImageUri){
        //upload the image and show progress
        UiHelper.showProgressDialog(this, null, R.string.updating_profile_image, true);
        UiHelper.showProgress();

        // Removal path: the local image and data change only after the database write succeeds; on
        // failure a toast is shown and the current image stays.
        if(newImageUri==null){
            String userId = user.user_id;
            DatabaseReference docReference = FirebaseDatabase.getInstance().getReference("user_profile").child(userId).child("img_url");
            docReference.setValue("null")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if(task.isSuccessful()){
                                UiHelper.dismissProgress();

                                EditAnyTextActivity.notifyUserDataChanged(getApplicationContext(),user.user_id,null,null,"null");

                                profileImage.setImageResource(R.drawable.default_user);
                                user.img_url = "null";
                            }
                            else {
                                Toast.makeText(Profile_Activity.this,R.string.failed_to_update_profile,Toast.LENGTH_SHORT).show();
                                UiHelper.dismissProgress();
                            }
                        }
                    });
        }
        else {
            // The storage path uses the activity's `user`, while the listener below uses the
            // `user` parameter; every call here passes the same object.
            StorageReference reference = FirebaseStorage.getInstance().getReference().child("user_datas").child(this.user.user_id).child("user_profile_image").
                    child(this.user.user_id+".png");
            UiHelper.uploadFile(reference,
                    newImageUri,
                    new TextActionListener() {
                        @Override
                        public void onTextResult(String downloadUri) {
                            UiHelper.dismissProgress();
                            DatabaseReference docReference = FirebaseDatabase.getInstance().getReference("user_profile").child(user.user_id).child("img_url");
                            // The remote field gets the download URL, but the in-memory copy and
                            // the change notification below keep the picked local URI for display.
                            docReference.setValue(downloadUri);

                            Profile_Activity.this.user.img_url = newImageUri.toString();
                            UserHelper.loadUserImage(imageLoader,profileImage,Profile_Activity.this.user,false);
                            EditAnyTextActivity.notifyUserDataChanged(getApplicationContext(),user.user_id,null,null,newImageUri.toString());
                        }

                        @Override
                        public void onTextAction(String errorText) {
                            Toast.makeText(Profile_Activity.this,R.string.failed_to_update_profile,Toast.LENGTH_SHORT).show();
                            UiHelper.dismissProgress();
                            UserHelper.loadUserImage(imageLoader,profileImage,Profile_Activity.this.user,false);
                        }
                    });
        }
    }

    /**
     * Both null and the string "null" mean no profile image; `pickImage` receives this result.
     */
    public boolean hasProfileImage(){
        return user.img_url!=null && !user.img_url.equals("null");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // The image is picked first, then cropped under request 5, and only the
        // cropped result is uploaded.
        if (requestCode == 8789 && resultCode == RESULT_OK){
            Uri resultUri;

            /*we are first checking if the intent received in the result,
             has the delete tag,
             if we found that, means, the user is requested to delete the picture*/
            if(resultIntent!=null && (
                    resultIntent.getBooleanExtra("delete",false))){
                resultUri = null;

                user.img_url = null;

                profileImage.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.default_user));

                uploadProfileImage(user,null);
            }
            else {//we got an real image as a result
                // The picker's data URI is preferred; without one, the URI stored when picking
                // started is used. If both are null the flow stops with a toast.
                if(resultIntent!=null)
                    resultUri = resultIntent.getData();
                else resultUri=null;
                if(resultUri==null)
                    resultUri = pendingImageUri;
                if(resultUri==null) {
                    Toast.makeText(this,"Some unknown error occurred. Please try again!",Toast.LENGTH_LONG).show();
                    return;
                }

                //goto the Image Crop Activity
                Intent cropIntent = new Intent(this, ImageCropActivity.class);
                cropIntent.putExtra("uri", resultUri.toString());
                // Mode 1 is passed to the crop screen, and its result comes back under request 5.
                cropIntent.putExtra("mode",1);
                startActivityForResult(cropIntent, 5);
            }
        }

        else if (requestCode == 5 && resultCode == RESULT_OK) {
            // The cropped image URI is read from the result data and uploaded directly.
            Uri newImageUri = resultIntent.getData();

            uploadProfileImage(user,newImageUri);
        }

        else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The status edit screen returns the new text under "result"; it is shown as-is,
            // without the default-status substitution.
            user.status = resultIntent.getStringExtra("result");
            statusText.setText(user.status);
        }



        else if (requestCode == 12 && resultCode == RESULT_OK) {
            // New name from the edit screen; the label is rebuilt so the age rule still applies.
            user.user_name = resultIntent.getStringExtra("result");
            updateNameText();
        }

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilepage_activity);

        imageLoader = Glide.with(this);
        likeButton  = findViewById(R.id.like_button);
        chatSettingsView = findViewById(R.id.profileChatSettingsView);
        accountSettingsView = findViewById(R.id.profileAccountSettingsView);
        // The stored ringtone preference is parsed here, with "DEFAULT_RINGTONE_URI" as the
        // fallback text.
        Uri writeUri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("ringtonePref",
                        "DEFAULT_RINGTONE_URI"));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.up_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //same as pressing back
                                        onBackPressed();
                                    }
                                });

        // An explicit "userid" extra takes priority; otherwise the id is taken from a serialized
        // "userData" extra, if present.
        profileUserId = getIntent().getStringExtra("userid");
        showChatSettings = getIntent().getBooleanExtra("showChatSettings",false);

        genderText = findViewById(R.id.profileGender);
        locationText = findViewById(R.id.profileLocation);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Display display = getWindowManager().getDefaultDisplay();
        final Point displayPoint = new Point();
        display.getSize(displayPoint);

        profileImage = findViewById(R.id.imgView);

        nameText = findViewById(R.id.profileName);
        statusText = findViewById(R.id.userStatus);
        TextView statusHeading = findViewById(R.id.statusHeading);
        reportButton = findViewById(R.id.reportButton);
        blockButton = findViewById(R.id.blockButton);

        nameEditButton = findViewById(R.id.profileNameEdit);
        changeImageButton = findViewById(R.id.changeProfileImage);
        statusEditButton =  findViewById(R.id.statusEditButton);

        lastSeenText = findViewById(R.id.lastSeenText);
        statusTimeText = findViewById(R.id.timeofstatus);

        mediaRail = findViewById(R.id.sharedMediaRail);
        lastSeenText.setVisibility(View.INVISIBLE);

        AppBarLayout appBar = findViewById(R.id.appBar);

        if(profileUserId !=null)
            user = UserHelper.loadUser(getApplicationContext(),profileUserId);

        else {
            user = (UserWholeData) getIntent().getSerializableExtra("userData");

            if(user!=null)
                profileUserId = user.user_id;
        }

        // If the user data check fails, setup stops here. No section is configured and no click
        // listeners are set.
        if(!UiHelper.ensureUserData(this,user))
        {
            return;
        }

        userType = user.type;

        if(userType==(0))
            likeButton.setVisibility(View.GONE);
        else {
            likeButton.setOnClickListener(new ProfileLikeClickListener(this));

            // Without an active purchase, a server timestamp is recorded under
            // `user_visits_pending/<my uid>/<profile id>`, overwriting any earlier value for that
            // pair.
            if(!BillingManager.getInstance().hasActivePurchase())
                FirebaseDatabase.getInstance().getReference("user_visits_pending")
                        .child(FirebaseAuth.getInstance().getUid())
                        .child(user.user_id)
                        .setValue(ServerValue.TIMESTAMP);
        }

        // Loader id 2 fetches this user's shared media, with the rail itself as the loader
        // callbacks.
        Bundle bundle = new Bundle();
        bundle.putString("userid", user.user_id);
        LoaderManager.getInstance(this).initLoader(2, bundle, mediaRail);

        UserHelper.loadUserImage(imageLoader,profileImage,user,true);



        // Owner branch: the uid matches the profile id and the type is 0. Editing and account
        // settings are shown, while chat settings, report, block and distance are hidden.
        if(FirebaseAuth.getInstance().getUid().equals(profileUserId) && userType==(0)){

            setActionButtonsVisible(true);

            updateStatusSection(true);
            updateNumberSection(false);
            accountSettingsView.setVisibility(View.VISIBLE);
            accountSettingsView.showSettingsFragment(getSupportFragmentManager(),user, ProfileAccountSettingsView.AccountViewMode.PROFILE,null);
            findViewById(R.id.chatSettingsSection).setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);

            blockButton.setVisibility(View.GONE);

            locationText.setVisibility(View.GONE);

            TextRadioGroup textRadioGroup = findViewById(R.id.connectTargetGroup);
            connectTargetHelper = new MatchPreferenceSelector(textRadioGroup,
                    MatchPreferenceSelector.SelectorMode.PROFILE_ACTIVITY,true);
            // Pre-selects the stored match preference in the radio group.
            connectTargetHelper.setSelectedPreference(user.matchPreference);
        }
        else {
            findViewById(R.id.connectMeWithPeopleContainer).setVisibility(View.GONE);

            accountSettingsView.setVisibility(View.GONE);

            if(showChatSettings){
                findViewById(R.id.chatSettingsSection).setVisibility(View.VISIBLE);

                //setup notification tones
                //show sound, vibrate and show light
                chatSettingsView.showSettingsFragment(getSupportFragmentManager(),user);
            }
            else findViewById(R.id.chatSettingsSection).setVisibility(View.GONE);

            setActionButtonsVisible(false);

            String userId = user.user_id;
            Integer profileStatusPrivacy = user.priv_profile_status, rContact = user.remoteContact;

            // The status is shown only when `checkChatLimit` allows it for this user id and status
            // privacy value.
            if(UserHelper.checkChatLimit(userId,profileStatusPrivacy))
                updateStatusSection(true);
            else updateStatusSection(false);
            updateNumberSection(false);
            ChatWindow.showLastSeen(lastSeenText,user);

            //Location
            if(!user.priv_hidemydistance && user.latitude!=0 && user.longitude!=0) {
                Location loc = new Location( "destination" );
                loc.setLatitude( user.latitude);
                loc.setLongitude( user.longitude);

                locationText.setVisibility(View.VISIBLE);
                locationText.setText(MessageFormatter.formatDistance(this,
                        UiHelper.loadSavedLocation(this).distanceTo(loc)));
            }
            else {
                locationText.setVisibility(View.GONE);
            }
        }

        updateNameText();
        //gender
        if(!(FirebaseAuth.getInstance().getUid().equals(profileUserId) && userType==(0)) && user.priv_hidemygender){
            genderText.setVisibility(View.GONE);
        }
        else {
            genderText.setText(UserHelper.getGenderName(user.sex));
            Integer icon = UserHelper.getGenderIcon(user.sex);
            // 0 is no drawable: the other codes have no icon
            if(icon==0) icon = null;
            // Only a real drawable id is set as the left compound drawable; otherwise the text
            // appears without an icon.
            if(icon!=null)
                genderText.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this,icon),
                        null,null,null);
        }

        // Text type 1 edits the status under request 11. The current value and user type are
        // passed so the edit screen can prefill and save.
        statusEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(Profile_Activity.this,EditAnyTextActivity.class);
                intent.putExtra("text_type",1);
                intent.putExtra("userid",user.user_id);
                intent.putExtra("currentValue",user.status);
                intent.putExtra("usertype",user.type);
                startActivityForResult(intent,11);

            }
        });

        // Text type 0 edits the name under request 12; the result updates `user.user_name` in
        // onActivityResult.
        nameEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(Profile_Activity.this,EditAnyTextActivity.class);
                intent.putExtra("text_type",0);
                intent.putExtra("userid",user.user_id);
                intent.putExtra("currentValue",user.user_name);
                intent.putExtra("usertype",user.type);
                startActivityForResult(intent,12);

            }
        });

        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts image picking with request code 8788. The URI it returns is kept, so a
                // result without data can still be resolved.
                pendingImageUri = SetProfile.pickImage(Profile_Activity.this,hasProfileImage(),8788,false);
            }
        });

        updateBlockButton();

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReportActivity();
            }
        });

    }

    /**
     * Opens the report form with `isReport` set, type 2, the target id and the whole user object.
     */
    private void startReportActivity(){
        Intent intent = new Intent(this, FeedBackReportActivity.class);
        intent.putExtra("isReport", true);
        intent.putExtra("type", 2);
        intent.putExtra("targetid", user.user_id);
        intent.putExtra("userWholeData", user);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.user_profile_menu,menu);
        optionsMenu = menu;

        // On the owner's own profile the block, mute and more items are hidden.
        if(FirebaseAuth.getInstance().getUid().equals(profileUserId)) {
            menu.findItem(R.id.action_chat_block_user).setVisible(false);
            menu.findItem(R.id.action_chat_mute_user).setVisible(false);
            menu.findItem(R.id.more_menu).setVisible(false);
        }

        //update the block item text
        if(user.blockType==(1)){//if this item is blocked, currently, the option would be to unblock
            menu.findItem(R.id.action_chat_block_user).setTitle(R.string.unblock_tag);
        }else {
            menu.findItem(R.id.action_chat_block_user).setTitle(R.string.block_tag);
        }

        // After the title is set, the block item and the more menu are hidden in every case, so
        // blocking from this screen is left to the block button.
        menu.findItem(R.id.action_chat_block_user).setVisible(false);

        menu.findItem(R.id.more_menu).setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Same toggle as the block button; the menu is then invalidated and rebuilt with the
            // new title.
            case R.id.action_chat_block_user:
                toggleBlock();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Keep-alive is turned off when the screen leaves the foreground, mirroring the call in
        // onResume.
        PresenceRegistry.poller.setKeepAlive(false);
        super.onPause();

        // Unregisters the preference listeners that onResume registers, so settings changes are
        // not delivered while the screen is paused.
        if(accountSettingsView.hasSettingsFragment())
                accountSettingsView.settingsFragment.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(accountSettingsView.settingsFragment);

        if(chatSettingsView.settingsFragment!=null)
            chatSettingsView.settingsFragment.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(chatSettingsView.settingsFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission dialog for 8788, picking is started again with true as the last
        // argument, and the new URI replaces the stored one.
        if (requestCode == 8788)
            pendingImageUri = SetProfile.pickImage(Profile_Activity.this,hasProfileImage(),8788,true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pending image URI, so a picker result that arrives after the activity is
        // recreated can still fall back to it.
        String contentUri = savedInstanceState.getString("contentUri");
        if(contentUri!=null) pendingImageUri = Uri.parse(contentUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: keep-alive on and both settings fragments registered for preference
        // changes while visible.
        PresenceRegistry.poller.setKeepAlive(true);

        if(chatSettingsView.settingsFragment!=null)
            chatSettingsView.settingsFragment.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(chatSettingsView.settingsFragment);

        if(accountSettingsView.hasSettingsFragment())
            accountSettingsView.settingsFragment.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(accountSettingsView.settingsFragment);

        // One week in milliseconds: 7·24·60·60·1000 = 604,800,000. This fits in an int, so the int
        // arithmetic does not overflow.
        long cleanInterval = 7*24*60*60*1000;//every week we will clean the db
        // A missing preference reads as 0, so the first resume always runs the cleanup.
        long lastCleanTime = PreferenceManager.getDefaultSharedPreferences(this)
                .getLong("PREF_LAST_DB_CLEAN_TIME",0);



        // Runs only if the last cleanup is more than a week old. Example: cleaned eight days ago,
        // that time is below now minus one week, so it runs again.
        if(lastCleanTime < System.currentTimeMillis() - cleanInterval){
            //delete the users that are not in matches, chats or notifications

            UiHelper
                    .getDatabaseHelper(this)
                    .getReadableDatabase()
                    .execSQL(
                            "DELETE FROM user_data WHERE user_data.userid NOT IN (SELECT distinct match_userid FROM match_table UNION SELECT distinct chat_id FROM chat_data UNION SELECT distinct notification_userid FROM notification_table) AND user_data.userme!=?",
                            new String[]{String.valueOf(0)});

            // The current time is stored after the delete, which starts the next one-week wait.
            long currTime = System.currentTimeMillis();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putLong(
                            "PREF_LAST_DB_CLEAN_TIME",
                            currTime)
                    .apply();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null pending URI is saved, under the "contentUri" key that
        // onRestoreInstanceState reads.
        super.onSaveInstanceState(outState);
        //save the uri for after configuration changes
        if(pendingImageUri!=null)
            outState.putString("contentUri", pendingImageUri.toString());
    }
}
