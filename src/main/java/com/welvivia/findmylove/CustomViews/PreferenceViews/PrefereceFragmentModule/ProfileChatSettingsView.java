/*
 * Hosts the chat notification settings. The view inflates a titled layout, and
 * showSettingsFragment places a ChatSettingsFragment in it, passing the user's sound URI and
 * vibration and light modes in a bundle. The fragment keeps those values in fields, builds the
 * preferences and fills every summary through updateSummaries. A sound tap opens the system
 * ringtone picker, and onActivityResult takes the result; vibration and light changes arrive
 * through onSharedPreferenceChanged; the mute switch opens a duration dialog or clears the mute.
 * Notification changes are saved through UserHelper with only the changed value and null for the
 * others; mute changes save an end time or 0.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews.PrefereceFragmentModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.welvivia.findmylove.CustomViews.AroundListPreferenceView;
import com.welvivia.findmylove.CustomViews.AroundPreferenceView;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.R;

import app.billing.UiHelper;
import app.billing.UserHelper;

public class ProfileChatSettingsView extends LinearLayout {
    public ChatSettingsFragment settingsFragment;
    public TextView titleView;


    public ProfileChatSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_settings_view, this);
        titleView = findViewById(R.id.callSettingsTitle);
        setSettingsTitle(R.string.chat_settings);
    }


    public void setSettingsTitle(int titleResource) {
        titleView.setText(titleResource);
    }

    /**
     * Shows the chat settings of the given user in this view; the view's id is the fragment
     * container.
     */
    public void showSettingsFragment(FragmentManager fragmentManager, UserWholeData userData) {
        settingsFragment = new ChatSettingsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("userData", userData);
        // userData must not be null, because its fields are read into the bundle right here.
        bundle.putString("notificationUri", userData.not_uri);
        bundle.putInt("vibration", userData.not_vibration);
        bundle.putInt("light", userData.not_light);
        settingsFragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getId(), settingsFragment);
        transaction.commit();
    }

    public static class ChatSettingsFragment extends PreferenceFragmentCompat  implements SharedPreferences.OnSharedPreferenceChangeListener{
        public AroundListPreferenceView lightPreference;
        public SwitchPreferenceCompat mutePreference;
        public AroundPreferenceView soundPreference;
        public AroundListPreferenceView vibrationPreference;
        public String ringtoneUri;
        /**
         * Index into the vibration list's entry values; updateSummaries reads
         * entryValues[vibrationMode], so the value must be in range. The same rule holds for
         * lightMode.
         */
        public int vibrationMode = 0;
        public int lightMode = 0;
        public UserWholeData userData;

        @Override
        public void setArguments(Bundle args) {
            // kept by the fragment too, so a restored fragment gets the same bundle back
            super.setArguments(args);
            // args must not be null. Missing keys give null for the URI and 0 for both modes.
            ringtoneUri = args.getString("notificationUri");
            vibrationMode = args.getInt("vibration");
            lightMode = args.getInt("light");
            userData = (UserWholeData) args.get("userData");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 2 matches the ringtone picker started in onPreferenceTreeClick. Other results only go to
            // super.
            if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                // The picker returns null for the silent choice, and a null URI leaves both the
                // sound and the server value unchanged.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    this.ringtoneUri = uri.toString();
                    updateSummaries();
                    // Only the new URI is sent; vibration, light and the last argument are passed
                    // as null.
                    UserHelper.updateNotificationSettings(getContext(), userData.user_id, uri.toString(),null,null,null);
                }
            }

            // super still receives every result, including the ones handled above.
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // This placeholder is replaced only when the picker returns a URI; only a user with no
            // stored sound at all gets it, and the summary and picker read it as the default sound.
            if (ringtoneUri == null)
                ringtoneUri = "";

            addPreferencesFromResource(R.xml.userprofile_chat_preference);

            mutePreference = (SwitchPreferenceCompat) findPreference("profile_pref_chat_mute");
            // Not persisted; the switch state comes only from userData.muteTime through isMuted.
            mutePreference.setPersistent(false);
            // Reads userData, so setArguments must have run before the preferences are created.
            updateMuteIcon();



            soundPreference = (AroundPreferenceView) findPreference("profile_pref_chat_notification_sound");

            soundPreference.setPersistent(false);
            soundPreference.setIcon(R.drawable.ic_notifications_white);

            vibrationPreference = (AroundListPreferenceView) findPreference("profile_pref_chat_vibration");
            vibrationPreference.setIcon(R.drawable.ic_vibration_primary);
            // updateSummaries at the end of this method overwrites this summary with the current
            // entry.
            vibrationPreference.setSummary(requireContext().getString(R.string.default_text));
            lightPreference = (AroundListPreferenceView) findPreference("profile_pref_chat_notification_light");
            lightPreference.setIcon(R.drawable.ic_brightness_white);

            updateSummaries();
        }


        /**
         * Muted only when muteTime is set and ends more than 30 seconds from now. Example: an end
         * 20,000 ms ahead counts as not muted, and one 60,000 ms ahead counts as muted.
         */
        public boolean isMuted() {
            return userData.muteTime !=0 && userData.muteTime > System.currentTimeMillis() + 30 * 1000;
        }

        public void updateSummaries() {
            String ringtoneTitle;
            if(ringtoneUri == null || ringtoneUri.equals(""))
            {
                ringtoneTitle =  getString(R.string.default_text);
            }else {
                // Looks up the ringtone's title. A URI equal to the system default notification
                // URI is shown as the default text instead of its title.
                ringtoneTitle =  RingtoneManager.getRingtone(requireContext(), Uri.parse(ringtoneUri)).getTitle(getContext());

                if(Uri.parse(ringtoneUri).equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                    ringtoneTitle =  getString(R.string.default_text);
                }
            }
            soundPreference.setSummary(ringtoneTitle);

            if (vibrationPreference.getEntryValues() != null) {
                // setValue selects the value string, and getEntry then gives its label. Example:
                // vibrationMode 2 selects entryValues[2], and that entry's label becomes the
                // summary.
                vibrationPreference.setValue(vibrationPreference.getEntryValues()[vibrationMode].toString());
            }
            vibrationPreference.setSummary(vibrationPreference.getEntry());

            if (lightPreference.getEntryValues() != null) {
                lightPreference.setValue(lightPreference.getEntryValues()[lightMode].toString());
            }
            lightPreference.setSummary(lightPreference.getEntry());

            // Brings the switch in line with muteTime each time the summaries refresh.
            mutePreference.setChecked(isMuted());
        }

        public void updateMuteIcon() {
            mutePreference.setIcon(isMuted() ? R.drawable.ic_volume_off:R.drawable.ic_volume_on);
            // The tint is applied to the icon set just above, so this line must follow the setIcon call.
            mutePreference.getIcon().mutate();
            // mutate gives the icon its own drawable state, so this accent tint stays off other
            // uses of the same drawable resource.
            mutePreference.getIcon().setColorFilter(ContextCompat.getColor(getContext(),R.color.colorAccent),
                    PorterDuff.Mode.SRC_IN);
        }

        //Called when profile setting changes
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals("profile_pref_chat_vibration")) {
                // The stored list value is the mode as a string. A missing value parses as 0, and
                // non-numeric text throws NumberFormatException.
                vibrationMode = Integer.parseInt(sharedPreferences.getString(key, "0"));
                updateSummaries();

                // Only the vibration mode is sent; the sound, light and last argument are passed
                // as null.
                UserHelper.updateNotificationSettings(getContext(), userData.user_id, null,vibrationMode,null,null);
            }else if(key.equals("profile_pref_chat_notification_light")) {
                lightMode = Integer.parseInt(sharedPreferences.getString(key, "0"));
                updateSummaries();
                UserHelper.updateNotificationSettings(getContext(), userData.user_id, null,null,lightMode,null);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // getKey is compared without a null check, so every clickable preference in this
            // screen needs a key.
            if (preference.getKey().equals("profile_pref_chat_notification_sound")) {
                // The picker offers default and silent, starts on the stored sound or the system
                // default when none is stored, and returns through onActivityResult with request
                // code 2.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                if(ringtoneUri != null && !ringtoneUri.equals("")) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
                }else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                }
                startActivityForResult(intent, 2);
                return true;
            }else if(preference.getKey().equals("profile_pref_chat_mute")) {
                final SwitchPreferenceCompat mutePreference = (SwitchPreferenceCompat) findPreference("profile_pref_chat_mute");
                // isChecked is read after the tap has toggled the switch, so a checked switch means the
                // user asked to mute.
                if(mutePreference.isChecked()) {
                    // stays unchecked until a mute duration is picked
                    mutePreference.setChecked(false);
                    UiHelper.showMuteDialog(requireContext(), userData.user_id, new UiHelper.MuteListener() {
                        @Override
                        public void onMuteSelected(long muteTillTime, boolean muted, String userId) {
                            long now = System.currentTimeMillis();
                            // muteTillTime is read as seconds: 3600 gives an end 3,600,000 ms from
                            // now. A duration of 30 or less leaves isMuted false, so the icon
                            // stays on the unmuted image.
                            long muteEndTime = now + muteTillTime * 1000;
                            mutePreference.setChecked(true);
                            UserHelper.updateChatMute(getContext(), userId, muteEndTime);
                            userData.muteTime = muteEndTime;
                            updateMuteIcon();
                        }
                    });
                }else {
                    // A muteTime of 0 is what isMuted reads as not muted, so the icon switches
                    // back at once.
                    UserHelper.updateChatMute(getContext(), userData.user_id, 0L);
                    userData.muteTime = 0;
                    updateMuteIcon();
                }
                return true;
            }

            return super.onPreferenceTreeClick(preference);
        }
    }







}
