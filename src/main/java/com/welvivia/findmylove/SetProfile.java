package com.welvivia.findmylove;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileAccountSettingsView;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.DataTypes.UserContactData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.DataTypes.UserPrivacyData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.TextActionListener;
import app.callbacks.DatePickerOpenListener;
import app.callbacks.GenderClickListener;
import app.callbacks.ProfileDataCallback;
import app.callbacks.ProfileSaveListener;
import app.callbacks.ProfileUpdateCallback;
import app.chat.attachment.MatchPreferenceSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Profile setup after registration, and again when the profile misses its sex or birth date or
 * failed verification. Name, status, gender, birth date, "connect me with" and the picture are
 * written to user_profile/<uid>, the app's server and the local user_data row
 * (ProfileSaveListener), and the app then restarts at the launcher.
 */
public class SetProfile extends AppCompatActivity {

    public EditText nameText, statusText;
    public TextView genderText, dobText;
    public TextView rejectedHeadText, rejectedBodyText;
    public ImageView profileImage, identityImage, selfieImage;
    public Button saveButton;
    public ProfileAccountSettingsView accountSettingsView;
    /**
     * Holds the "connect me with" choice, which saveProfile writes as matchPreference.
     */
    public MatchPreferenceSelector connectTargetHelper;

    /**
     * Codes as GenderSelectionDialog gives them: 0 male, 1 female, 2 gay, 3 lesbian, 4 bisexual;
     * -1 means not chosen yet.
     */
    public int genderIndex = -1;
    /**
     * Null until a birth date is picked (SetProfileDateListener).
     */
    public Calendar dobCalendar;
    public UserPrivacyData privacyData;
    /**
     * profileUri is a local picture picked on this screen, or the stored http url of the current
     * picture; null means no picture.
     */
    public Uri profileUri, identityUri, selfieUri;
    /**
     * Where a camera shot from pickImage is written. onActivityResult falls back to it when the
     * result carries no uri.
     */
    public Uri pendingImageUri;
    /**
     * Copied unchanged into the saved profile by saveProfile.
     */
    public int verificationStatus;
    /**
     * The database root (user_profile/<uid> is written below it).
     */
    public DatabaseReference databaseRoot;
    public FirebaseUser currentUser;
    /**
     * Set by the "missingDob" extra when only the birth date was missing; the local row is then
     * updated instead of replaced (ProfileSaveListener).
     */
    public boolean missingDobMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.set_profile_title);

        missingDobMode = getIntent().getBooleanExtra("missingDob", false);
        databaseRoot = FirebaseDatabase.getInstance().getReference();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user this goes back to registration and finishes.
        if (!UiHelper.loadUserProfile(this, currentUser, null)) {
            return;
        }

        profileImage = findViewById(R.id.profileImage);
        identityImage = findViewById(R.id.identityImage);
        selfieImage = findViewById(R.id.selfieImage);
        nameText = findViewById(R.id.nameInput);
        statusText = findViewById(R.id.statusInput);
        genderText = findViewById(R.id.genderText);
        dobText = findViewById(R.id.dobText);
        rejectedHeadText = findViewById(R.id.rejectedHeadText);
        rejectedBodyText = findViewById(R.id.rejectedBodyText);
        saveButton = findViewById(R.id.nextButton);
        accountSettingsView = findViewById(R.id.profileAccountSettingsView);

        // Restores the capture uri kept by onSaveInstanceState, so a camera shot taken while the
        // activity was recreated is still found.
        if (savedInstanceState != null && savedInstanceState.getString("contentUri") != null) {
            pendingImageUri = Uri.parse(savedInstanceState.getString("contentUri"));
        }

        genderText.setOnClickListener(new GenderClickListener(this));
        dobText.setOnClickListener(new DatePickerOpenListener(this));
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8788 is the request code for the permission request. The pick itself comes back
                // as 8788 + 1 = 8789.
                pendingImageUri = pickImage(SetProfile.this, profileUri != null, 8788, false);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile();
            }
        });
        // Shows the "select" prompt while genderIndex is still -1.
        updateGenderView();

        connectTargetHelper = new MatchPreferenceSelector(findViewById(R.id.connectTargetGroup),
                MatchPreferenceSelector.SelectorMode.SET_PROFILE, false);
        accountSettingsView.showSettingsFragment(getSupportFragmentManager(), null,
                ProfileAccountSettingsView.AccountViewMode.SET_PROFILE, false);

        // Fills the form from user_profile/<uid> when a profile is already stored.
        MainServiceThread.loadUserData(currentUser.getUid(), true, false, new ProfileDataCallback(this));
    }

    /**
     * Shows the gender name with its icon, or the "select" prompt while none is chosen.
     */
    public void updateGenderView() {
        if (genderIndex == -1) {
            genderText.setText(R.string.select_gender);
            genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            genderText.setText(UserHelper.getGenderName(genderIndex));
            genderText.setCompoundDrawablesWithIntrinsicBounds(UserHelper.getGenderIcon(genderIndex), 0, 0, 0);
        }
    }

    /**
     * Called after the form was filled from the stored profile: the cursor goes to the end of the
     * name.
     */
    public void updateNameText() {
        nameText.setSelection(nameText.getText().length());
    }

    /**
     * Checks the form, then uploads a newly picked picture. ProfileUpdateCallback gets the
     * picture's url ("null" without a picture) and goes on with saveProfile.
     */
    public void submitProfile() {
        // A name of only spaces counts as empty.
        if (nameText.getText().toString().trim().length() < 1) {
            Toast.makeText(this, R.string.please_provide_your_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (genderIndex == -1) {
            Toast.makeText(this, R.string.please_select_gender, Toast.LENGTH_SHORT).show();
            return;
        }
        // saveProfile reads dobCalendar without a null check, so this check has to run before it.
        if (dobCalendar == null) {
            Toast.makeText(this, R.string.please_provide_date_of_birth, Toast.LENGTH_SHORT).show();
            return;
        }
        final ProfileUpdateCallback callback = new ProfileUpdateCallback(this);
        // An http url is the stored picture and is passed on as it is; only a local uri is
        // uploaded. A picture removed in the dialog leaves profileUri null, and it is saved as
        // "null".
        if (profileUri != null && !profileUri.toString().contains("http")) {
            UiHelper.showProgressDialog(this, null, R.string.updating_profile_image, false);
            UiHelper.showProgress();
            String uid = currentUser.getUid();
            // The path user_datas/<uid>/user_profile_image/<uid>.png is fixed per user, so each
            // upload replaces the previous file.
            StorageReference reference = FirebaseStorage.getInstance().getReference().child("user_datas").child(uid)
                    .child("user_profile_image").child(uid + ".png");
            UiHelper.uploadFile(reference, profileUri, new TextActionListener() {
                @Override
                public void onTextResult(String downloadUrl) {
                    callback.onTextResult(downloadUrl);
                }

                @Override
                public void onTextAction(String errorText) {
                    // The upload's own error text is replaced with a generic message.
                    callback.onTextAction(getString(R.string.failed_to_update_profile));
                }
            });
        } else {
            // Without a new picture the callback runs at once, inside this call.
            callback.onTextResult(profileUri != null ? profileUri.toString() : "null");
        }
    }

    /**
     * Writes the profile with the given picture, identity-proof and selfie urls ("null" for none)
     * to user_profile/<uid> and to the app's server; ProfileSaveListener finishes the job.
     */
    public void saveProfile(String imageUrl, String identityProofUrl, String selfieUrl) {
        UiHelper.showProgressDialog(this, null, R.string.updating_profile, false);
        UiHelper.showProgress();
        String uid = currentUser.getUid();
        String status = statusText.getText().toString().trim();
        // An empty status is saved as the default status text.
        if (status.length() < 1) {
            status = getString(R.string.default_user_status);
        }

        UserContactData data = new UserContactData();
        data.user_id = uid;
        data.user_name = nameText.getText().toString().trim();
        data.number = currentUser.getPhoneNumber();
        data.sex = genderIndex;
        data.status = status;
        data.status_timestamp = System.currentTimeMillis();
        data.dob = dobCalendar.getTimeInMillis();
        data.matchPreference = connectTargetHelper.getSelectedPreference();
        data.img_url = imageUrl;
        // global_url is set only on data, which ProfileSaveListener receives; the database write
        // below leaves it out.
        data.global_url = imageUrl;
        data.identity_proof_url = identityProofUrl;
        data.selfie_url = selfieUrl;
        data.unique_id = UserHelper.getUniqueId(this);
        data.verificationStatus = verificationStatus;

        // The server keeps its own copy and registers this device for the user.
        UserDataSERVER serverData = new UserDataSERVER();
        serverData.userId = uid;
        serverData.name = data.user_name;
        serverData.sex = data.sex;
        serverData.status = data.status;
        serverData.dob = data.dob;
        serverData.matchPreference = data.matchPreference;
        serverData.uniqueDeviceId = data.unique_id;
        UiHelper.sendUserData(this, null, serverData, null);

        // Only these children are written, so user_privacy, online_status and the token stay.
        HashMap<String, Object> values = new HashMap<>();
        values.put("user_id", data.user_id);
        values.put("user_name", data.user_name);
        values.put("number", data.number);
        values.put("sex", data.sex);
        values.put("status", data.status);
        values.put("status_timestamp", data.status_timestamp);
        values.put("dob", data.dob);
        values.put("matchPreference", data.matchPreference);
        values.put("img_url", data.img_url);
        values.put("identity_proof_url", data.identity_proof_url);
        values.put("selfie_url", data.selfie_url);
        values.put("unique_id", data.unique_id);
        // updateChildren merges these keys into user_profile/<uid>. ProfileSaveListener runs on
        // success and on failure alike.
        databaseRoot.child("user_profile").child(uid).updateChildren(values)
                .addOnCompleteListener(new ProfileSaveListener(this, data, imageUrl));
    }

    /**
     * Offers camera, gallery and (when hasImage) removal of the picture. Reading the gallery asks
     * for the storage permission first under requestCode; the caller calls again with
     * afterPermission true from onRequestPermissionsResult. The pick comes back to the activity's
     * onActivityResult as requestCode + 1 with the picture's uri, or without one for a camera shot
     * (then the returned uri holds it), or with the boolean extra "delete" for removal.
     *
     * @return the uri a camera shot is written to
     */
    public static Uri pickImage(final Activity activity, boolean hasImage, final int requestCode, boolean afterPermission) {
        // There is one fixed cache file, so each camera shot overwrites the previous one.
        File captureFile = new File(activity.getCacheDir(), "profile_image_capture.jpg");
        // The authority has to match the app's FileProvider declaration, or getUriForFile throws
        // IllegalArgumentException.
        final Uri captureUri = FileProvider.getUriForFile(activity, "com.welvivia.findMyLove.fileprovider", captureFile);

        // While the permission is missing, no dialog opens now. The caller still gets the capture
        // uri, and the dialog opens from onRequestPermissionsResult.
        if (!afterPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            return captureUri;
        }

        // The list positions are the which values below: 0 camera, 1 gallery, 2 removal (only when
        // hasImage).
        final ArrayList<String> options = new ArrayList<>();
        options.add(activity.getString(R.string.take_photo));
        options.add(activity.getString(R.string.choose_from_gallery));
        if (hasImage) {
            options.add(activity.getString(R.string.remove_picture));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.change_profile_picture)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (which == 0) {
                                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                                // Lets the camera app write into the FileProvider uri.
                                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.startActivityForResult(camera, requestCode + 1);
                            } else if (which == 1) {
                                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                                gallery.setType("image/*");
                                activity.startActivityForResult(gallery, requestCode + 1);
                            } else {
                                // Removal has no screen of its own: the result is handed to the
                                // activity's onActivityResult directly.
                                Intent delete = new Intent();
                                delete.putExtra("delete", true);
                                // FLAG_ONE_SHOT lets this pending result be sent only once.
                                activity.createPendingResult(requestCode + 1, delete, PendingIntent.FLAG_ONE_SHOT)
                                        .send(Activity.RESULT_OK);
                            }
                        } catch (ActivityNotFoundException | PendingIntent.CanceledException e) {
                            Toast.makeText(activity, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
        return captureUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the chooser once the request is answered, without reading grantResults.
        if (requestCode == 8788) {
            pendingImageUri = pickImage(this, profileUri != null, 8788, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // 8789 is 8788 + 1, the pick result from pickImage.
        if (requestCode == 8789 && resultCode == RESULT_OK) {
            if (resultIntent != null && resultIntent.getBooleanExtra("delete", false)) {
                profileUri = null;
                profileImage.setImageResource(R.drawable.default_user);
                return;
            }
            Uri resultUri = resultIntent != null ? resultIntent.getData() : null;
            // A camera shot returns no data uri; the picture is then at the capture uri from
            // pickImage.
            if (resultUri == null) {
                resultUri = pendingImageUri;
            }
            // The picked picture is cropped to a square first (request 5).
            Intent crop = new Intent(this, ImageCropActivity.class);
            crop.putExtra("uri", resultUri.toString());
            crop.putExtra("mode", 1);
            startActivityForResult(crop, 5);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            // The cropped picture replaces profileUri; it is uploaded only on submit.
            profileUri = resultIntent.getData();
            Glide.with(this).load(profileUri).into(profileImage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingImageUri != null) {
            outState.putString("contentUri", pendingImageUri.toString());
        }
    }
}
