/*
 * Carries the arguments of a match notification across an asynchronous user load. When the user
 * data arrives it is cached locally, and ShowMatchRetry then calls showMatchNotification again
 * with the stored values; an empty result posts nothing.
 */
package app.billing;

import android.content.Context;

import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.callback.UserDataListener;

final public class MatchCallback implements UserDataListener {
    public final Context context;

    public final String userId;
    public final int matchPercentage;
    public final int matchType;


    public MatchCallback(Context context, String userId, int matchPercentage, int matchType) {
        this.context = context;
        this.userId = userId;
        this.matchPercentage = matchPercentage;
        this.matchType = matchType;
    }

    @Override
    public void onUserData(final UserWholeData user) {
        MainServiceThread.cacheUserLocally(context, user, new ShowMatchRetry(this));
    }

    @Override
    public void onUserDataEmpty() {
    }
}
