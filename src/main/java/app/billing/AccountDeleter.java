/*
 * Deletes the signed-in account once a text result arrives. It shows a blocking progress dialog,
 * asks the API to delete the user by Firebase uid, stored unique id and a reference id, and waits
 * on a ReportingCallback. The listener's onObject branch only reports failure. Its onObjectUpdated
 * branch clears local matches and the local database, signs out, deletes the Firebase user, drops
 * the cached user in UserHelper and restarts at the registration screen in a cleared task.
 * onTextAction does nothing.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivityPRE;

import app.callback.ObjectListener;
import app.callback.TextActionListener;
import app.loader.MatchLoader;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.ReportingCallback;

public final class AccountDeleter implements TextActionListener {
    private final Context context;
    private final Activity activity;

    public AccountDeleter(final Context context, final Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onTextResult(String text) {
        // The progress shown here stays up until one of the two listener branches dismisses it.
        UiHelper.showProgressDialog(context, null, R.string.deleting_account, false);
        UiHelper.showProgress();
        final Context context = this.context;
        // The uid is read before any sign-out, so the request carries the id of the account being
        // removed.
        final String refId = FirebaseAuth.getInstance().getUid();

        final ObjectListener listener = new ObjectListener() {
            @Override
            public void onObject(Object object) {
                UiHelper.dismissProgress();
                Toast.makeText(context, R.string.failed_to_remove_account,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onObjectUpdated(Object object) {
                UiHelper.dismissProgress();
                // Local matches of types 3, 2 and 1 are removed before the whole local database is
                // reset.
                MatchLoader.deleteMatchesOfType(context, 3);
                MatchLoader.deleteMatchesOfType(context, 2);
                MatchLoader.deleteMatchesOfType(context, 1);
                new AroundDatabaseHelper(context).resetDatabase();
                // The user object is taken before sign-out, since FirebaseAuth.getInstance().getCurrentUser() is
                // cleared once signOut() signs the user out, and the delete request still needs it.
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                FirebaseAuth.getInstance().signOut();
                user.delete();
                // Clears the static cache so UserHelper.getFirebaseUser does not hand back the
                // deleted user.
                UserHelper.firebaseUser = null;
                Toast.makeText(activity, R.string.account_removed_message, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AccountDeleter.this.context, RegisterActivityPRE.class);
                // These flags start registration in a fresh task, so Back cannot return to screens
                // of the removed account.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AccountDeleter.this.context.startActivity(intent);
                activity.finish();
            }
        };
        ApiClient.create(ApiService.class).deleteUser(FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(context), refId)
                .enqueue(new ReportingCallback(listener));
    }

    @Override
    public void onTextAction(String text) {

    }

}
