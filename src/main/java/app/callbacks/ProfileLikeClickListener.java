/*
 * Records a like from the signed-in user for the shown profile. It writes true under both
 * user_likes and user_likes_pending, keyed first by the user's own uid and then by the other
 * user's id.
 */
package app.callbacks;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.Profile_Activity;

public final class ProfileLikeClickListener implements View.OnClickListener {
    public final Profile_Activity profile;

    public ProfileLikeClickListener(Profile_Activity profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        Profile_Activity activity = profile;
        activity.getClass();

        FirebaseDatabase.getInstance().getReference("user_likes")
                .child(FirebaseAuth.getInstance().getUid())
                .child(activity.user.user_id)
                .setValue(true);

        // Only this second write is watched; when it succeeds, the clicked view goes to
        // FadeInOnSuccessListener. The first write's outcome is never checked.
        FirebaseDatabase.getInstance().getReference("user_likes_pending")
                .child(FirebaseAuth.getInstance().getUid())
                .child(activity.user.user_id)
                .setValue(true)
                .addOnSuccessListener(new FadeInOnSuccessListener(activity, view));
    }
}
