/*
 * Checks that the install id stored in Firebase matches the one kept locally. On a match it
 * reports an empty string to the TextCallback. When the remote value is absent or different, it
 * stops MainServiceThread and shows a conflict popup handled by InstanceConflictCallback. The
 * local id lives in the static MainServiceThread.uniqueId, backed by its own preferences file.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.billing.UiHelper;
import app.callback.TextCallback;

import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MainServiceThread;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.UUID;

public class UniqueIdVerifier implements ValueEventListener {
    public final LauncherActivity activity;
    public final Context context;
    public final TextCallback callback;

    public UniqueIdVerifier(final LauncherActivity activity, final Context context,
                            final TextCallback callback) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.getValue() != null) {
            String remoteId = snapshot.getValue().toString();
            String localId;
            // load the local install id, creating and storing one if missing
            synchronized (MainServiceThread.class) {
                if (MainServiceThread.uniqueId == null) {
                    SharedPreferences sharedPreferences = this.context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
                    if ((MainServiceThread.uniqueId = sharedPreferences.getString("PREF_UNIQUE_ID", null)) == null) {
                        MainServiceThread.uniqueId = UUID.randomUUID().toString();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("PREF_UNIQUE_ID", MainServiceThread.uniqueId);
                        // commit writes synchronously, so the new id is on disk before it is
                        // compared.
                        editor.commit();
                    }
                }
                localId = MainServiceThread.uniqueId;
            }
            if (remoteId.equals(localId)) {
                if (this.callback != null) {
                    // The callback carries no data; the empty string only signals the match.
                    this.callback.onTextResult("");
                }
                return;
            }
        }

        // Either no remote id - or it does not match our local one.
        if (!activity.isFinishing()) {
            // Skipped while the launcher is finishing, so the service is not stopped and no popup
            // opens over a closing screen.
            activity.stopService(new Intent(activity.getApplicationContext(), MainServiceThread.class));
            UiHelper.showInfoPopup(activity, 3
                    , activity.getString(R.string.other_findmylove_instance_running_description)
                    , activity.getString(R.string.verification_required)
                    , null, new InstanceConflictCallback(activity));
        }
    }

    /**
     * A cancelled read neither calls the callback nor shows the popup.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        // no-op
    }
}
