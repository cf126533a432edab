/*
 * Keeps tour progress in the private "tour_sequence" preferences, one int under "status_" plus the
 * sequence id. A missing entry reads as 0, so a new sequence starts at its first target.
 */
package app.tour.sequence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per sequence id, how many targets were already shown; -1 once the sequence is done.
 */
public class SequencePrompt
{
    public static final String PREFS_NAME = "tour_sequence";

    public final SharedPreferences preferences;

    public final String sequenceId;

    public SequencePrompt(Activity activity, String sequenceId)
    {
        this.preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.sequenceId = sequenceId;
    }

    public int getSequenceStatus()
    {
        return preferences.getInt("status_" + sequenceId, 0);
    }

    public void setStatus(int status)
    {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putInt("status_" + sequenceId, status).apply();
    }
}
