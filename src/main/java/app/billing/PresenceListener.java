/*
 * Turns a presence snapshot for one user into a status line for the callback. The line is the
 * online or offline label, "typing" or "recording" while a fresh typing signal targets the
 * signed-in user, or "last seen" with a time. It reports only while PresenceRegistry holds an
 * entry for the user.
 */
package app.billing;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.R;

import app.callback.TextCallback;

import java.util.concurrent.TimeUnit;

final public class PresenceListener implements ValueEventListener {
    public final Context context;
    public final String userId;
    public final TextCallback listener;

    public PresenceListener(Context context, String userId, TextCallback listener) {
        this.context=context;
        this.userId=userId;
        this.listener=listener;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Without both a timestamp and a status the snapshot is skipped and the callback is not
        // called.
        if (snapshot.child("timestamp").getValue() == null || snapshot.child("status").getValue() == null)
            return;
        Long timeStamp = Long.parseLong(snapshot.child("timestamp").getValue().toString());
        String status = snapshot.child("status").getValue().toString().equals("online") ? context.getString(R.string.online) : context.getString(R.string.offline);

        if (snapshot.child("typing_timestamp").getValue() != null) {
            // A typing signal counts only if it targets the signed-in user and is under 3 seconds
            // old; status 1 means typing, 2 recording, and its timestamp replaces the presence one
            // so the label reads as current.
            if (FirebaseAuth.getInstance().getUid().equals(snapshot.child("typing_target").getValue().toString())) {
                long typingTimestamp = Long.parseLong(snapshot.child("typing_timestamp").getValue().toString());
                if (typingTimestamp > (System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(3))) {
                    if (Integer.parseInt(snapshot.child("typing_status").getValue().toString()) == 1) {
                        status = context.getString(R.string.typing);
                        timeStamp = Long.parseLong(snapshot.child("typing_timestamp").getValue().toString());
                    }
                    else if (Integer.parseInt(snapshot.child("typing_status").getValue().toString()) == 2) {
                        status = context.getString(R.string.recording);
                        timeStamp = Long.parseLong(snapshot.child("typing_timestamp").getValue().toString());
                    }
                }
            }
        }
        PresenceRegistry.PresenceEntry presenceEntry = PresenceRegistry.presenceEntries.get(userId);
        if (presenceEntry == null) {
            return;
        }

        PresenceRegistry.presenceEntries.put(userId, presenceEntry);
        // The label shows while the timestamp is under 15 seconds old and is not "offline" in
        // lower case; otherwise it reads last seen, with "just now" under 70 seconds. A status 40
        // seconds old gives last seen just now, one 5 minutes old a DateUtils relative span.
        listener.onTextResult((timeStamp + 15000) > System.currentTimeMillis() && !status.toLowerCase().equals("offline") ? status :
                 context.getString(R.string.last_seen) + " " + ((timeStamp + 70000) > System.currentTimeMillis() ? context.getString(R.string.just_now) : DateUtils.getRelativeTimeSpanString(timeStamp)));
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
