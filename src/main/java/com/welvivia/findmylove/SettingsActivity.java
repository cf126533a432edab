package com.welvivia.findmylove;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.CustomViews.AroundListPreferenceView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.Around_Profile_SwitchPreferenceView;
import com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule.ProfileAccountSettingsView;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import app.callbacks.FeedbackClickListener;
import app.callbacks.RemoveAccountCallback;
import app.billing.PresenceRegistry;
import app.billing.ToastResultCallback;
import app.billing.UiHelper;
import app.callback.TextActionListener;
import app.text.MessageFormatter;

import d.b.c.n;
import d.i.c.ContextCompat;
import d.o.b.b0;
import d.o.b.j0;
import d.o.b.o;
import d.v.f_2;
import d.v.j_2;

import e.f.b.b.n.OnCompleteListener;
import e.f.b.b.n.OnFailureListener;
import e.f.b.b.n.OnSuccessListener;
import e.f.b.b.n.Task;
import e.f.d.l.FirebaseUser;
import e.f.d.o.e_2;
import e.f.d.o.h_2;
import e.f.d.o.v.q;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**Base Activity for Settings and Preferences*/
public class SettingsActivity extends n implements  SharedPreferences.OnSharedPreferenceChangeListener {
    //Determine type of preference to display //0 = notifications, 1 = account privacy, 2 = data usage/language, 4 = chat
    public int statType;
//    Used as a split for language and datausagefragment as language should be used directly.
    public static boolean languageOnly;
    public SettingsFragment settingsFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "stat" extra picks both the toolbar title and the fragment's preference screen; a
        // missing extra falls back to 0, the notification screen.
        statType = getIntent().getIntExtra("stat", 0);

        setContentView(R.layout.individual_settings_activity);
        M(findViewById(R.id.toolbar));

        I().m(true);
        I().o(true);
        getFragmentManager().beginTransaction();
        View removeAccountView = findViewById(R.id.removeAccountContainer);
        // The remove-account row starts hidden and is shown only for the account privacy screen
        // (case 1).
        removeAccountView.setVisibility(View.GONE);
        //Choose which fragment to display and set title
        switch(statType){
            case 0:
                I().u(getString(R.string.notification));
                break;
            case 1:
                I().u(getString(R.string.account_privacy_settings));
                removeAccountView.setVisibility(View.VISIBLE);
                removeAccountView.setOnClickListener( new FeedbackClickListener(this));
                //Change colour of left drawable in textview of removeAccountContainer
                MessageFormatter.tintCompoundDrawables(new WeakReference<>(findViewById(R.id.removeAccountText)), 0,
                        ContextCompat.getColor(this, R.color.light_red));
                break;
            case 2:
                // The flag is static, so it persists across instances and is read later by the
                // fragment when the data usage screen is built.
                languageOnly = getIntent().getBooleanExtra("languageonly", false);
                if(languageOnly)
                    I().u(getString(R.string.choose_language));
                else I().u(getString(R.string.data_usage_settings));
                break;
            case 4:
                I().u(getString(R.string.chat_settings));
                break;
        }

        // The fragment reads its screen type from this static field rather than from arguments, so
        // it must be set before the fragment is created and attached.
        SettingsFragment.settingsType = statType;
        settingsFragment = new SettingsFragment();
        final b0 fm = D();
        final j0 ft2 = new d.o.b.a(fm);
        ft2.f(R.id.linearlay, settingsFragment);
        ft2.c();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the fragment hears preference changes only
        // while this activity is in the foreground.
        settingsFragment.k0.g.l().unregisterOnSharedPreferenceChangeListener(settingsFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsFragment.k0.g.l().registerOnSharedPreferenceChangeListener(settingsFragment);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any change reported to the activity itself rebuilds it, which also reapplies the title
        // and the chosen preference screen.
        recreate();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Keep-alive is on between onStart and onStop, so it covers the whole time the settings
        // screen is visible.
        PresenceRegistry.onlineStatusPoller.setKeepAlive(true);
    }
    @Override
    public void onStop() {
        PresenceRegistry.onlineStatusPoller.setKeepAlive(false);
        super.onStop();
    }
    /**
     * Builds one of four preference screens from the static settingsType and pushes privacy
     * changes to the user's profile node, restoring the local value when the write fails.
     */
    public static class SettingsFragment extends f_2
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        public static int settingsType;
        public SharedPreferences prefs;

        public FirebaseUser currentUser;
        public AroundListPreferenceView currentListPref;
        public MultiSelectListPreference dataUsageChatPref;
        public Set<String> selectedSet;
        public String[] selectedValues;
        public Preference ringtonePref;
        /**
         * Last values confirmed by the server for list preferences, keyed by preference key;
         * syncPreference restores from here on failure and updates it on success.
         */
        public HashMap<String, String> listValues = new HashMap<>();
        /**
         * Same role as listValues for switch preferences. Nothing here fills it up front, so a
         * restore before any successful write finds no entry.
         */
        public HashMap<String, Boolean> switchValues = new HashMap<>();

        @Override
        public void h1(Bundle savedInstanceState, String rootKey) {
            currentUser = FirebaseAuth.getInstance().f;
            //Add necessary preferences based on settings Type
            switch (settingsType) {
                case 0:
                    g1(R.xml.notification_settings);
                    setRingtoneSummary("pref_chat_notification_sound",
                            j_2.a(C()).getString("pref_chat_notification_sound", null));
                    // The notification screen has two list preferences, so the shared
                    // currentListPref field is reused for each in turn.
                    currentListPref = (AroundListPreferenceView) l("pref_chat_vibration");
                    currentListPref.Q(currentListPref.W());
                    currentListPref = (AroundListPreferenceView) l("pref_chat_notification_light");
                    currentListPref.Q(currentListPref.W());
                    break;
                case 1:
                    g1(R.xml.account_privacy_settings);
                    prefs = k0.g.l();
                    currentListPref = (AroundListPreferenceView) l("profile_match_percent_preference");
                    currentListPref.Q(currentListPref.W());
                    // The stored value must parse as an integer index, or parseInt throws and the
                    // screen fails to build.
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.i0));
                    // Records the starting value so a failed server update can be rolled back to
                    // it.
                    listValues.put("profile_match_percent_preference", currentListPref.i0);
                    currentListPref = (AroundListPreferenceView) l("profile_image_privacy");
                    currentListPref.Q(currentListPref.W());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.i0));
                    listValues.put("profile_image_privacy", currentListPref.i0);
                    currentListPref = (AroundListPreferenceView) l("profile_status_privacy");
                    currentListPref.Q(currentListPref.W());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.i0));
                    listValues.put("profile_status_privacy", currentListPref.i0);
                    currentListPref = (AroundListPreferenceView) l("profile_activity_status_privacy");
                    currentListPref.Q(currentListPref.W());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.i0));
                    listValues.put("profile_activity_status_privacy", currentListPref.i0);

                    Around_Profile_SwitchPreferenceView showMePre = (Around_Profile_SwitchPreferenceView) l("profile_pref_showmenearby");
                    showMePre.warningMessageId = R.string.show_me_in_near_by_warning_message;
                    // Refresh the shown warning only if the view is already bound
                    if (showMePre.warningMessageView != null) {
                        showMePre.updateWarningMessage();
                    }
                    break;
                case 2:
                    g1(R.xml.data_usage);
                    prefs = k0.g.l();
                    currentListPref = (AroundListPreferenceView) l("pref_language");
                    currentListPref.Q(currentListPref.W());
                    //Show data usage chat only if not language specific
                    if(!languageOnly) {
                        dataUsageChatPref = (MultiSelectListPreference) l("data_usage_chat");
                        // Assumes the set is already stored; if the key is absent, getStringSet
                        // returns null and toArray throws.
                        selectedSet = prefs.getStringSet("data_usage_chat", null);
                        selectedValues = selectedSet.toArray(new String[0]);
                        //set selected summary
                        dataUsageChatPref.Q("" + buildSelectedSummary(selectedValues, R.array.data_usage_chat_entry));
                    }else {
                        // In language-only mode the data usage entries are hidden, leaving just
                        // the language picker.
                        l("data_usage_chat").S(false);
                        l("data_usage_feedd").S(false);
                        l("media_autodownload_tag").S(false);
                    }
                    currentListPref.S(false);
                    break;
                case 4:
                    g1(R.xml.chat_settings);
                    prefs = k0.g.l();
                    currentListPref = (AroundListPreferenceView) l("pref_chat_font_size");
                    currentListPref.Q(currentListPref.W());
                    break;
            }
        }
        @Override
        public void f0(int requestCode, int resultCode, Intent data) {
            // Request code 1 matches the ringtone picker launched from q below.
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (ringtone != null) {
                    // commit writes synchronously, so the stored value is in place before the
                    // summary is refreshed from it.
                    j_2.a(C()).edit().putString("pref_chat_notification_sound", ringtone.toString())
                            .commit();
                    setRingtoneSummary("pref_chat_notification_sound", ringtone.toString());
                }
            }
            super.f0(requestCode, resultCode, data);
        }
        /**
         * A null or empty uri, or the system default notification uri, is shown as the default
         * text; any other uri is shown by its ringtone title.
         */
        public void setRingtoneSummary(String key, String uri){
            String name;
            ringtonePref = l(key);
            if(uri==null||uri.equals("")){
                name = X(R.string.default_text);
            }else {
                Ringtone ringtone = RingtoneManager.getRingtone(C(), Uri.parse(uri));
                name = ringtone.getTitle(F());
                // The default notification uri resolves to a concrete tone's title, so the label
                // is replaced to make clear the system default is in use.
                if(Uri.parse(uri).equals(Settings.System.DEFAULT_NOTIFICATION_URI))
                {
                    name = X(R.string.default_text);
                }
            }

            ringtonePref.Q(name);
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Preference preref = l(key);
            if(preref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) preref;
                listPref.Q(listPref.W());
                if(preref instanceof AroundListPreferenceView &&
                        ((AroundListPreferenceView) preref).entries!=null)
                    ((AroundListPreferenceView) preref)
                            .setSummaryToEntry(Integer.parseInt(((AroundListPreferenceView) preref).i0));
                // List values are stored as strings; "0" is used when the key has no value.
                String value = sharedPreferences.getString(key, "0");
                switch(key) {
                    case "profile_match_percent_preference": {
                        final String currentKey = key;
                        final o context = C();
                        // The match percent must be numeric, or parseInt throws inside the change
                        // callback.
                        final int percent = Integer.parseInt(value);
                        TextActionListener listener = new TextActionListener() {

                            @Override
                            public void onTextAction(String value) {
                                //Revert the list preference so it matches the server value
                                syncPreference(currentKey, true);
                            }

                            @Override
                            public void onTextResult(String value) {

                            }
                        };
                        UserDataSERVER data = new UserDataSERVER();
                        data.minMatchPercent = percent;
                        data.userId = FirebaseAuth.getInstance().c();
                        UiHelper.showProgressDialog(context, null, R.string.updating_profile, true);
                        UiHelper.showProgress();
                        UiHelper.sendUserData(context,null, data, new ToastResultCallback(context, listener));
                        break;
                    }
                    // Each privacy list maps its preference key to a field name under the user's
                    // user_privacy node.
                    case "profile_image_privacy":
                        updatePrivacySetting(value, "profile_picture", key);
                        break;
                    case "profile_status_privacy":
                        updatePrivacySetting(value, "profile_status", key);
                        break;
                    case "profile_location_privacy":
                        updatePrivacySetting(value, "location", key);
                        break;
                    case "profile_music_privacy":
                        updatePrivacySetting(value, "profile_music", key);
                        break;
                    case "profile_activity_status_privacy":
                        updatePrivacySetting(value, "activity_status", key);
                        break;
                    case "pref_language": {
                        Context context = C();
                        // Stored language values are "lang" or "lang_COUNTRY"; "zz" (also used
                        // when nothing is stored) selects English. For example, "pt_BR" gives
                        // Locale("pt", "BR").
                        String[] langParts = TextUtils.split(j_2.a(C()).getString("pref_language", "zz"), "_");
                        Locale locale;
                        if(langParts[0].equals("zz")) {
                            locale = new Locale("en");
                        } else {
                            locale = langParts.length == 2 ? new Locale(langParts[0], langParts[1]) : new Locale(langParts[0]);
                        }
                        Configuration config = context.getResources().getConfiguration();
                        // The configuration is updated only when the locale actually changes, but
                        // the activity is recreated either way so the new strings load.
                        if(!config.locale.equals(locale)) {
                            config.locale = locale;
                            // Layout direction (right-to-left or left-to-right) follows the locale
                            // from API 17, where setLayoutDirection was added.
                            if(Build.VERSION.SDK_INT >= 17)
                                config.setLayoutDirection(locale);
                            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                        }

                        C().recreate();
                        break;
                    }
                    default:
                        break;
                }
            } else if(preref instanceof MultiSelectListPreference){
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preref;
                // Only the data usage screen loads prefs, so this branch relies on prefs being set
                // there.
                selectedSet = prefs.getStringSet(key, null);
                selectedValues = selectedSet.toArray(new String[0]);
                multiSelectListPreference.Q("" + buildSelectedSummary(selectedValues, R.array.data_usage_chat_entry));

            } else if(preref instanceof SwitchPreferenceCompat) {
                SwitchPreferenceCompat swPre = (SwitchPreferenceCompat) preref;
                switch(key){
                    case "anyonemessage":
                        // A switch that reads as off is sent as "2", and one that reads as on is
                        // sent as "0".
                        updatePrivacySetting(!swPre.a0?"2":"0", "anyonemessage", key);
                        break;
                    case "anyonefollow":
                        updatePrivacySetting(!swPre.a0?"2":"0", "anyonefollow", key);
                        break;
                }
            }
        }
        /**
         * With revert true, the widget is restored from the cached server value. With revert
         * false, the widget's current value becomes the new cached value. A null key does nothing.
         */
        public void syncPreference(String key, boolean revert){
            if(key==null)
                return;
            Preference syncPref = l(key);
            if(syncPref instanceof ListPreference){
                ListPreference syncListPref = (ListPreference) syncPref;
                syncListPref.Q(syncListPref.W());
                if(syncPref instanceof AroundListPreferenceView &&
                        ((AroundListPreferenceView) syncPref).entries!=null)
                    ((AroundListPreferenceView) syncListPref)
                            .setSummaryToEntry(Integer.parseInt(((AroundListPreferenceView) syncListPref).i0));
                // If the key was never cached, listValues.get returns null and that null is passed
                // on.
                if(revert)syncListPref.X(listValues.get(key));
                else listValues.put(key, syncListPref.i0);
            } else if(syncPref instanceof SwitchPreferenceCompat){
                SwitchPreferenceCompat switchPrefCompat = (SwitchPreferenceCompat) syncPref;
                // switchValues.get returns a Boolean; a missing key gives null, which throws when
                // unboxed to boolean.
                if(revert)switchPrefCompat.V(switchValues.get(key));
                else switchValues.put(key, switchPrefCompat.a0);
            }
        }
        public void updatePrivacySetting(String value, String field, final String preferenceKey) {
            // An empty field name has no node to write to, so nothing is sent and no progress
            // dialog is shown.
            if(field.equals("")) return;
            UiHelper.showProgressDialog(C(), null, R.string.updating_privacy, true);
            UiHelper.showProgress();
            // Offline, the preference is restored at once, but the write below is still queued and
            // the progress dialog stays up until a callback runs.
            if(!UiHelper.isNetworkConnected(C())) {
                syncPreference(preferenceKey, true);
            }
            //Write the privacy value directly to the user's privacy node
            e_2 docRef = h_2.b().c().n("user_profile")
                    .n(currentUser.G0()).n("user_privacy").n(field);
            docRef.s(value, q.b(docRef.b_3, null), null).
                    c(new OnCompleteListener<Void>() {
                        @Override
                        public void a(Task<Void> task) {
                        }
                    }).f(new OnSuccessListener() {
                @Override
                public void b(Object result) {
                    UiHelper.dismissProgress();
                    // Success makes the new local value the reference for later restores.
                    syncPreference(preferenceKey, false);
                }
            }).d(new OnFailureListener() {
                @Override
                public void d(Exception e) {
                    // The preference is restored before the progress is dismissed and the error
                    // toast is shown.
                    syncPreference(preferenceKey, true);
                    UiHelper.dismissProgress();
                    Toast.makeText(C(), R.string.failed_to_update_profile, Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public boolean q(Preference preference) {
            // Preferences without a key fall straight through to the default click handling.
            final String preferenceKey = preference.y;

            if(preferenceKey==null) return super.q(preference);
            if(preferenceKey.equals("pref_chat_notification_sound")){
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Both the default and the silent entries are offered; a silent pick comes back as
                // a null uri and is ignored in f0.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                String uri = j_2.a(C()).getString("pref_chat_notification_sound", null);
                // With nothing stored, the picker opens with the system default notification sound
                // preselected.
                if(uri==null||uri.equals("")){
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                }else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
                }
                startActivityForResult(intent, 1);

                return true;
            }
            else if(preference.y.equals("pref_remove_account")){
                o activity = C();
                // Removing the account goes through the feedback and rating prompt first; the
                // click then also falls through to the default handling.
                FeedBackReportActivity.maybeShowRatingPrompt(activity, new RemoveAccountCallback(activity), true);
            } else if(preference.y.equals("profile_pref_showmenearby")){
                SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat)l("profile_pref_showmenearby");
                ProfileAccountSettingsView.updateShowMeNearby(F(), switchPreferenceCompat);
                return true;
            }
            return super.q(preference);
        }
        /**
         * Turns the stored index strings into a label listing the matching entries from arrayId,
         * newest first. For example, {"0","2"} with entries [A,B,C] gives "Choosen : C, A", and an
         * empty set gives "None Selected".
         */
        public  String buildSelectedSummary(String[] selected, int arrayId) {
            String[] arrayKeys = T().getStringArray(arrayId);
            String result = new String();
            ArrayList<Integer> valsIndices = new ArrayList<>();
            int totalEntries = selected.length;
            //------------------convertToIntegers-------------------//
            for (int valueIndex = 0; valueIndex < totalEntries; valueIndex++) {
                try {
                    int val = Integer.parseInt(selected[valueIndex]);
                    valsIndices.add(val);
                } catch (Exception e) {

                }
            }
            //---------------------append Keys---------------------------------//
            for (int index = valsIndices.size() - 1; index >= 0; index--) {
                if (result.isEmpty()){
                    result += "Choosen : ";
                }
                // Every entry after the first one written gets a comma before it.
                if (index < valsIndices.size() - 1) result += ", ";
                result += arrayKeys[valsIndices.get(index)];
            }
            return result.isEmpty()? "None Selected": result;
        }
    }
}
