/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken passes each refreshed token to
 * registerToken, which stores it locally and, when a user is signed in and the network is up,
 * writes it to the realtime database and sends it with the user data. onMessageReceived reads a
 * numeric "type" from the data payload and skips the message when the "userid" sender is blocked
 * or the lookup throws. Otherwise 11, 21 and 31 upsert a match of type 1, 2 or 3, 12, 22 and 32
 * delete one, and 500 and 600 record a notification row. Each received message ends by starting
 * MainServiceThread.
 */
package com.welvivia.findmylove.Services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.DataTypes.NotificationData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import app.callback.ObjectListener;
import app.loader.MatchLoader;
import app.dashboard.MatchDashboardFragment;
import app.dashboard.SecretCrushFragment;
import app.billing.ChatNotifier;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    public static final int DEFAULT_INDEX = 0;

    /**
     * Saves the FCM token and uploads it for the signed-in user.
     */
    public static void registerToken(final Context context, String token)
    {
        // Save new FCM registration token
        PrefsHelper.putString2(context, "PREF_USER_TOKEN", token);

        //Firebase user data..
        if (UserHelper.getFirebaseUser() == null)
            return;

        //requiring the network for the upload..
        if (!UiHelper.isNetworkConnected(context))
        {
            // With no connection the method stops here, but the token stored above stays under
            // PREF_USER_TOKEN.
            return;
        }

        //new user data
        final UserDataSERVER userSERVER = new UserDataSERVER();
        userSERVER.userId = UserHelper.getFirebaseUser().getUid();
        userSERVER.fbToken = token;

        //uploading device token
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
        {
            // Writes the raw token to user_profile/<uid>/device_token; setValue replaces whatever
            // token was stored there before.
            DatabaseReference tokenRef = FirebaseDatabase.getInstance().getReference().child("user_profile").child(userSERVER.userId).child("device_token");
            tokenRef.setValue(token);
        }

        // Only onObjectUpdated does anything: it clears the locally stored token, so the token
        // stays saved under PREF_USER_TOKEN until this callback runs.
        ObjectListener uploadListener = new ObjectListener()
        {
            @Override
            public void onObject(Object object)
            {

            }

            @Override
            public void onObjectUpdated(Object object)
            {
                //Deleting prefetch token
                PrefsHelper.putString2(context, "PREF_USER_TOKEN", null);
            }
        };

        //uploading token with prefetch
        UiHelper.sendUserData(context, userSERVER.userId, userSERVER, uploadListener);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Only the data payload is read; a message without data gives an empty map and just
        // reaches the service start at the end.
        Map<String, String> data = remoteMessage.getData();

        if(data != null && data.get("type") != null)
        {

            // The type must be an integer string; numbers that match no case fall to default and
            // change nothing.
            final int type = Integer.parseInt(data.get("type"));

            boolean blocked;
            // The lookup uses the sender id under "userid", the same key every case below reads.
            try
            {
                //Block Received Flag
                String receivedUserId = data.get("userid");

                blocked = UserHelper.isUserBlocked(getApplicationContext(), receivedUserId);
            }catch(Exception e)
            {
                // a failed block lookup skips the message
                blocked = true;
            }

            // A blocked sender's message is ignored in full, yet the service start after this
            // block still runs.
            if (!blocked)
            {
                // Codes pair up by tens: a code ending in 1 creates and one ending in 2 deletes
                // the match whose matchType is the tens digit (1 secret crush, 2 match with
                // percent, 3 match without percent); 500 and 600 are notification entries.
                switch (type)
                {
                    //creating secret crush match
                    case 11: {

                        //user details
                        String userId = data.get("userid");
                        // The match time is the timestamp from the payload, not the device clock.
                        Long matchTimestamp = Long.parseLong(data.get("timestamp"));

                        //secret crush waiting time
                        Long waitingTime = Long.parseLong(data.get("crushWaitTime"));

                        //creating match data
                        MatchData matchData = new MatchData();
                        matchData.userId = userId;
                        matchData.matchType = 1;
                        matchData.matchTime = matchTimestamp;
                        // -1 is the no-percent value, shared with case 31, where the payload also
                        // carries no percent.
                        matchData.matchPercent = -1;

                        // The found time is the device clock at receipt, while the wait time comes
                        // from the payload; both are stored together as a pair.
                        PrefsHelper.putLong2(getApplicationContext(), "PREF_SECRET_CRUSH_FOUND_TIME", System.currentTimeMillis());
                        PrefsHelper.putLong2(getApplicationContext(), "PREF_SECRET_CRUSH_WAIT_TIME", waitingTime);

                        //replacing match in the MD
                        MatchLoader.upsertMatch(getApplicationContext(), matchData);

                        //sending intent for the listeners
                        ChatNotifier.showMatchNotification(getApplicationContext(), matchData.userId, matchData.matchPercent, matchData.matchType);

                        //updating dashboard
                        SecretCrushFragment.sendSecretCrushUpdate(getApplicationContext());

                        break;
                    }

                    //Match FOund
                    case 21: {

                        //user details
                        String userId = data.get("userid");
                        Long matchTimestamp = Long.parseLong(data.get("timestamp"));
                        // Percent must parse as an int; e.g. type "21" with percent "87" yields a
                        // type 2 match with matchPercent 87.
                        int matchPercent = Integer.parseInt(data.get("percent"));
                        MatchData matchData = new MatchData();
                        matchData.userId = userId;
                        matchData.matchType = 2;
                        matchData.matchTime = matchTimestamp;
                        matchData.matchPercent = matchPercent;

                        //replacing match in the MD
                        MatchLoader.upsertMatch(getApplicationContext(), matchData);

                        //sending intent for the listeners
                        ChatNotifier.showMatchNotification(getApplicationContext(), matchData.userId, matchData.matchPercent, matchData.matchType);

                        //updating dashboard
                        MatchDashboardFragment.notifyMatchUpdated(getApplicationContext());
                        break;
                    }

                    //Match found without percent
                    case 31: {

                        //user details
                        String userId = data.get("userid");
                        Long matchTimestamp = Long.parseLong(data.get("timestamp"));
                        MatchData matchData = new MatchData();
                        matchData.userId = userId;
                        matchData.matchType = 3;
                        matchData.matchTime = matchTimestamp;
                        // Unlike cases 11 and 21, no dashboard refresh follows the upsert here.
                        matchData.matchPercent = -1;

                        //replacing match in the MD
                        MatchLoader.upsertMatch(getApplicationContext(), matchData);

                        //sending intent for the listeners
                        ChatNotifier.showMatchNotification(getApplicationContext(), matchData.userId, matchData.matchPercent, matchData.matchType);
                        break;
                    }


                    //Secret crush Deletion
                    case 12: {

                        //user details
                        String userId = data.get("userid");

                        // The third argument selects which match type is deleted, mirroring the
                        // matchType that case 11 sets.
                        MatchLoader.deleteMatch(getApplicationContext(), userId, 1);

                        SecretCrushFragment.sendSecretCrushUpdate(getApplicationContext());

                        break;
                    }

                    //Match Deletion
                    case 22: {

                        //user details
                        String userId = data.get("userid");

                        MatchLoader.deleteMatch(getApplicationContext(), userId, 2);

                        MatchDashboardFragment.notifyMatchUpdated(getApplicationContext());
                        break;
                    }

                    //Match without percent Deletion
                    case 32: {

                        //user details
                        String userId = data.get("userid");

                        // As in case 31, deleting a type 3 match sends no dashboard update.
                        MatchLoader.deleteMatch(getApplicationContext(), userId, 3);

                        break;
                    }

                    //like found
                    case 500: {
                        //user details
                        String userId =  data.get("userid");
                        // Cases 500 and 600 run the same steps and differ only in the type value
                        // stored.
                        Long lastLikeTimestamp = Long.parseLong(data.get("timestamp"));

                        //notification entry
                        final NotificationData notificationData = new NotificationData();
                        notificationData.userId = userId;
                        notificationData.type = type;
                        notificationData.timestamp = lastLikeTimestamp;

                        //database helper
                        SQLiteDatabase database = UiHelper.getDatabaseHelper(getApplicationContext()).getWritableDatabase();

                        //inserting notification from here
                        ContentValues notificationValue = new ContentValues();
                        notificationValue.put("notification_userid", notificationData.userId);
                        notificationValue.put("notification_timestamp", notificationData.timestamp);
                        notificationValue.put("notification_type", notificationData.type);

                        //updating notification value with userid and type
                        long insertedRowId = database.insert("notification_table", null, notificationValue);
                        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, for
                        // example on a constraint conflict; the rows for this user and type then
                        // get these values overwritten instead.
                        if (insertedRowId == -1) {
                            database.update("notification_table", notificationValue, "notification_userid =? AND notification_type =? ", new String[]{notificationData.userId, String.valueOf(notificationData.type)});
                        }

                        //notifying changes
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("NOTIFICATION_UPDATED");
                        // Sent after the table write, so receivers that reload the table see the
                        // new or updated row.
                        getApplicationContext().sendBroadcast(updateIntent);

                        //increasing prefs
                        int countNotification = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREF_ACTIVE_NOTIFICATION_COUNT", 0) + 1;
                        // The count is read from default SharedPreferences, 0 when absent, and
                        // rises by one for every like even when the row was updated rather than
                        // inserted; e.g. 4 becomes 5.
                        PrefsHelper.putInt2(getApplicationContext(), "PREF_ACTIVE_NOTIFICATION_COUNT", countNotification);
                        break;
                    }

                    //text found
                    case 600: {
                        //user details
                        String userId =  data.get("userid");
                        Long lastTextTimestamp = Long.parseLong(data.get("timestamp"));

                        //notification entry
                        final NotificationData notificationData = new NotificationData();
                        notificationData.userId = userId;
                        notificationData.type = type;
                        notificationData.timestamp = lastTextTimestamp;

                        //database helper
                        SQLiteDatabase database = UiHelper.getDatabaseHelper(getApplicationContext()).getWritableDatabase();

                        //inserting notification from here
                        ContentValues notificationValue = new ContentValues();
                        notificationValue.put("notification_userid", notificationData.userId);
                        notificationValue.put("notification_timestamp", notificationData.timestamp);
                        notificationValue.put("notification_type", notificationData.type);

                        //updating notification value with userid and type
                        long insertedRowId = database.insert("notification_table", null, notificationValue);
                        if (insertedRowId == -1) {
                            database.update("notification_table", notificationValue, "notification_userid =? AND notification_type =? ", new String[]{notificationData.userId, String.valueOf(notificationData.type)});
                        }

                        //notifying changes
                        Intent updateIntent = new Intent();
                        updateIntent.setAction("NOTIFICATION_UPDATED");
                        getApplicationContext().sendBroadcast(updateIntent);

                        //increasing prefs
                        int countNotification = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREF_ACTIVE_NOTIFICATION_COUNT", 0) + 1;
                        PrefsHelper.putInt2(getApplicationContext(), "PREF_ACTIVE_NOTIFICATION_COUNT", countNotification);
                        break;
                    }

                    default:
                        break;
                }
            }
        }

        // Runs for every message, including blocked senders, unknown types and payloads without a
        // type.
        Intent serviceIntent = new Intent(getApplicationContext(), MainServiceThread.class);
        getApplicationContext().startService(serviceIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onNewToken(String newToken)
    {
        // Each refreshed token takes the same store-and-upload path as any other registerToken
        // call.
        registerToken(getApplicationContext(), newToken);
    }
}
