/*
 * Shows one of several settings screens, chosen by the integer "stat" extra. The activity sets the
 * toolbar title and the remove-account row, then hands the screen type to the nested fragment
 * through a static field, because the fragment reads that field rather than an argument. While the
 * activity is resumed, the fragment listens for shared preference changes. Privacy list and switch
 * changes are sent to the server, and on failure or with no network the row is put back to the
 * value kept in listValues or switchValues. A language change updates the resources' locale and
 * recreates the activity.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**Base Activity for Settings and Preferences*/
public class SettingsActivity extends AppCompatActivity implements  SharedPreferences.OnSharedPreferenceChangeListener {
    //Determine type of preference to display //0 = notifications, 1 = account privacy, 2 = data usage/language, 4 = chat
    public int statType;
//    Used as a split for language and datausagefragment as language should be used directly.
    public static boolean languageOnly;
    /**
     * Created in onCreate. onPause and onResume reach its preference screen to unregister and
     * register it as the change listener, so they rely on onCreate having run and the fragment
     * having built its screen.
     */
    public SettingsFragment settingsFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0, the notification screen, when the extra is absent.
        statType = getIntent().getIntExtra("stat", 0);

        setContentView(R.layout.individual_settings_activity);
        setSupportActionBar(findViewById(R.id.toolbar));

        // getSupportActionBar returns the toolbar installed on the line above, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getFragmentManager().beginTransaction();
        View removeAccountView = findViewById(R.id.removeAccountContainer);
        // Hidden first so that only the account privacy screen (type 1) shows the remove-account
        // row.
        removeAccountView.setVisibility(View.GONE);
        //Choose which fragment to display and set title
        switch(statType){
            case 0:
                getSupportActionBar().setTitle(getString(R.string.notification));
                break;
            case 1:
                getSupportActionBar().setTitle(getString(R.string.account_privacy_settings));
                removeAccountView.setVisibility(View.VISIBLE);
                removeAccountView.setOnClickListener( new FeedbackClickListener(this));
                //Change colour of left drawable in textview of removeAccountContainer
                MessageFormatter.tintCompoundDrawables(new WeakReference<>(findViewById(R.id.removeAccountText)), 0,
                        ContextCompat.getColor(this, R.color.light_red));
                break;
            case 2:
                // languageOnly is static, so the value set here stays in place until the next
                // type-2 launch sets it again. The fragment reads it in onCreatePreferences to
                // decide which data usage rows to hide.
                languageOnly = getIntent().getBooleanExtra("languageonly", false);
                if(languageOnly)
                    getSupportActionBar().setTitle(getString(R.string.choose_language));
                else getSupportActionBar().setTitle(getString(R.string.data_usage_settings));
                break;
            case 4:
                getSupportActionBar().setTitle(getString(R.string.chat_settings));
                break;
        }

        // Must be assigned before the fragment is created, because onCreatePreferences switches on
        // this static field to pick the preference file.
        SettingsFragment.settingsType = statType;
        settingsFragment = new SettingsFragment();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so after recreate() the container holds one settings fragment
        // and not the restored one plus a new one.
        transaction.replace(R.id.linearlay, settingsFragment);
        transaction.commit();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the fragment reacts to preference changes only while this
        // screen is in the foreground.
        settingsFragment.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(settingsFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsFragment.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(settingsFragment);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Recreating rebuilds the toolbar title and a fresh fragment from the current stored
        // values.
        recreate();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Keep-alive is switched on here and off in onStop, so it spans exactly the time this
        // screen is visible.
        PresenceRegistry.poller.setKeepAlive(true);
    }
    @Override
    public void onStop() {
        PresenceRegistry.poller.setKeepAlive(false);
        super.onStop();
    }
    /**
     * Builds the preference rows for settingsType and keeps their summaries in step with the
     * chosen values. It also pushes privacy changes to the server and puts rows back when a change
     * cannot be saved.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Static so the activity can set it before constructing the fragment; each
         * onCreatePreferences call reads it once.
         */
        public static int settingsType;
        /**
         * Assigned from the preference screen for types 1, 2 and 4; it stays null on the
         * notification screen (type 0).
         */
        public SharedPreferences prefs;

        public FirebaseUser currentUser;
        /**
         * Scratch reference, reused for whichever list row is being set up at the moment.
         */
        public AroundListPreferenceView currentListPref;
        public MultiSelectListPreference dataUsageChatPref;
        public Set<String> selectedSet;
        public String[] selectedValues;
        public Preference ringtonePref;
        /**
         * Value last accepted for each list privacy row, keyed by preference key. syncPreference
         * restores a row from here on revert and stores the row's current value here after a
         * successful write.
         */
        public HashMap<String, String> listValues = new HashMap<>();
        /**
         * Same role as listValues for switch preferences, filled when the screen opens.
         */
        public HashMap<String, Boolean> switchValues = new HashMap<>();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Read once when the screen is built; updatePrivacySetting builds its database path
            // from this user's uid.
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            //Add necessary preferences based on settings Type
            switch (settingsType) {
                case 0:
                    addPreferencesFromResource(R.xml.notification_settings);
                    // Shows the stored sound's title, or the default label when nothing has been
                    // stored yet.
                    setRingtoneSummary("pref_chat_notification_sound",
                            PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("pref_chat_notification_sound", null));
                    currentListPref = (AroundListPreferenceView) findPreference("pref_chat_vibration");
                    // getEntry is the label matching the stored value, so the summary shows the
                    // current choice.
                    currentListPref.setSummary(currentListPref.getEntry());
                    currentListPref = (AroundListPreferenceView) findPreference("pref_chat_notification_light");
                    currentListPref.setSummary(currentListPref.getEntry());
                    break;
                case 1:
                    addPreferencesFromResource(R.xml.account_privacy_settings);
                    prefs = getPreferenceScreen().getSharedPreferences();
                    currentListPref = (AroundListPreferenceView) findPreference("profile_match_percent_preference");
                    currentListPref.setSummary(currentListPref.getEntry());
                    // setSummaryToEntry takes the value parsed as an integer, so these rows must
                    // hold numeric strings; a non-numeric value throws NumberFormatException while
                    // the screen is built.
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.getValue()));
                    // This row is sent through UiHelper, not updatePrivacySetting. The value kept
                    // here is what the listener's revert in onSharedPreferenceChanged restores.
                    listValues.put("profile_match_percent_preference", currentListPref.getValue());
                    currentListPref = (AroundListPreferenceView) findPreference("profile_image_privacy");
                    currentListPref.setSummary(currentListPref.getEntry());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.getValue()));
                    listValues.put("profile_image_privacy", currentListPref.getValue());
                    currentListPref = (AroundListPreferenceView) findPreference("profile_status_privacy");
                    currentListPref.setSummary(currentListPref.getEntry());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.getValue()));
                    listValues.put("profile_status_privacy", currentListPref.getValue());
                    currentListPref = (AroundListPreferenceView) findPreference("profile_activity_status_privacy");
                    currentListPref.setSummary(currentListPref.getEntry());
                    currentListPref.setSummaryToEntry(Integer.parseInt(currentListPref.getValue()));
                    listValues.put("profile_activity_status_privacy", currentListPref.getValue());
                    // the starting values of the other privacy rows, for a failed or offline change
                    listValues.put("profile_location_privacy", ((ListPreference) findPreference("profile_location_privacy")).getValue());
                    listValues.put("profile_music_privacy", ((ListPreference) findPreference("profile_music_privacy")).getValue());
                    switchValues.put("anyonemessage", ((SwitchPreferenceCompat) findPreference("anyonemessage")).isChecked());
                    switchValues.put("anyonefollow", ((SwitchPreferenceCompat) findPreference("anyonefollow")).isChecked());

                    // The warning text id is set whether or not the row's view exists yet, so the
                    // row can show it whenever it is bound later.
                    Around_Profile_SwitchPreferenceView showMeNearbyPref = (Around_Profile_SwitchPreferenceView) findPreference("profile_pref_showmenearby");
                    showMeNearbyPref.warningResId = R.string.show_me_in_near_by_warning_message;
                    // Refresh the shown warning only if the view is already bound
                    if (showMeNearbyPref.warningView != null) {
                        showMeNearbyPref.updateWarning();
                    }
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.data_usage);
                    prefs = getPreferenceScreen().getSharedPreferences();
                    currentListPref = (AroundListPreferenceView) findPreference("pref_language");
                    currentListPref.setSummary(currentListPref.getEntry());
                    //Show data usage chat only if not language specific
                    if(!languageOnly) {
                        // Outside language-only mode the language row is hidden and the chat
                        // auto-download row gets a summary of its selected values.
                        currentListPref.setVisible(false);
                        dataUsageChatPref = (MultiSelectListPreference) findPreference("data_usage_chat");
                        // Uses a null default, so a set must already be stored under
                        // data_usage_chat; otherwise toArray on the next line throws
                        // NullPointerException.
                        selectedSet = prefs.getStringSet("data_usage_chat", null);
                        selectedValues = selectedSet.toArray(new String[0]);
                        //set selected summary
                        dataUsageChatPref.setSummary("" + buildSelectedSummary(selectedValues, R.array.data_usage_chat_entry));
                    }else {
                        // Language-only mode hides the three data usage rows and leaves the
                        // language row showing.
                        findPreference("data_usage_chat").setVisible(false);
                        findPreference("data_usage_feedd").setVisible(false);
                        findPreference("media_autodownload_tag").setVisible(false);
                    }
                    break;
                case 4:
                    addPreferencesFromResource(R.xml.chat_settings);
                    prefs = getPreferenceScreen().getSharedPreferences();
                    // The font size row shows the label of its stored choice.
                    currentListPref = (AroundListPreferenceView) findPreference("pref_chat_font_size");
                    currentListPref.setSummary(currentListPref.getEntry());
                    break;
            }
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 1 matches the ringtone picker launched from onPreferenceTreeClick below.
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                // data is read only after RESULT_OK, when the picker has put the picked URI in its
                // extras.
                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (ringtone != null) {
                    // commit() writes at once, so the new URI is stored before the summary refresh
                    // and before the next click reads it to preselect the picker.
                    PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putString("pref_chat_notification_sound", ringtone.toString())
                            .commit();
                    setRingtoneSummary("pref_chat_notification_sound", ringtone.toString());
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        /**
         * A null or empty URI, and the system default notification URI, both show the app's
         * default label. Any other URI shows the title RingtoneManager gives for it.
         */
        public void setRingtoneSummary(String key, String uri){
            String name;
            ringtonePref = findPreference(key);
            if(uri==null||uri.equals("")){
                name = getString(R.string.default_text);
            }else {
                Ringtone ringtone = RingtoneManager.getRingtone(requireActivity(), Uri.parse(uri));
                name = ringtone.getTitle(requireContext());
                // Checked after the title lookup, so the default URI shows the app's label instead
                // of the system's title for that sound.
                if(Uri.parse(uri).equals(Settings.System.DEFAULT_NOTIFICATION_URI))
                {
                    name = getString(R.string.default_text);
                }
            }

            ringtonePref.setSummary(name);
        }


        /**
         * Called for each changed key while registered, which is from onResume to onPause. It
         * dispatches on row type: list rows refresh their summary and then send the new value,
         * multi-select rows rebuild their selection summary, and the two privacy switches send a
         * numeric code.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // findPreference gives null for keys not on this screen, and null fails every
            // instanceof check below, so such changes are ignored.
            Preference changedPref = findPreference(key);
            if(changedPref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) changedPref;
                listPref.setSummary(listPref.getEntry());
                if(changedPref instanceof AroundListPreferenceView &&
                        ((AroundListPreferenceView) changedPref).entries!=null)
                    ((AroundListPreferenceView) changedPref)
                            .setSummaryToEntry(Integer.parseInt(((AroundListPreferenceView) changedPref).getValue()));
                // The stored value is read back as a string; "0" is used only when nothing is
                // stored for the key.
                String value = sharedPreferences.getString(key, "0");
                switch(key) {
                    case "profile_match_percent_preference": {
                        final String currentKey = key;
                        final FragmentActivity context = requireActivity();
                        // parseInt runs before any request is made, so a non-numeric value throws
                        // before a dialog is shown.
                        final int percent = Integer.parseInt(value);
                        // Passed to ToastResultCallback. onTextAction puts the row back to the
                        // value kept in listValues; onTextResult does nothing.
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
                        // Only minMatchPercent and userId are set on the object sent to the
                        // server.
                        UserDataSERVER data = new UserDataSERVER();
                        data.minMatchPercent = percent;
                        data.userId = FirebaseAuth.getInstance().getUid();
                        // The progress dialog is shown before sending; ToastResultCallback
                        // receives the listener that handles the outcome.
                        UiHelper.showProgressDialog(context, null, R.string.updating_profile, true);
                        UiHelper.showProgress();
                        UiHelper.sendUserData(context,null, data, new ToastResultCallback(context, listener));
                        break;
                    }
                    case "profile_image_privacy":
                        // Each privacy list row maps to a field name under the user's user_privacy
                        // node. The list value string is stored as it is.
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
                        Context context = requireActivity();
                        // The stored code is split on "_". "zz", which is also the fallback when
                        // nothing is stored, selects English. "pt_BR" gives language pt with
                        // country BR, and a single part such as "fr" gives a locale with language
                        // only.
                        String[] langParts = TextUtils.split(PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("pref_language", "zz"), "_");
                        Locale locale;
                        if(langParts[0].equals("zz")) {
                            locale = new Locale("en");
                        } else {
                            locale = langParts.length == 2 ? new Locale(langParts[0], langParts[1]) : new Locale(langParts[0]);
                        }
                        Configuration config = context.getResources().getConfiguration();
                        // The configuration changes only when the locale differs, but the activity
                        // is recreated in either case.
                        if(!config.locale.equals(locale)) {
                            config.locale = locale;
                            // setLayoutDirection exists from API 17, so older devices keep their
                            // current layout direction.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                config.setLayoutDirection(locale);
                            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                        }

                        requireActivity().recreate();
                        break;
                    }
                    default:
                        break;
                }
            } else if(changedPref instanceof MultiSelectListPreference){
                MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) changedPref;
                // Reads through prefs and converts the set to an array. The summary always uses
                // the data_usage_chat entry labels, whichever multi-select key changed.
                selectedSet = prefs.getStringSet(key, null);
                selectedValues = selectedSet.toArray(new String[0]);
                multiSelectListPreference.setSummary("" + buildSelectedSummary(selectedValues, R.array.data_usage_chat_entry));

            } else if(changedPref instanceof SwitchPreferenceCompat) {
                SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat) changedPref;
                switch(key){
                    case "anyonemessage":
                        // A checked switch is sent as "0" and an unchecked one as "2"; the
                        // database field name is the same as the preference key.
                        updatePrivacySetting(!switchPref.isChecked()?"2":"0", "anyonemessage", key);
                        break;
                    case "anyonefollow":
                        updatePrivacySetting(!switchPref.isChecked()?"2":"0", "anyonefollow", key);
                        break;
                }
            }
        }
        /**
         * With revert true, it puts the row back to the value kept in listValues or switchValues;
         * with revert false, it records the row's current value as the kept value. List rows also
         * refresh their summary first. setValue and setChecked store the value, so while the
         * listener is registered a revert that changes the value raises another change event for
         * the key.
         */
        public void syncPreference(String key, boolean revert){
            if(key==null)
                return;
            Preference syncPref = findPreference(key);
            if(syncPref instanceof ListPreference){
                ListPreference syncListPref = (ListPreference) syncPref;
                syncListPref.setSummary(syncListPref.getEntry());
                if(syncPref instanceof AroundListPreferenceView &&
                        ((AroundListPreferenceView) syncPref).entries!=null)
                    ((AroundListPreferenceView) syncListPref)
                            .setSummaryToEntry(Integer.parseInt(((AroundListPreferenceView) syncListPref).getValue()));
                if(revert)syncListPref.setValue(listValues.get(key));
                else listValues.put(key, syncListPref.getValue());
            } else if(syncPref instanceof SwitchPreferenceCompat){
                SwitchPreferenceCompat switchPrefCompat = (SwitchPreferenceCompat) syncPref;
                if(revert)switchPrefCompat.setChecked(switchValues.get(key));
                else switchValues.put(key, switchPrefCompat.isChecked());
            }
        }
        /**
         * Writes one value to user_profile/<uid>/user_privacy/<field> in Firebase Realtime
         * Database and shows a progress dialog while it runs. On success the row keeps its new
         * value and that value becomes the kept one. On failure the kept value is restored and a
         * toast is shown.
         */
        public void updatePrivacySetting(String value, String field, final String preferenceKey) {
            // An empty field name returns before any dialog or write.
            if(field.equals("")) return;
            UiHelper.showProgressDialog(requireActivity(), null, R.string.updating_privacy, true);
            UiHelper.showProgress();
            // Offline, the preference is restored at once and nothing is written.
            if(!UiHelper.isNetworkConnected(requireActivity())) {
                syncPreference(preferenceKey, true);
                UiHelper.dismissProgress();
                return;
            }
            //Write the privacy value directly to the user's privacy node
            DatabaseReference docRef = FirebaseDatabase.getInstance().getReference().child("user_profile")
                    .child(currentUser.getUid()).child("user_privacy").child(field);
            // The complete listener does nothing; the outcome is handled by the success and
            // failure listeners.
            docRef.setValue(value).
                    addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    }).addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    UiHelper.dismissProgress();
                    // Records the accepted value so a later revert of this row goes back to it.
                    syncPreference(preferenceKey, false);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Restores the row from the kept value before closing the dialog and telling
                    // the user.
                    syncPreference(preferenceKey, true);
                    UiHelper.dismissProgress();
                    Toast.makeText(requireActivity(), R.string.failed_to_update_profile, Toast.LENGTH_SHORT).show();
                }
            });
        }
        /**
         * Handles three keys itself and passes every other click to the base class.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            final String preferenceKey = preference.getKey();

            // Rows without a key get only the default handling.
            if(preferenceKey==null) return super.onPreferenceTreeClick(preference);
            if(preferenceKey.equals("pref_chat_notification_sound")){
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Both the default and the silent entries are offered; a silent pick comes back as
                // a null uri and is ignored in onActivityResult.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                // The picker's default choice is the same URI that setRingtoneSummary labels as
                // default.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                String uri = PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString("pref_chat_notification_sound", null);
                // Preselects the stored sound, or the default notification sound when none is
                // stored.
                if(uri==null||uri.equals("")){
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                }else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
                }
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with request code 1.
                startActivityForResult(intent, 1);

                return true;
            }
            else if(preference.getKey().equals("pref_remove_account")){
                FragmentActivity activity = requireActivity();
                // This case falls through to the base class after starting the prompt, unlike the
                // other two cases, which return true.
                FeedBackReportActivity.maybeShowRatingPrompt(activity, new RemoveAccountCallback(activity), true);
            } else if(preference.getKey().equals("profile_pref_showmenearby")){
                SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat)findPreference("profile_pref_showmenearby");
                // Returning true keeps the base class from handling the click as well.
                ProfileAccountSettingsView.updateShowMeNearby(requireContext(), switchPreferenceCompat);
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }
        /**
         * Turns stored selection values into a readable label list. Each value is parsed as an
         * index into the string array, values that are not integers are skipped, and labels are
         * joined in reverse input order. For example, {"0","2"} with entries {A,B,C} gives
         * "Choosen : C, A"; an empty or non-numeric selection gives "None Selected".
         */
        public  String buildSelectedSummary(String[] selected, int arrayId) {
            String[] arrayKeys = getResources().getStringArray(arrayId);
            String result = new String();
            ArrayList<Integer> valsIndices = new ArrayList<>();
            int totalEntries = selected.length;
            //------------------convertToIntegers-------------------//
            for (int valueIndex = 0; valueIndex < totalEntries; valueIndex++) {
                try {
                    int val = Integer.parseInt(selected[valueIndex]);
                    // Only parsing failures are caught; a parsed index must lie within the entry
                    // array or the append step throws.
                    valsIndices.add(val);
                } catch (Exception e) {

                }
            }
            //---------------------append Keys---------------------------------//
            for (int index = valsIndices.size() - 1; index >= 0; index--) {
                if (result.isEmpty()){
                    result += "Choosen : ";
                }
                // A comma goes before each label except the first one appended.
                if (index < valsIndices.size() - 1) result += ", ";
                result += arrayKeys[valsIndices.get(index)];
            }
            return result.isEmpty()? "None Selected": result;
        }
    }
}
