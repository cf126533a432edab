/*
 * Handles the result of the sign-in started on the registration screen. Success moves on to
 * profile setup in a new task; failure shows the incorrect-code error and signs out.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivity;
import com.welvivia.findmylove.SetProfile;

public class RegistrationCompleteListener implements OnCompleteListener<AuthResult> {
    public final RegisterActivity activity;

    public RegistrationCompleteListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            // The topic subscription starts without waiting for it, so navigation does not depend
            // on its result.
            messaging.subscribeToTopic("new_registration");
            Activity activity = this.activity;
            // A successful task with no uid yet leaves the user on the registration screen.
            if (FirebaseAuth.getInstance().getUid() != null) {
                Intent intent = new Intent(activity, SetProfile.class);
                activity.finish();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        } else {
            this.activity.errorContainer.setVisibility(View.VISIBLE);
            this.activity.errorText.setVisibility(View.VISIBLE);
            this.activity.errorText.setText(R.string.otp_incorrect_error_text);
            // Signing out after a failure means the next attempt starts from a signed-out state.
            this.activity.auth.signOut();
        }
    }
}
