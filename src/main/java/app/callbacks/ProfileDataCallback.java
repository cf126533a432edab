/*
 * Fills the profile setup screen from the user's stored data: name and status text, gender,
 * privacy data, the three images and the verification notice.
 */
package app.callbacks;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.SetProfile;

import app.callback.UserDataListener;

public class ProfileDataCallback implements UserDataListener {
    public final SetProfile profile;

    public ProfileDataCallback(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onUserData(UserWholeData user) {
        // Name and status are only filled when the field is empty, so text the user has already
        // typed is kept.
        if (profile.nameText.getText().length() < 1) {
            profile.nameText.setText(user.user_name);
        }

        if (profile.statusText.getText().length() < 1) {
            // A status stored as the text "null" counts as no status.
            if (user.status != null && !user.status.equals("null")) {
                profile.statusText.setText(user.status);
            }
        }
        profile.genderIndex = user.sex;
        profile.updateGenderView();
        profile.privacyData = user.getUserPrivacyData();
        profile.updateNameText();
        // An image url is used only if it contains "http"; otherwise the uri field and the image
        // view keep what they had. The identity and selfie images below follow the same rule.
        if (user.img_url != null && user.img_url.contains("http")) {
            profile.profileUri = Uri.parse(user.img_url);
            Glide.with(profile.getApplicationContext()).load(user.img_url).into(profile.profileImage);
        }
        if (user.identity_proof_url != null && user.identity_proof_url.contains("http")) {
            profile.identityUri = Uri.parse(user.identity_proof_url);
            Glide.with(profile.getApplicationContext()).load(user.identity_proof_url).into(profile.identityImage);
        }
        if (user.selfie_url != null && user.selfie_url.contains("http")) {
            profile.selfieUri = Uri.parse(user.selfie_url);
            Glide.with(profile.getApplicationContext()).load(user.selfie_url).into(profile.selfieImage);
        }

        profile.verificationStatus = user.verificationStatus;
        // A negative verificationStatus with a message shows the rejection head and body. A
        // negative status without a message, or any status of zero or more, hides both.
        if (profile.verificationStatus < 0 && user.verificationMessage != null) {
            profile.rejectedHeadText.setVisibility(View.VISIBLE);
            profile.rejectedBodyText.setVisibility(View.VISIBLE);
            profile.rejectedBodyText.setText(user.verificationMessage);
        }
        else {
            profile.rejectedHeadText.setVisibility(View.GONE);
            profile.rejectedBodyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserDataEmpty() {

    }
}
