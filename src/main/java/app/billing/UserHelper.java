/*
 * Static helpers for user records: reading and writing rows of the local user_data table, caching
 * the Firebase user and a per-install id, parsing and checking privacy levels, age and gender
 * labels, read and delivery receipts pushed to Firebase, and Glide loading of profile pictures.
 * Two static fields, firebaseUser and uniqueId, are filled lazily and shared by every caller.
 * loadUser returns null for an unknown uid and asks MainServiceThread.followUser to fetch it,
 * while saveUser updates the row for the uid and inserts one when none matched. loadImage uses
 * checkChatLimit to decide whether another user's picture may be shown.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.RequestManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welvivia.findmylove.DataTypes.ChatCountData;
import com.welvivia.findmylove.DataTypes.UserPrivacyData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MainServiceThread;
import com.welvivia.findmylove.SoloImageViewActivity;

import app.callback.TextActionListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class UserHelper {

    /**
     * Signed-in user cached by getFirebaseUser; it stays set until code assigns null, as the
     * account deletion does.
     */
    public static FirebaseUser firebaseUser;
    /**
     * Per-install id, read from preferences or created by getUniqueId on first use.
     */
    public static String uniqueId;

    /**
     * Returns true when priv_userchat is null or below 1. Level 1 needs a stored chat count with
     * both received and send at 100 or more; level 2 and above always fail because of the final
     * check. Example: level 1 with received 150 and send 99 gives false.
     */
    public static boolean checkChatLimit(String userId, Integer priv_userchat) {
        if (priv_userchat != null && priv_userchat >= 1) {
            // Level 1 only allows users with at least 100 messages sent and received
            ChatCountData chatCount = ChatDataUtils.getChatCount(userId);
            boolean enoughMessages = chatCount != null && chatCount.received >= 100 && chatCount.send >= 100;
            return enoughMessages && priv_userchat < 2;
        }
        return true;
    }

    /**
     * Subtracts birth year from current year, then takes one off when this year's birthday has not
     * come yet, comparing month and then day in the device's default time zone. Example: born
     * month 6 day 15, today month 6 day 10 and 24 years later: months are equal and 10 is less
     * than 15, so 23.
     */
    public static int getAge(long dobTimestamp) {
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(dobTimestamp);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int curYear = today.get(Calendar.YEAR);
        int dobYear = dob.get(Calendar.YEAR);
        int age = curYear - dobYear;
        // Both months get the same +1, so only their order matters in the comparison below.
        int curMonth = today.get(Calendar.MONTH) + 1;
        int dobMonth = dob.get(Calendar.MONTH) + 1;
        if (curMonth < dobMonth) {
            age--;
        } else if (curMonth == dobMonth) {
            int curDay = today.get(Calendar.DAY_OF_MONTH);
            int dobDay = dob.get(Calendar.DAY_OF_MONTH);
            if (curDay < dobDay) {
                age--;
            }

        }
        return age;
    }

    /**
     * Synchronized so two threads racing on the first call cannot create and store different ids.
     * Once stored, the same id is returned until the app's preference data is cleared.
     */
    public synchronized static String getUniqueId(Context context) {
        if (uniqueId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                // commit() writes synchronously, so the id is on disk before it is returned.
                editor.commit();
            }
        }
        return uniqueId;
    }

    /**
     * Maps codes 0 to 4 in the same order as getGenderName; any other code returns 0, which is not
     * a drawable, so callers must check for it.
     */
    public static int getGenderIcon(int sex) {
        switch (sex) {
            case 0: {
                return R.drawable.ic_gender_male;
            }
            case 1: {
                return R.drawable.ic_gender_female;
            }
            case 2: {
                return R.drawable.ic_gender_gay;
            }
            case 3: {
                return R.drawable.ic_gender_lesbian;
            }
            case 4: {
                return R.drawable.ic_gender_bisexual;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Reads the user_privacy child of the snapshot; any key that is absent keeps the default from
     * UserPrivacyData. Integer keys use parseInt, which throws NumberFormatException on a
     * non-numeric value, while boolean keys become true only for the text true in any letter case.
     */
    public static UserPrivacyData parsePrivacy(DataSnapshot snapshot) {
        DataSnapshot privacy = snapshot.child("user_privacy");
        UserPrivacyData privacyData = new UserPrivacyData();
        if (privacy.hasChild("activity_status")) {
            privacyData.activity_status = Integer.parseInt(privacy.child("activity_status").getValue().toString());
        }
        if (privacy.hasChild("showmenearby")) {
            privacyData.showMeNearby = Boolean.parseBoolean(privacy.child("showmenearby").getValue().toString());
        }
        if (privacy.hasChild("hidemydob")) {
            privacyData.hidemydob = Boolean.parseBoolean(privacy.child("hidemydob").getValue().toString());
        }
        if (privacy.hasChild("hidemygender")) {
            privacyData.hidemygender = Boolean.parseBoolean(privacy.child("hidemygender").getValue().toString());
        }
        if (privacy.hasChild("hidemydistance")) {
            privacyData.hidemydistance = Boolean.parseBoolean(privacy.child("hidemydistance").getValue().toString());
        }
        if (privacy.hasChild("hidemygender")) {
            privacyData.hidemygender = Boolean.parseBoolean(privacy.child("hidemygender").getValue().toString());
        }
        if (privacy.hasChild("profile_picture")) {
            privacyData.profile_picture = Integer.parseInt(privacy.child("profile_picture").getValue().toString());
        }
        if (privacy.hasChild("profile_status")) {
            privacyData.profile_status = Integer.parseInt(privacy.child("profile_status").getValue().toString());
        }
        if (privacy.hasChild("number")) {
            privacyData.number = Integer.parseInt(privacy.child("number").getValue().toString());
        }
        if (privacy.hasChild("location")) {
            privacyData.location = Integer.parseInt(privacy.child("location").getValue().toString());
        }
        return privacyData;
    }

    /**
     * Caches the signed-in user statically. When the default instance has no user, it tries again
     * with the instance from FirebaseApp.getInstance(); any exception there is swallowed and null is returned.
     */
    public static FirebaseUser getFirebaseUser() {
        // Once set, the cache is not refreshed here, even if the signed-in user changes.
        if (firebaseUser == null) {
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        }
        if (firebaseUser == null) {
            try {
                firebaseUser = FirebaseAuth.getInstance(FirebaseApp.getInstance()).getCurrentUser();
            } catch (Exception e) {
            }
        }
        return firebaseUser;
    }

    /**
     * Reads the row the cursor already points at, so the caller must position it first.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. Unlike
     * loadUser it reads global_url, but not device_token, sex or most privacy columns.
     */
    public static UserWholeData cursorToUser(Cursor cursor) {
        UserWholeData data = new UserWholeData();
        data.user_id = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
        data.user_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        data.type = cursor.getInt(cursor.getColumnIndexOrThrow("userme"));
        data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        data.dob = cursor.getLong(cursor.getColumnIndexOrThrow("user_dob"));
        data.matchPreference = cursor.getInt(cursor.getColumnIndexOrThrow("user_dob_matchPreference"));
        data.status_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("status_timestamp"));
        data.img_url = cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
        data.global_url = cursor.getString(cursor.getColumnIndexOrThrow("global_url"));
        data.priv_profile_picture = cursor.getInt(cursor.getColumnIndexOrThrow("profile_status"));
        data.remoteContact = cursor.getInt(cursor.getColumnIndexOrThrow("remote_contact"));
        data.remoteBlock = cursor.getInt(cursor.getColumnIndexOrThrow("remote_block"));
        data.blockType = cursor.getInt(cursor.getColumnIndexOrThrow("user_block_type"));
        data.muteTime = cursor.getLong(cursor.getColumnIndexOrThrow("user_chat_mute"));
        return data;
    }

    /**
     * Type 3 is blocked when pref_chat_read_receipt is off and type 2 when
     * pref_chat_received_receipt is off; both default to on, and every other type returns true.
     */
    public static boolean shouldSendReceipt(Context context, int receiptType) {
        if (receiptType == 3) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean allowRead = sharedPreferences.getBoolean("pref_chat_read_receipt", true);
            if (!allowRead) {
                return false;
            }
        }
        if (receiptType == 2) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean allowReceive = sharedPreferences.getBoolean("pref_chat_received_receipt", true);
            if (!allowReceive) {
                return false;
            }
        }
        return true;
    }

    /**
     * An unknown user counts as not blocked, and any nonzero blockType counts as blocked. Through
     * loadUser, an unknown user also starts a follow request.
     */
    public static boolean isUserBlocked(Context context, String userId) {
        UserWholeData user = loadUser(context, userId);
        if (user == null) return false;
        return user.blockType != 0;
    }


    public static UserWholeData loadUser(Context context, final String uid) {
        // A null uid returns null before the database is opened.
        if (uid == null) return null;

        SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
        // Selects every column of the rows whose userid equals uid, passed as a bound argument.
        Cursor cursor = db.query(
                "user_data",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                "userid =?",
                new String[]{uid},
                null,                    // don't group the rows
                null,                   // don't filter by row groups
                null,               // The sort order
                null);
        UserWholeData data = new UserWholeData();
        // No local row: the cursor is closed and MainServiceThread.followUser is asked to fetch
        // the user, but this call still returns null.
        if (cursor.getCount() == 0) {
            cursor.close();
            MainServiceThread.followUser(context, uid, null, null);
            return null;
        }
        // Only the first matching row is read.
        if (cursor.moveToNext()) {
            data.type = cursor.getInt(cursor.getColumnIndexOrThrow("userme"));
            data.user_name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            data.device_token = cursor.getString(cursor.getColumnIndexOrThrow("device_token"));
            data.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            data.dob = cursor.getLong(cursor.getColumnIndexOrThrow("user_dob"));
            data.matchPreference = cursor.getInt(cursor.getColumnIndexOrThrow("user_dob_matchPreference"));
            data.sex = cursor.getInt(cursor.getColumnIndexOrThrow("sex"));
            data.status_timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("status_timestamp"));
            data.img_url = cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
            data.remoteContact = cursor.getInt(cursor.getColumnIndexOrThrow("remote_contact"));
            data.remoteBlock = cursor.getInt(cursor.getColumnIndexOrThrow("remote_block"));
            data.blockType = cursor.getInt(cursor.getColumnIndexOrThrow("user_block_type"));

            data.priv_profile_picture = cursor.getInt(cursor.getColumnIndexOrThrow("profile_status"));
            data.priv_activity_status = cursor.getInt(cursor.getColumnIndexOrThrow("activity_status"));
            data.priv_location = cursor.getInt(cursor.getColumnIndexOrThrow("location_status"));
            data.priv_number = cursor.getInt(cursor.getColumnIndexOrThrow("number_status"));
            // Stored as integers, these three flags are true for any value above 0.
            data.priv_hidemydob = cursor.getInt(cursor.getColumnIndexOrThrow("user_priv_hidemydob")) > 0;
            data.priv_hidemydistance = cursor.getInt(cursor.getColumnIndexOrThrow("user_priv_hidemydistance")) > 0;
            data.priv_hidemygender = cursor.getInt(cursor.getColumnIndexOrThrow("user_priv_hidemygender")) > 0;
            data.priv_profile_status = cursor.getInt(cursor.getColumnIndexOrThrow("status_status"));

            data.number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
            data.user_id = cursor.getString(cursor.getColumnIndexOrThrow("userid"));
            data.priv_follow_privacy = cursor.getInt(cursor.getColumnIndexOrThrow("follow_privacy"));
            data.priv_chat_privacy = cursor.getInt(cursor.getColumnIndexOrThrow("chat_privacy"));
            data.not_uri = cursor.getString(cursor.getColumnIndexOrThrow("user_chat_not_sound"));
            data.ringtone_uri = cursor.getString(cursor.getColumnIndexOrThrow("user_ringtone_sound"));
            data.not_light = cursor.getInt(cursor.getColumnIndexOrThrow("user_chat_not_light"));
            data.not_vibration = cursor.getInt(cursor.getColumnIndexOrThrow("user_chat_not_vibration"));
            data.muteTime = cursor.getLong(cursor.getColumnIndexOrThrow("user_chat_mute"));
            // A missing notification sound becomes an empty string, while ringtone_uri may stay
            // null.
            if (data.not_uri == null) {
                data.not_uri = "";
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Writes the user as an upsert keyed by data.user_id. FirebaseAuth.getInstance().getUid() must
     * not be null here, or the comparison below throws. global_url comes from the parameter rather
     * than from data.
     */
    public static void saveUser(Context context, UserWholeData data, String globalUrl) {
        SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("name", data.user_name);
        values.put("status", data.status);
        values.put("sex", data.sex);
        values.put("device_token", data.device_token);
        values.put("status_timestamp", data.status_timestamp);
        // When getUid().equals(user_id) holds, userme is stored as 0 whatever data.type says.
        if (FirebaseAuth.getInstance().getUid().equals(data.user_id)) {
            values.put("userme", 0);
        } else {
            values.put("userme", data.type);
        }
        values.put("global_url", globalUrl);
        values.put("local_url", data.img_url);
        values.put("number", data.number);
        // Records when this row was last written, by the device clock.
        values.put("timestamp", System.currentTimeMillis());

        // remote_contact and remote_block are written only when set, so an update with null keeps
        // the stored values.
        if (data.remoteContact != null) {
            values.put("remote_contact", data.remoteContact);
        }
        if (data.remoteBlock != null) {
            values.put("remote_block", data.remoteBlock);
        }
        values.put("activity_status", data.priv_activity_status);
        values.put("profile_status", data.priv_profile_picture);
        values.put("status_status", data.priv_profile_status);
        values.put("number_status", data.priv_number);
        values.put("location_status", data.priv_location);
        values.put("music_status", data.priv_profile_music);
        values.put("follow_privacy", data.priv_follow_privacy);
        values.put("chat_privacy", data.priv_chat_privacy);
        values.put("user_priv_hidemydob", data.priv_hidemydob ? 1 : 0);
        values.put("user_priv_hidemydistance", data.priv_hidemydistance ? 1 : 0);
        values.put("user_priv_hidemygender", data.priv_hidemygender ? 1 : 0);
        values.put("user_dob", data.dob);
        values.put("user_dob_matchPreference", data.matchPreference);
        int updatedRows = db.update("user_data",
                values,
                "userid =? ",
                new String[]{data.user_id});
        // No row matched the uid, so userid is added and a new row inserted; the update path does
        // not need userid in values.
        if (updatedRows < 1) {
            values.put("userid", data.user_id);
            db.insert("user_data", null, values);
        }
    }

    /**
     * With null data the default picture is shown and no click listener is set.
     */
    public static void loadUserImage(RequestManager glide, final ImageView imageView, UserWholeData data, boolean clickable) {
        if (data != null) {
            loadImage(glide, imageView, data.user_id, data.priv_profile_picture, data.remoteContact, data.img_url, clickable);
        } else {
            glide.load(R.drawable.default_user).into(imageView);
        }
    }

    /**
     * Shows the default picture when imgUrl is null, the literal text "null", or blocked by
     * checkChatLimit for a user where getUid().equals(userId) is false. In that case a click opens the viewer
     * with no image data.
     */
    public static void loadImage(RequestManager glide, final ImageView imageView, final String userId, Integer privProfilePic,
                                 Integer contact, String imgUrl, final boolean clickable) {
        // The viewer activity is started from the view's own context.
        final Context context = imageView.getContext();
        // checkChatLimit applies only to other users; for the signed-in user only a null or "null"
        // URL leads to the default picture.
        if (imgUrl == null || imgUrl.equals("null") ||
                (!FirebaseAuth.getInstance().getUid().equals(userId) && !UserHelper.checkChatLimit(userId, privProfilePic))) {
            glide.load(R.drawable.default_user).into(imageView);
            if (clickable) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SoloImageViewActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
            return;
        }
        // If Glide throws while building the request, the URI is set directly on the view instead;
        // the placeholder fills the view while Glide loads.
        try {
            glide.load(Uri.parse(imgUrl))
                    .placeholder(R.drawable.default_user)
                    .into(imageView);
        } catch (Exception e) {
            imageView.setImageURI(Uri.parse(imgUrl));
        }
        if (clickable) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SoloImageViewActivity.class);
                    // The viewer gets type 0 and the picture URI as its data.
                    intent.putExtra("type", 0);
                    intent.setData(Uri.parse(imgUrl));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Updates only an existing row: a null dob leaves the stored birth date as it is,
     * matchPreference is always written, and no row is created when the uid is absent.
     */
    public static void updateDobAndMatchPreference(final Context uiContext,
                                                   final String uid,
                                                   final Long dob,
                                                   final int matchPreference) {
        SQLiteDatabase db = UiHelper.getDatabaseHelper(uiContext).getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        if (dob != null) {
            values.put("user_dob", dob);
        }
        values.put("user_dob_matchPreference", matchPreference);
        db.update("user_data",
                values,
                "userid =? ",
                new String[]{uid});
    }

    // 2 => delivered
    // 3 => read
    public static void sendChatNotification(Context applicationContext,
                                            final int status,
                                            long lastMsg,
                                            DatabaseReference userRef,
                                            final TextActionListener listener) {

        // When the user's settings block this receipt, nothing is written and the listener is told
        // at once with an empty string.
        if (!shouldSendReceipt(applicationContext, status)) {
            listener.onTextResult("");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        // numberType carries the receipt status, last_msg the message it covers and timestamp the
        // local send time.
        map.put("numberType", status);

        map.put("last_msg", lastMsg);
        map.put("timestamp", System.currentTimeMillis());

        // push() makes a child with a new generated key, so each receipt is a separate entry under
        // userRef.
        DatabaseReference pushedRef = userRef.push();
        pushedRef.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Called only after a successful write; a failed write gives no callback.
                if (listener != null) {
                    listener.onTextResult("");
                }
            }
        });

    }

    public static int updateChatMute(final Context uiContext,
                                     final String uid,
                                     final Long mute) {
        ContentValues values = new ContentValues();
        // With a null mute there is nothing to write and no row changes. Returns the number of
        // rows updated, which is 0 when uid has no row.
        if (mute != null) {
            values.put("user_chat_mute", mute);
        } else {
            return 0;
        }
        // The database is opened only when there is a value to write.
        SQLiteDatabase db = UiHelper.getDatabaseHelper(uiContext).getWritableDatabase();
        return db.update("user_data", values, "userid=?", new String[]{uid});
    }

    /**
     * Writes only the settings that are non-null. At least one of sound, vibration or light must
     * be given, since SQLiteDatabase.update throws IllegalArgumentException on empty values. A uid
     * with no row is left without one.
     */
    public static void updateNotificationSettings(Context context,
                                                  String userId,
                                                  String sound,
                                                  Integer vibration,
                                                  Integer light,
                                                  Long mute) {

        ContentValues values = new ContentValues();
        if (sound != null) {
            values.put("user_chat_not_sound", sound);
        }
        if (vibration != null) {
            values.put("user_chat_not_vibration", vibration);
        }
        if (light != null) {
            values.put("user_chat_not_light", light);
        }
        SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getWritableDatabase();
        db.update("user_data", values, "userid=?", new String[]{userId});

    }

    /**
     * Returns fixed English labels, not string resources, in the same code order as getGenderIcon.
     */
    public static String getGenderName(int type) {
        switch (type) {
            case 0: {
                return "Male";
            }
            case 1: {
                return "Female";
            }
            case 2: {
                return "Gay";
            }
            case 3: {
                return "Lesbian";
            }
            case 4: {
                return "Bisexual";
            }
            default: {
                return "Unknown";
            }
        }
    }

    /**
     * A level of 0 or below allows everything; level 1 needs actiontype equal to userType, level 2
     * needs it at or above userType, level 3 at or below, and any level above 3 denies. Example:
     * level 2 with actiontype 1 and userType 2 returns false.
     */
    public static boolean isPrivacyAllowed(int actiontype, int priv_type, int userType) {
        if (priv_type <= 0) {
            return true;
        }
        if (priv_type == 1) {
            if (actiontype != userType) {
                return false;
            }
        } else if (priv_type == 2) {
            if (actiontype < userType) {
                return false;
            }
        } else if (priv_type == 3) {
            if (actiontype > userType) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
