package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_BasicPreferenceView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_PreferenceCatagory;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_SwitchPreferenceView;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.R;

import d.o.b.a;
import d.o.b.b0;
import d.o.b.j0;
import d.v.f_2;

import e.f.b.b.n.d_2;
import e.f.b.b.n.h_2;
import app.billing.BillingManager;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.profile.gender.GenderSelectionDialog;
import app.settings.preference.MatchNearbyListener;

/**
 * Custom view that hosts the account preferences fragment under a title bar; the fragment is
 * created and attached only through showSettingsFragment.
 */
public class ProfileAccountSettingsView extends LinearLayout {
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
     * holding user data after X0 has read the bundle.
     */
    public void showSettingsFragment(b0 fragmentManager, UserWholeData userData, AccountViewMode viewMode, Boolean updateGenderOnServer) {
        settingsFragment = new AccountSettingsFragment();
        settingsFragment.d1(true);

        Bundle bundle = new Bundle();
        if(userData!=null) {
            bundle.putSerializable("userData", userData);
        }
        bundle.putSerializable("viewContext", viewMode);

        // Unboxing a null Boolean would throw here, so null is mapped to true first.
        bundle.putBoolean("updateGenderOnServer", updateGenderOnServer != null ? updateGenderOnServer : true);

        settingsFragment.X0(bundle);

        // X0 always sets userData, even to a fresh UserWholeData when the bundle has none, so this
        // check passes in every case.
        if(settingsFragment.userData != null) {
            j0 trans = new a(fragmentManager);
            trans.f(getId(), settingsFragment);
            trans.c();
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


    public enum AccountViewMode {
        PROFILE,
        SET_PROFILE
    }





    /**
     * Preference fragment for account and privacy switches. viewMode decides which rows stay
     * visible.
     */
    public static class AccountSettingsFragment extends f_2 implements SharedPreferences.OnSharedPreferenceChangeListener{
        public UserWholeData userData;
        public Context hostContext;
        public AccountViewMode viewMode;
        public Around_Profile_BasicPreferenceView genderPreference;
        public boolean updateGenderOnServer = true;
        public int selectedGender = -1;


        @Override
        public void X0(Bundle savedInstanceState) {
            if(savedInstanceState!=null) {
                if(savedInstanceState.containsKey("userData")) {
                    userData = (UserWholeData) savedInstanceState.get("userData");
                }
                viewMode = (AccountViewMode) savedInstanceState.get("viewContext");
                updateGenderOnServer = savedInstanceState.getBoolean("updateGenderOnServer", true);
            }
            // Guarantees userData is never null for the gender summary and dialog.
            if(userData ==null)userData = new UserWholeData();
        }

        @Override
        public void h1(Bundle savedInstanceState, String rootKey) {
            // hostContext is kept so that later async callbacks get a context.
            if(hostContext ==null)hostContext = F();
            g1(R.xml.userprofile_account_preference);

            Around_Profile_PreferenceCatagory preferenceCatagory = (Around_Profile_PreferenceCatagory) l("profile_pref_i_am_category");
            genderPreference = (Around_Profile_BasicPreferenceView) l("profile_pref_i_am");
            genderPreference.M(false);

            Around_Profile_SwitchPreferenceView showmyNearby =  (Around_Profile_SwitchPreferenceView) l("profile_pref_showmenearby");
            Around_Profile_SwitchPreferenceView hideDobPreference = (Around_Profile_SwitchPreferenceView) l("profile_pref_hidemydob");
            hideDobPreference.hideSummary = true;
            Around_Profile_SwitchPreferenceView hideDistancePreference = (Around_Profile_SwitchPreferenceView) l("profile_pref_hidemydistance");
            hideDistancePreference.hideSummary = true;
            Around_Profile_SwitchPreferenceView hideGenderPreference = (Around_Profile_SwitchPreferenceView) l("profile_pref_hidemygender");
            hideGenderPreference.hideSummary = true;
            Preference showmenearbyPreference = (Around_Profile_SwitchPreferenceView) l("profile_pref_showmenearby");
            Preference showmenearbypopPreference = (Around_Profile_SwitchPreferenceView) l("profile_pref_match_only_nearby");


            // This must run after genderPreference is looked up, because it writes that row's
            // summary.
            updateGenderSummary();

            // PROFILE hides only the gender row and its category. SET_PROFILE also hides the
            // date-of-birth, distance and nearby rows.
            if (viewMode == AccountViewMode.PROFILE) {
                genderPreference.S(false);
                preferenceCatagory.S(false);

            } else if (viewMode == AccountViewMode.SET_PROFILE) {
                genderPreference.S(false);
                preferenceCatagory.S(false);
                hideDobPreference.S(false);
                hideDistancePreference.S(false);
                showmenearbyPreference.S(false);
                showmenearbypopPreference.S(false);
            }
        }

        public void updateGenderSummary() {
            // sex is used as an index into gender_list_array, so any value other than -1 must be a
            // valid index there. For example, 1 gives the second entry.
            if(userData !=null && userData.sex != -1) {
                genderPreference.updateSummary( hostContext.getResources().getStringArray(R.array.gender_list_array)[userData.sex],false);
            }else {
                genderPreference.updateSummary("Not specified",true);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference pref = l(key);
            if(key.equals("profile_pref_chat_vibration")) {

            }
        }
        @Override
        public boolean q(final Preference preference) {
            // Preferences without a key fall through as not handled.
            if(preference.y==null)return false;
            else if (preference.y.equals("profile_pref_i_am")) {
                new GenderSelectionDialog().showGenderDialog(F(), userData.sex,new GenderSelectionListener(this));
            }else if(preference.y.equals("profile_pref_match_only_nearby")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) l("profile_pref_match_only_nearby");

                final Context context= this.hostContext;
                // The switch is flipped locally first. The server write stores the inverse of the
                // new state, and MatchNearbyListener settles the final value.
                switchPreferenceCompat.V(!switchPreferenceCompat.a0);


                e.f.d.o.h_2.b().c().n("user_profile")
                        .n(UserHelper.getFirebaseUser().G0()).n("user_privacy").
                        n("matchmenearby").r(!switchPreferenceCompat.a0)
                        .c(new MatchNearbyListener(switchPreferenceCompat, context));
                return true;
            }else if(preference.y.equals("profile_pref_showmenearby")) {

                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) l("profile_pref_showmenearby");
                updateShowMeNearby(this.hostContext, switchPreferenceCompat);
                return true;
            }
            else if(preference.y.equals("profile_pref_hidemydob")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemydob", true);
                return true;
            }else if(preference.y.equals("profile_pref_hidemygender")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) l("profile_pref_hidemygender");
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemygender", false);
                return true;
            }else if(preference.y.equals("profile_pref_hidemydistance")) {
                final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
                updatePrivacySetting(this.hostContext,switchPreferenceCompat, "hidemydistance", true);
                return true;
            }


            return super.q(preference);
        }

    }

    /**
     * Flips the switch, then writes the negation of the new checked state under
     * user_privacy/showmenearby. On completion the switch and the local pref are set from the task
     * result. This needs a signed-in Firebase user, because the uid is read without a null check.
     */
    public static void updateShowMeNearby(final Context context, SwitchPreferenceCompat showmeNearby) {

        if(showmeNearby.a0) {
            showmeNearby.V(false);
        }else showmeNearby.V(true);

        e.f.d.o.h_2.b().c().n("user_profile")
                .n(UserHelper.getFirebaseUser().G0()).n("user_privacy").
                n("showmenearby").r(!showmeNearby.a0)
                .c(new d_2<Void>() {
                    @Override
                    public void a(h_2<Void> task) {
                        // If the write fails, the current state is kept. If it succeeds, the
                        // switch is inverted again, so the write and the reset run in this order.
                        boolean updateValues = showmeNearby.a0;
                        if (task.p()) {
                            updateValues = !showmeNearby.a0;
                        }

                        PrefsHelper.putBoolean2(context,"profile_pref_showmenearby", updateValues);
                        showmeNearby.V(updateValues);

                    }
                });
    }


    /**
     * Same toggle-then-write flow as updateShowMeNearby, keyed by privacySettingKey. Premium-gated
     * settings return early with no purchase, leaving the switch in its flipped state and writing
     * nothing.
     */
    public static void updatePrivacySetting(final Context context, final SwitchPreferenceCompat privacySetting, final String privacySettingKey, final boolean usePremium) {
        if(privacySetting.a0) {
            privacySetting.V(false);
        }else privacySetting.V(true);

        // premium-only settings need an active purchase
        if(usePremium) {
            if(!BillingManager.getInstance().hasActivePurchase()) {
                UiHelper.showSubscriptionPopup(context, null);
                return;
            }
        }
        e.f.d.o.h_2.b().c().n("user_profile")
                .n(UserHelper.getFirebaseUser()!=null? UserHelper.getFirebaseUser().G0():FirebaseAuth.getInstance().c()).n("user_privacy").
                n(privacySettingKey).r(!privacySetting.a0)
                .c(new d_2<Void>() {
                    @Override
                    public void a(h_2<Void> task) {
                        boolean updateValues = privacySetting.a0;
                        if (task.p()) {
                            updateValues = !privacySetting.a0;
                        }

                        // The local pref is stored under the preference's own key, not under
                        // privacySettingKey.
                        PrefsHelper.putBoolean2(context,privacySetting.y , updateValues);
                        privacySetting.V(updateValues);

                    }
                });
    }



}
