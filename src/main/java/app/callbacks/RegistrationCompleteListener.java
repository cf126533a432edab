package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivity;
import com.welvivia.findmylove.SetProfile;

/**
 * Handles completion of the registration/verification task.
 */
public class RegistrationCompleteListener implements e.f.b.b.n.d_2<Object> {
    public final RegisterActivity activity;

    public RegistrationCompleteListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e.f.b.b.n.h_2<Object> task) {
        // On success, a new_registration message is sent through messaging. The app moves on to
        // profile setup only if a user is signed in.
        if (task.p()) {
            FirebaseMessaging messaging = FirebaseMessaging.c();
            int i = RegisterActivity.DEFAULT_FLAGS;
            messaging.j.q(new e.f.d.y.u("new_registration"));
            Activity activity = this.activity;
            if (FirebaseAuth.getInstance().c() != null) {
                Intent intent = new Intent(activity, SetProfile.class);
                activity.finish();
                // The activity is finished before starting the next screen. The flags clear the
                // back stack so registration cannot be returned to.
                intent.setFlags(268468224);
                activity.startActivity(intent);
            }
        } else {
            this.activity.errorContainer.setVisibility(View.VISIBLE);
            this.activity.errorText.setVisibility(View.VISIBLE);
            this.activity.errorText.setText(R.string.otp_incorrect_error_text);
            // On failure the OTP error is shown and the auth state is reset.
            this.activity.auth.e();
        }
    }
}
