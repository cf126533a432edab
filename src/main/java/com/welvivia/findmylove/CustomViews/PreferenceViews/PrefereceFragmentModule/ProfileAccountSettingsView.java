/*
 * Hosts the account settings screen. The view inflates a titled layout, and showSettingsFragment
 * places an AccountSettingsFragment in it, using the view's own id as the container. The fragment
 * reads user data, view mode and the gender-update flag from a bundle, builds the preference list
 * and hides entries by mode. A gender tap opens a dialog whose result runs through
 * GenderSelectionListener, GenderUpdateCallback and GenderUploadListener, which read and write the
 * fragment's public fields. Switch taps go to updateShowMeNearby, updatePrivacySetting or an
 * inline write under the user's user_privacy node; the two static helpers set the switch and the
 * stored preference from the write result.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_BasicPreferenceView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_PreferenceCatagory;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_SwitchPreferenceView;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.R;

import app.billing.BillingManager;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.profile.gender.GenderSelectionDialog;
import app.settings.preference.MatchNearbyListener;

public class ProfileAccountSettingsView extends LinearLayout {
    /**
     * Null until showSettingsFragment runs, which is all hasSettingsFragment checks.
     */
    public AccountSettingsFragment settingsFragment;
    public TextView titleView;

    public static final int DEFAULT_SETTING =0;

    public ProfileAccountSettingsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_settings_view, this);
        titleView = findViewById(R.id.callSettingsTitle);
        setSettingsTitle(R.string.account_settings);
    }


    /**
     * A null updateGenderOnServer counts as true. The fragment is attached only when it ends up
     * holding user data after setArguments has read the bundle.
     */
    public void showSettingsFragment(FragmentManager fragmentManager, UserWholeData userData, AccountViewMode viewMode, Boolean updateGenderOnServer) {
        // A new fragment is built on every call, and the replace below swaps out whatever fragment
        // the container held before.
        settingsFragment = new AccountSettingsFragment();
        // A retained instance outlives configuration changes, so the fields filled in setArguments
        // stay even though the bundle is not handed to super.
        settingsFragment.setRetainInstance(true);

        Bundle bundle = new Bundle();
        // With no userData the key is left out, and setArguments falls back to an empty
        // UserWholeData.
        if(userData!=null) {
            bundle.putSerializable("userData", userData);
        }
        // viewMode may be null; the fragment then hides no entries by mode.
        bundle.putSerializable("viewContext", viewMode);

        bundle.putBoolean("updateGenderOnServer", updateGenderOnServer != null ? updateGenderOnServer : true);

        settingsFragment.setArguments(bundle);

        // setArguments always sets userData, even to a fresh UserWholeData when the bundle has none, so this
        // check passes in every case.
        if(settingsFragment.userData != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This view must have a non-zero id, because replace uses it as the container for the
            // fragment's preference list.
            transaction.replace(getId(), settingsFragment);
            // commit runs the transaction later, so onCreatePreferences sees the fields that
            // setArguments has already filled.
            transaction.commit();
        }
    }

    public boolean hasSettingsFragment() {
        return settingsFragment !=null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setSettingsTitle(int titleResource) {
        titleView.setText(titleResource);
    }


    /**
     * PROFILE hides the gender entry and its category; SET_PROFILE also hides the birth date,
     * distance and both nearby switches.
     */
    public enum AccountViewMode {
        PROFILE,
        SET_PROFILE
    }





    /**
     * Its public fields are shared with the gender listener chain, which writes userData.sex and
     * selectedGender and then calls updateGenderSummary.
     */
    public static class AccountSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{
        public UserWholeData userData;
        /**
         * Set from getContext on the first onCreatePreferences if still null, then used for
         * resources and passed to the static helpers.
         */
        public Context hostContext;
        public AccountViewMode viewMode;
        public Around_Profile_BasicPreferenceView genderPreference;
        /**
         * True sends a picked gender to the server before any local field changes; false changes
         * only the local fields.
         */
        public boolean updateGenderOnServer = true;
        /**
         * Stays -1 until a gender is applied; the summary reads userData.sex, not this field.
         */
        public int selectedGender = -1;


        @Override
        public void setArguments(Bundle args) {
            if(args!=null) {
                if(args.containsKey("userData")) {
                    userData = (UserWholeData) args.get("userData");
                }
                viewMode = (AccountViewMode) args.get("viewContext");
                updateGenderOnServer = args.getBoolean("updateGenderOnServer", true);
            }
            // After this line userData is never null, which the check in showSettingsFragment and
            // the click handlers rely on.
            if(userData ==null)userData = new UserWholeData();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A context that is already set is kept, so the first one the fragment received stays
            // in use.
            if(hostContext ==null)hostContext = getContext();
            addPreferencesFromResource(R.xml.userprofile_account_preference);

            // The keys and casts must match userprofile_account_preference; a missing key gives
            // null, and the calls that follow throw NullPointerException.
            Around_Profile_PreferenceCatagory preferenceCatagory = (Around_Profile_PreferenceCatagory) findPreference("profile_pref_i_am_category");
            genderPreference = (Around_Profile_BasicPreferenceView) findPreference("profile_pref_i_am");
            // Not persisted, so the gender shown comes only from userData through
            // updateGenderSummary.
            genderPreference.setPersistent(false);

            Around_Profile_SwitchPreferenceView hideDobPreference = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_hidemydob");
            hideDobPreference.hideSummary = true;
            Around_Profile_SwitchPreferenceView hideDistancePreference = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_hidemydistance");
            hideDistancePreference.hideSummary = true;
            Around_Profile_SwitchPreferenceView hideGenderPreference = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_hidemygender");
            hideGenderPreference.hideSummary = true;
            Preference showmenearbyPreference = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_showmenearby");
            Preference showmenearbypopPreference = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_match_only_nearby");


            // Needs genderPreference and hostContext, which are both set above, so it must stay
            // after them.
            updateGenderSummary();

            // A null viewMode matches neither branch, and every entry stays visible.
            if (viewMode == AccountViewMode.PROFILE) {
                genderPreference.setVisible(false);
                preferenceCatagory.setVisible(false);

            } else if (viewMode == AccountViewMode.SET_PROFILE) {
                genderPreference.setVisible(false);
                preferenceCatagory.setVisible(false);
                hideDobPreference.setVisible(false);
                hideDistancePreference.setVisible(false);
                showmenearbyPreference.setVisible(false);
                showmenearbypopPreference.setVisible(false);
            }
        }

        /**
         * userData.sex is used as an index into gender_list_array, so any value other than -1 must
         * be in range. For example, sex 1 shows the array's second entry, and -1 shows the literal
         * Not specified.
         */
        public void updateGenderSummary() {
            if(userData !=null && userData.sex != -1) {
                genderPreference.updateSummary( hostContext.getResources().getStringArray(R.array.gender_list_array)[userData.sex],false);
            }else {
                genderPreference.updateSummary("Not specified",true);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals("profile_pref_chat_vibration")) {

            }
        }
        @Override
        public boolean onPreferenceTreeClick(final Preference preference) {
            // Preferences without a key are reported as unhandled and never reach super.
            if(preference.getKey()==null)return false;
            else if (preference.getKey().equals("profile_pref_i_am")) {
                // The dialog opens on the current sex. This branch returns nothing itself and
                // falls through to super's result.
                new GenderSelectionDialog().showGenderDialog(getContext(), userData.sex,new GenderSelectionListener(this));
            }else if(preference.getKey().equals("profile_pref_match_only_nearby")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference("profile_pref_match_only_nearby");

                // The tap has already flipped the switch, so flipping it here restores the old
                // state. The value written below is the negation of that state, which is the state
                // the user asked for. MatchNearbyListener receives the switch and context to act
                // on the result.
                switchPreferenceCompat.setChecked(!switchPreferenceCompat.isChecked());


                FirebaseDatabase.getInstance().getReference().child("user_profile")
                        .child(UserHelper.getFirebaseUser().getUid()).child("user_privacy").
                        child("matchmenearby").setValue(!switchPreferenceCompat.isChecked())
                        .addOnCompleteListener(new MatchNearbyListener(switchPreferenceCompat, hostContext));
                return true;
            }else if(preference.getKey().equals("profile_pref_showmenearby")) {

                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference("profile_pref_showmenearby");
                updateShowMeNearby(this.hostContext, switchPreferenceCompat);
                return true;
            }
            else if(preference.getKey().equals("profile_pref_hidemydob")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                // hidemydob and hidemydistance pass true and need an active purchase; hidemygender
                // passes false and is written for every user.
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemydob", true);
                return true;
            }else if(preference.getKey().equals("profile_pref_hidemygender")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference("profile_pref_hidemygender");
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemygender", false);
                return true;
            }else if(preference.getKey().equals("profile_pref_hidemydistance")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemydistance", true);
                return true;
            }


            return super.onPreferenceTreeClick(preference);
        }

    }

    /**
     * Expects the switch to have just been flipped by a tap. Flipping it back gives the old state,
     * and the database receives its negation. Example: a switch that was off shows on after the
     * tap; it is set off here and true is written. On success the switch and the stored
     * profile_pref_showmenearby become true; on failure both stay false.
     */
    public static void updateShowMeNearby(final Context context, SwitchPreferenceCompat showmeNearby) {

        if(showmeNearby.isChecked()) {
            showmeNearby.setChecked(false);
        }else showmeNearby.setChecked(true);

        FirebaseDatabase.getInstance().getReference().child("user_profile")
                .child(UserHelper.getFirebaseUser().getUid()).child("user_privacy").
                child("showmenearby").setValue(!showmeNearby.isChecked())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // isChecked still holds the old state here. A failure keeps it, and a
                        // success takes its negation, the value that was written.
                        boolean updateValues = showmeNearby.isChecked();
                        if (task.isSuccessful()) {
                            updateValues = !showmeNearby.isChecked();
                        }

                        PrefsHelper.putBoolean2(context,"profile_pref_showmenearby", updateValues);
                        showmeNearby.setChecked(updateValues);

                    }
                });
    }


    /**
     * Uses the same flip-back-then-write steps as updateShowMeNearby, for the user_privacy child
     * named by privacySettingKey. The stored preference uses the switch's own key instead, for
     * example hidemydob in the database but profile_pref_hidemydob locally.
     */
    public static void updatePrivacySetting(final Context context, final SwitchPreferenceCompat privacySetting, final String privacySettingKey, final boolean usePremium) {
        if(privacySetting.isChecked()) {
            privacySetting.setChecked(false);
        }else privacySetting.setChecked(true);

        // premium-only settings need an active purchase
        if(usePremium) {
            if(!BillingManager.getInstance().hasActivePurchase()) {
                UiHelper.showSubscriptionPopup(context, null);
                // Returns with the switch back at its old state, nothing written to the database
                // and nothing stored locally.
                return;
            }
        }
        // The uid comes from UserHelper's user when there is one, and from FirebaseAuth otherwise.
        FirebaseDatabase.getInstance().getReference().child("user_profile")
                .child(UserHelper.getFirebaseUser()!=null? UserHelper.getFirebaseUser().getUid():FirebaseAuth.getInstance().getUid()).child("user_privacy").
                child(privacySettingKey).setValue(!privacySetting.isChecked())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean updateValues = privacySetting.isChecked();
                        if (task.isSuccessful()) {
                            updateValues = !privacySetting.isChecked();
                        }

                        // The local value is stored under the switch's key, so it mirrors what the
                        // switch shows after the write.
                        PrefsHelper.putBoolean2(context,privacySetting.getKey() , updateValues);
                        privacySetting.setChecked(updateValues);

                    }
                });
    }



}
