/*
 * Binds a TextRadioGroup of match-preference choices and can save each new choice to the server.
 * Each button's tag holds its numeric preference; setSelectedPreference maps 1, 2, 3 and any other
 * value to the same, younger, elder and anyone buttons. When persistence is on, a check change is
 * refused while offline; otherwise the value is sent with a progress dialog showing. On success it
 * is written to Firebase and to local user data, and on failure or no network the last value is
 * checked again. selectedPreference starts at -1 and holds the last value set or confirmed by the
 * server.
 */
package app.chat.attachment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.FirebaseDatabase;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.ObjectListener;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.R;

public class MatchPreferenceSelector {
    /**
     * PROFILE_ACTIVITY restyles every child with a rounded primary stroke and matching text
     * colours; SET_PROFILE leaves the layout's own styling.
     */
    public enum SelectorMode {
        SET_PROFILE,
        PROFILE_ACTIVITY,
    }

    public TextRadioGroup radioGroup;
    public int selectedPreference = -1;

    public MatchPreferenceSelector(final TextRadioGroup radioGroup, final SelectorMode mode, final boolean persistSelection) {
        this.radioGroup = radioGroup;

        for(int i = 0; i<this.radioGroup.getChildCount(); i++) {
            if(mode == SelectorMode.PROFILE_ACTIVITY) {
                // In this mode every child must be a TextView, or the cast below throws.
                this.radioGroup.getChildAt(i).setBackgroundResource(R.drawable.stroke_primary_rounded2);
                ((TextView) this.radioGroup.getChildAt(i)).setTextColor(ContextCompat.getColorStateList(radioGroup.getContext(), R.color.stroke_primary_rounded2_textcolor));
            }
        }

        this.radioGroup.setOnCheckedChangeListener(new TextRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View group, View radiobutton, boolean overridden, int id) {
                // The tag may be stored as an Integer or a String; a missing tag becomes "null"
                // and parseInt throws. It is parsed before the persist check, so every group needs
                // numeric tags.
                final int newselection = Integer.parseInt(String.valueOf(radiobutton.getTag()));

                if(!persistSelection) {
                    return;
                }

                if(!UiHelper.isNetworkConnected(radioGroup.getContext())) {
                    Toast.makeText(radioGroup.getContext(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    // Checks the last saved value again. Example: saved 2, offline tap on elder
                    // re-checks younger; with nothing saved (-1) the anyone button is checked.
                    setSelectedPreference(selectedPreference);
                    return;
                }

                UiHelper.showProgressDialog(radioGroup.getContext(), null, R.string.updating_preferences, true);
                UiHelper.showProgress();

                UserDataSERVER data = new UserDataSERVER();
                // Requires a signed-in Firebase user; getUid is called on the result without a
                // null check.
                data.userId = UserHelper.getFirebaseUser().getUid();
                data.matchPreference = newselection;
                UiHelper.sendUserData(radioGroup.getContext(), null, data, new ObjectListener() {
                    @Override
                    public void onObjectUpdated(Object result) {
                        UiHelper.dismissProgress();
                        // Writes user_profile/<uid>/matchPreference and the local copy, and only
                        // then records the value as the saved one.
                        FirebaseDatabase.getInstance().getReference().child("user_profile").child(UserHelper.getFirebaseUser().getUid()).child("matchPreference").setValue(newselection);
                        UserHelper.updateDobAndMatchPreference(radioGroup.getContext(), UserHelper.getFirebaseUser().getUid(), null, newselection);
                        selectedPreference = newselection;
                    }

                    @Override
                    public void onObject(Object result) {
                        UiHelper.dismissProgress();
                        Toast.makeText(radioGroup.getContext(), R.string.failed_to_update_profile, Toast.LENGTH_SHORT).show();
                        setSelectedPreference(selectedPreference);
                    }
                });
            }
        });
    }

    /**
     * Prefers the tag of the checked button; with nothing checked (id -1) it falls back to
     * selectedPreference, which may be -1.
     */
    public Integer getSelectedPreference() {
        boolean selected = radioGroup.getCheckedRadioButtonId() != -1;
        if(selected) {
            return Integer.parseInt(String.valueOf(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag()));
        } else {
            return selectedPreference;
        }
    }

    /**
     * A null argument throws NullPointerException when unboxed by the switch. Example: 2 checks
     * younger; 0 or -1 checks anyone.
     */
    public void setSelectedPreference(Integer preference) {
        selectedPreference = preference;
        int selectedResId = R.id.connectTargetAnyone;
        switch(preference) {
            case 3:
                selectedResId = R.id.connectTargetElder;
                break;
            case 2:
                selectedResId = R.id.connectTargetYounger;
                break;
            case 1:
                selectedResId = R.id.connectTargetSame;
                break;
        }
        radioGroup.setCheckedId(selectedResId, true);
    }
}
