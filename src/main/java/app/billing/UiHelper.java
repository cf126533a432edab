/*
 * Provides the static helpers that many screens share: progress, info, rating, subscription and
 * mute dialogs, permission and network checks, the saved location, SQLite writes for chats,
 * replies and media, media upload and download wiring, bitmap scaling, view animations, and
 * profile loading and server sync. The class keeps state in static fields: one progress dialog,
 * the rating dialog while it is open, and a lazily built database helper and config store.
 * getDatabaseHelper saves the first application context it sees into appContext, and getAppConfig
 * builds its store from that field, so getDatabaseHelper must run at least once first. The rating
 * dialog publishes itself in feedbackDialog so that updateSendButton can reach its send button
 * whenever the rating or the text changes.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.hsalf.smilerating.SmileRating;
import com.vanniktech.emoji.EmojiEditText;
import com.welvivia.findmylove.CustomViews.AroundDownloadView;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.DownloadUploadData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.FeedBackReportActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.RegisterActivityPRE;
import com.welvivia.findmylove.Services.MainServiceThread;
import com.welvivia.findmylove.SetProfile;

import java.lang.ref.WeakReference;

import app.callback.GroupChatListener;
import app.callback.LifecycleListener;
import app.callback.MarkerListener;
import app.callback.ObjectListener;
import app.callback.TextActionListener;
import app.callback.TextCallback;
import app.chat.send.ChatHelper;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.ReportingCallback;
import app.subscription.dialog.DismissCallbackListener;
import app.subscription.dialog.FeaturePagerAdapter;
import app.subscription.dialog.PurchaseClickListener;
import app.subscription.dialog.SubscriptionDialogHolder;
import app.text.DownloadClickListener;
import app.text.DownloadProgressListener;
import app.text.DownloadRunnable;
import app.text.StringCallbackForwarder;
import app.text.callbacks.ProfileFetchListener;

/**
 * Shared helpers of the screens: dialogs, popups, formatting, media and profile helpers.
 */
public final class UiHelper {

    /**
     * The one progress dialog of the app; a new one replaces the old.
     */
    public static ProgressDialog progressDialog;

    /**
     * The rating dialog while it is showing.
     */
    public static Dialog feedbackDialog;

    /**
     * Built once by getDatabaseHelper from the application context and then reused by every insert
     * and update below; access goes through that synchronized getter.
     */
    public static AroundDatabaseHelper databaseHelper;
    /**
     * Built on the first getAppConfig call from appContext, so getDatabaseHelper must have stored
     * a context before that call.
     */
    public static AppConfig appConfig;
    /**
     * Application context kept by the first call that passes one, for the calls that pass none.
     */
    public static Context appContext;

    /**
     * Told which mute duration was picked; seconds counts from now.
     */
    public interface MuteListener {
        /**
         * showMuteDialog always passes muted as true, with the seconds taken from MUTE_SECONDS at
         * the picked index.
         */
        void onMuteSelected(long seconds, boolean muted, String userId);
    }

    /**
     * Pads a number to two digits, 5 becomes "05".
     */
    public static String twoDigits(int value) {
        // Only values below ten get the leading zero, so 42 stays "42" and 123 stays "123".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // ---------------------------------------------------------------- progress dialog

    public static void showProgressDialog(Context context, String title, int message, boolean cancelable) {
        // The previous dialog is dismissed and dropped first, so the static field never refers to
        // two dialogs at once. The new dialog is only built here and appears once showProgress is
        // called.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        // message is a string resource id resolved through the given context. A null title is
        // skipped, which leaves the dialog without a title.
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(cancelable);
        // Indeterminate mode shows a spinner without a progress number.
        progressDialog.setIndeterminate(true);
    }

    public static void showProgress() {
        // Does nothing when showProgressDialog has not prepared a dialog or when the dialog is
        // already up, so repeated calls show it only once.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            // The window may already be gone with its activity.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignore) {
            }
            // The field is cleared in every case, so showProgress does nothing until
            // showProgressDialog prepares a new dialog.
            progressDialog = null;
        }
    }

    // ---------------------------------------------------------------- dialogs and popups

    /**
     * Positive button gives listener.onTextResult(""), negative button or back gives
     * listener.onTextAction(""). Kind 4 is a warning, 5 asks for a permission, others inform.
     */
    public static void showInfoPopup(Activity activity, int kind, String message, String title, String positiveText, final TextActionListener listener) {
        // A null label picks the default: kind 5 gets the grant-permission text and every other
        // kind gets OK.
        if (positiveText == null) {
            positiveText = activity.getString(kind == 5 ? R.string.grant_permission : R.string.ok);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(kind == 4 ? R.drawable.ic_danger_red : R.drawable.ic_info_dark_orange)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss rather than cancel keeps the cancel listener below from firing,
                        // so a positive click reports only onTextResult.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onTextResult("");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel runs the OnCancelListener, so the negative button and the back
                        // key both end in onTextAction("").
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onTextAction("");
                        }
                    }
                });
        // show both creates and displays the dialog built above.
        builder.show();
    }

    /**
     * Tells the user the profile is not verified yet; the callback hears when the dialog closes.
     */
    public static void showNotVerifiedDialog(Activity activity, final TextCallback callback) {
        // Closing the dialog in any way runs the dismiss listener, so the callback gets
        // onTextResult("") once per dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error_account_not_verified)
                .setMessage(R.string.verification_pending_description)
                .setIcon(R.drawable.ic_info_dark_orange)
                .setPositiveButton(R.string.ok, new DismissClickListener())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onTextResult("");
                        }
                    }
                })
                .show();
    }

    /**
     * Rating and feedback dialog. Sending marks the user as rated (user_rated = 2) and tells
     * onRatingFinished; closing without sending tells onRatingSkipped; every close then tells
     * onRatingClosed. A forced dialog can only be left through its buttons.
     */
    public static void showRatingDialog(final Context context, final LifecycleListener listener, boolean forced) {
        // Inflated with no parent because the dialog supplies its own frame when setView installs
        // the content.
        final View content = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        // A one-slot array lets the anonymous listeners change the flag. It is set only in the
        // submit success callback and read when the dialog closes.
        final boolean[] sent = new boolean[]{false};
        // For a forced dialog, setCancelable(false) blocks the back key and outside touches, so
        // only the send and close buttons can close it.
        final Dialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(!forced)
                .create();
        // Published before the listeners are wired, because updateSendButton finds the send button
        // through this field.
        feedbackDialog = dialog;

        final SmileRating smileRating = content.findViewById(R.id.smile_rating);
        final EmojiEditText feedText = content.findViewById(R.id.editTextBox);
        feedText.addTextChangedListener(new RatingTextWatcher());
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                // Reads the current rating from the widget rather than using the level argument.
                updateSendButton(smileRating.getRating(), feedText);
            }
        });

        content.findViewById(R.id.sentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rating = smileRating.getRating();
                // A rating of 0 or less is sent as null, so feedback text alone can be submitted;
                // a rating of 3 is sent as 3.
                FeedBackReportActivity.submitFeedback(context, feedText.getText().toString(),
                        rating > 0 ? Integer.valueOf(rating) : null, new TextActionListener() {
                            @Override
                            public void onTextResult(String text) {
                                // Only the success path marks the dialog as sent. The failure
                                // callback below is empty, so a failed submit leaves the dialog
                                // open for another try.
                                sent[0] = true;
                                PrefsHelper.putInt2(context, "user_rated", 2);
                                dialog.dismiss();
                            }

                            @Override
                            public void onTextAction(String text) {
                            }
                        });
            }
        });
        content.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A close without a successful send reaches the dismiss listener with sent still
                // false, which reports onRatingSkipped and then onRatingClosed.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The field is cleared only if it still holds this dialog, so a newer rating
                // dialog opened in the meantime keeps its reference.
                if (feedbackDialog == dialog) {
                    feedbackDialog = null;
                }
                if (listener != null) {
                    // Order is fixed: first finished or skipped, then closed in both cases.
                    if (sent[0]) {
                        listener.onRatingFinished();
                    } else {
                        listener.onRatingSkipped();
                    }
                    listener.onRatingClosed();
                }
            }
        });
        dialog.show();
        // Runs after show, once the dialog holds its content, so that with no rating and no text
        // the send button starts disabled at 0.4 alpha.
        updateSendButton(smileRating.getRating(), feedText);
    }

    /**
     * The send button of the rating dialog is on once a rating is chosen or some text is typed.
     */
    public static void updateSendButton(int rating, EmojiEditText text) {
        // With no rating dialog open there is no button to update.
        if (feedbackDialog == null) {
            return;
        }
        View sendButton = feedbackDialog.findViewById(R.id.sentButton);
        // Whitespace-only text does not count, because "  " trims to empty; with rating 0 the
        // button then stays off.
        boolean enabled = rating > 0 || text.getText().toString().trim().length() > 0;
        sendButton.setEnabled(enabled);
        // A disabled button is dimmed to 40% alpha, and an enabled one is fully opaque.
        sendButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * The Plus plans dialog. The plan buttons carry their SKU ids as tags.
     */
    public static void showSubscriptionPopup(Context context, TextCallback onDismiss) {
        // context must be an Activity, because the cast throws otherwise. It reaches the holder
        // inside a WeakReference.
        final SubscriptionDialogHolder holder = new SubscriptionDialogHolder(new WeakReference<>((Activity) context));
        final View root = LayoutInflater.from(context).inflate(R.layout.dialog_subscription, null);
        holder.header = root.findViewById(R.id.subscriptionHeader);
        holder.footer = root.findViewById(R.id.subscriptionFooter);
        holder.titleText = (TextView) root.findViewById(R.id.subscriptionTitle);
        holder.subtitleText = (TextView) root.findViewById(R.id.subscriptionSubtitle);
        holder.footerText = (TextView) root.findViewById(R.id.subscriptionFooterText);
        holder.featurePager = (ViewPager) root.findViewById(R.id.featurePager);
        holder.planGroup = (TextRadioGroup) root.findViewById(R.id.planGroup);
        holder.featurePager.setAdapter(new FeaturePagerAdapter(holder));
        // The three-month plan starts selected.
        holder.planGroup.setCheckedId(R.id.plan3Month, true);
        // a plan shows its price once billing has told it (SkuPriceUpdater)
        for (int i = 0; i < holder.planGroup.getChildCount(); i++) {
            // Each child of the plan group is read as a TextView whose tag holds its SKU id.
            TextView plan = (TextView) holder.planGroup.getChildAt(i);
            // Prices are looked up in BillingManager's skuPrices map by the tag string. A missing
            // or empty price leaves the label unchanged.
            String price = BillingManager.getInstance().skuPrices.get(String.valueOf(plan.getTag()));
            if (price != null && !price.isEmpty()) {
                // The price goes on a second line under the existing label text.
                plan.setText(plan.getText() + "\n" + price);
            }
        }
        root.findViewById(R.id.buyButton).setOnClickListener(new PurchaseClickListener(holder, root));
        root.findViewById(R.id.close_button).setOnClickListener(new app.subscription.dialog.DismissClickListener(holder));
        // The listeners received the holder before this assignment, so they reach the dialog
        // through the holder when clicked.
        holder.dialog = new AlertDialog.Builder(context).setView(root).create();
        // With no callback, no dismiss listener is set.
        if (onDismiss != null) {
            holder.dialog.setOnDismissListener(new DismissCallbackListener(holder, onDismiss));
        }
        holder.dialog.show();
    }

    /**
     * Mute durations offered, with their length in seconds at the same index.
     */
    public static final String[] MUTE_DURATIONS = new String[]{"8 hours", "1 week", "1 year"};
    /**
     * Indexes match MUTE_DURATIONS: 8 hours is 28800 s, one week is 604800 s and 365 days is
     * 31536000 s, computed in long arithmetic.
     */
    public static final long[] MUTE_SECONDS = new long[]{8L * 60 * 60, 7L * 24 * 60 * 60, 365L * 24 * 60 * 60};

    /**
     * listener must not be null because a pick calls it directly. The cancel button closes the
     * dialog without any callback.
     */
    public static void showMuteDialog(Context context, final String userId, final MuteListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Mute notifications for")
                .setItems(MUTE_DURATIONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and it indexes both arrays.
                        listener.onMuteSelected(MUTE_SECONDS[which], true, userId);
                    }
                })
                .setNegativeButton(R.string.cancel, new DismissClickListener())
                .show();
    }

    // ---------------------------------------------------------------- permissions, network, location

    /**
     * Without the permission an Activity first explains why and then asks (request code 9874).
     */
    public static boolean checkMicrophonePermission(Context context) {
        // When the permission is already granted, true comes back at once and no UI is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A context that is not an Activity cannot host the popup, so such a caller only gets
        // false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Kind 5 gives the popup its grant-permission button, and a tap on that button hands
            // onTextResult to PermissionRequester for this activity.
            showInfoPopup(activity, 5, "Playing voice messages with their waveform and recording them needs access to your microphone.",
                    "Microphone access", null, new PermissionRequester(activity));
        }
        // false is returned even while the popup is showing, so the caller has to check again
        // after the permission result.
        return false;
    }

    /**
     * Without the permission an Activity asks for it (request code 9877).
     */
    public static boolean checkLocationPermission(Context context) {
        // Either fine or coarse location is enough to return true.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            // Both location permissions are requested together, without the explanation popup that
            // the microphone check shows.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 9877);
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo gives null when there is no active network, and the check below
        // handles that case.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void saveLocation(Context context, Location location) {
        // Coordinates are stored as strings because preferences have no double type, and
        // String.valueOf keeps every digit for loadSavedLocation to parse back.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_SAVED_LOCATION_LAT", String.valueOf(location.getLatitude()))
                .putString("PREF_SAVED_LOCATION_LNG", String.valueOf(location.getLongitude()))
                .putLong("PREF_SAVED_LOCATION_TIME", location.getTime())
                .apply();
        // The location also goes to user_location under the signed-in uid through GeoFire. With no
        // signed-in user, only the local copy is written.
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null)
            new GeoFire(FirebaseDatabase.getInstance().getReference("user_location"))
                    .setLocation(uid, new GeoLocation(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Never null; latitude and longitude are 0 while nothing was saved.
     */
    public static Location loadSavedLocation(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Location location = new Location("saved");
        // The default "0" parses to 0.0, so missing keys give latitude 0, longitude 0 and time 0.
        location.setLatitude(Double.parseDouble(preferences.getString("PREF_SAVED_LOCATION_LAT", "0")));
        location.setLongitude(Double.parseDouble(preferences.getString("PREF_SAVED_LOCATION_LNG", "0")));
        location.setTime(preferences.getLong("PREF_SAVED_LOCATION_TIME", 0L));
        return location;
    }

    // ---------------------------------------------------------------- database

    public static synchronized AroundDatabaseHelper getDatabaseHelper(Context context) {
        // The first caller's application context is kept for getAppConfig, and later calls do not
        // replace it.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (databaseHelper == null) {
            // The application context is used so that the long-lived static helper does not keep
            // an Activity alive.
            databaseHelper = new AroundDatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    /**
     * appContext must already be set, because the AppConfig constructor calls
     * getApplicationContext on it.
     */
    public static synchronized AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig(appContext);
        }
        return appConfig;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public static long insertChat(Context context, GroupChatData chat) {
        ContentValues values = new ContentValues();
        values.put("chat_sl_no", chat.sl);
        values.put("chat_id", chat.userid);
        values.put("sender", chat.sender);
        values.put("chat_type", chat.type);
        values.put("chat_timestamp", chat.timestamp);
        values.put("chat_rece_times", chat.chat_rece_time);
        values.put("chat_seen_time", chat.chat_seen_time);
        values.put("chat_schedule", chat.chatSchedule);
        values.put("chat_expire", chat.chatExpire);
        values.put("text", chat.msg);
        values.put("chat_ifseen", chat.msgseen);
        // 0 means "none", which the tables keep as their placeholder row 1.
        values.put("chat_replay_id", chat.replay_id > 0 ? chat.replay_id : 1);
        // Media ids follow the same rule: 0 or less stores 1, and 42 stores 42.
        values.put("chat_media_id", chat.media_id > 0 ? chat.media_id : 1);
        return getDatabaseHelper(context).getWritableDatabase().insert("chat_data", null, values);
    }

    /**
     * Returns the new replay_data row id, or -1 when the insert fails.
     */
    public static long insertReplay(Context context, ChatReplayData replay) {
        ContentValues values = new ContentValues();
        values.put("replay_userid", replay.userID);
        values.put("replay_username", replay.userName);
        values.put("replay_type", replay.type);
        values.put("content_sl", replay.content_sl);
        values.put("content_id", replay.content_ID);
        values.put("content_uri", replay.contentUri);
        values.put("description", replay.description);
        return getDatabaseHelper(context).getWritableDatabase().insert("replay_data", null, values);
    }

    /**
     * media_global_uri is unique, so a medium stored before keeps its row and that row id is
     * returned.
     */
    public static long insertMedia(Context context, String globalUri, String localUri, String liteGlobal, String liteLocal, long size) {
        SQLiteDatabase database = getDatabaseHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("media_global_uri", globalUri);
        values.put("media_local_uri", localUri);
        values.put("media_lite_global", liteGlobal);
        values.put("media_lite_local", liteLocal);
        values.put("media_time", System.currentTimeMillis());
        values.put("media_size", size);
        // With CONFLICT_IGNORE, a clash on a unique column returns -1 instead of throwing.
        long row = database.insertWithOnConflict("media_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (row == -1) {
            // The lookup matches either the global or the lite global URI and takes the first row
            // found; if none matches, row stays -1.
            Cursor cursor = database.rawQuery("SELECT rowid FROM media_info WHERE media_global_uri=? OR media_lite_global=?",
                    new String[]{String.valueOf(globalUri), String.valueOf(liteGlobal)});
            if (cursor.moveToFirst()) {
                row = cursor.getLong(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        // -1 comes back only when the insert was ignored and the lookup found no matching row.
        return row;
    }

    /**
     * Status 1 sent, 2 delivered (stamps chat_rece_times), 3 seen (stamps chat_seen_time).
     */
    public static int updateChatSeen(Context context, long chatRow, int status) {
        // Any other status, such as 1, writes only chat_ifseen and leaves both timestamps
        // unchanged.
        ContentValues values = new ContentValues();
        values.put("chat_ifseen", status);
        if (status == 2) {
            values.put("chat_rece_times", System.currentTimeMillis());
        } else if (status == 3) {
            values.put("chat_seen_time", System.currentTimeMillis());
        }
        // Returns the number of rows changed, which is 0 when no row has that rowid.
        return getDatabaseHelper(context).getWritableDatabase().update("chat_data", values, "rowid=?",
                new String[]{String.valueOf(chatRow)});
    }

    public static int updateMediaLocalUri(Context context, String globalUri, String localUri) {
        ContentValues values = new ContentValues();
        values.put("media_local_uri", localUri);
        // Changes every row whose media_global_uri equals globalUri and returns how many rows
        // changed.
        return getDatabaseHelper(context).getWritableDatabase().update("media_info", values, "media_global_uri=?",
                new String[]{globalUri});
    }

    // ---------------------------------------------------------------- storage and media transfer

    /**
     * Uploads the file and hands its download URL to onTextResult; a failure gives onTextAction("").
     */
    public static void uploadFile(StorageReference reference, Uri file, TextActionListener listener) {
        // The continuation turns the finished upload into a follow-up task on the same reference,
        // and the complete listener reports its outcome to listener.
        reference.putFile(file)
                .continueWithTask(new TaskResultContinuation(reference))
                .addOnCompleteListener(new UriCompleteListener(listener));
    }

    /**
     * Downloads a received chat medium; asFeed is the download folder kind (0 chat, 1 feed).
     */
    public static void startMediaTransfer(Context context, String url, int mediaType, int asFeed, AroundDownloadView downloadView, TextCallback listener) {
        // false and the folder kind go straight to MainServiceThread.downloadFile; the forwarder
        // is built with both the download view and the listener.
        MainServiceThread.downloadFile(context, url, false, asFeed, mediaType, new StringCallbackForwarder(downloadView, listener));
    }

    /**
     * A sent medium: a click cancels or restarts its upload, and a running upload is picked up
     * again after delay ms.
     */
    public static void setupMediaClick(Context context, String url, int delay, GroupChatData chatData, AroundDownloadView downloadView, StorageReference reference, GroupChatListener listener) {
        // The click listener is set at once, while the resume check in DownloadRunnable only runs
        // after the delay.
        downloadView.setOnClickListener(new DownloadClickListener(downloadView, url, context, reference, chatData, listener));
        // Posting to the main looper lets the runnable touch downloadView; delay is in
        // milliseconds, so 500 runs it half a second later.
        new Handler(Looper.getMainLooper()).postDelayed(
                new DownloadRunnable(url, context, reference, chatData, downloadView, listener), delay);
    }

    /**
     * Joins the running upload of url when there is one, otherwise sends the medium again.
     */
    public static void handleMediaDownload(Context context, String url, StorageReference reference, GroupChatData chatData, DownloadUploadData running, AroundDownloadView downloadView, GroupChatListener listener) {
        // One progress listener serves both branches, so either path reports to the same view and
        // chat listener.
        DownloadProgressListener progressListener = new DownloadProgressListener(listener, chatData, downloadView);
        if (running != null) {
            // running.progress is divided by 100 for the view, so 40 shows as 0.4f before the next
            // progress update.
            downloadView.setProgressInternal(running.progress / 100f);
            // The running transfer is joined with the chat's temp_url and type for the same url
            // and reference.
            FeedMedia.uploadMedia(context, chatData.temp_url, chatData.type, url, reference, progressListener);
        } else {
            // With no running transfer, the medium is sent again in full through ChatHelper.
            ChatHelper.uploadChatMedia(context, url, chatData, null, listener, progressListener);
        }
    }

    // ---------------------------------------------------------------- bitmaps and units

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scaled to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // Float math keeps the ratio exact, and the height is at least 1: a 400x300 bitmap scaled
        // to width 200 gets height 150.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        // Both sides are kept at 1 or more because createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), height, true);
    }

    /**
     * Scaled down so that the longer side is maxSide; smaller bitmaps are returned as they are.
     */
    public static Bitmap scaleBitmapFit(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSide && height <= maxSide) {
            // The same bitmap instance is returned when neither side exceeds maxSide.
            return bitmap;
        }
        // Example: 4000x3000 with maxSide 1000 gives a ratio of 0.25, so the result is 1000x750.
        float ratio = (float) maxSide / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    // ---------------------------------------------------------------- animations

    public static void animateShow(final View view, Context context, int animRes, int duration, int startOffset, final int endVisibility, Interpolator interpolator) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        // Duration, start offset and interpolator override whatever the animation resource sets.
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        animation.setInterpolator(interpolator);
        // The view is made visible before the animation starts so the animation can be seen;
        // endVisibility is applied only when it ends.
        view.setVisibility(View.VISIBLE);
        animateVisibility(view, animation, endVisibility);
    }

    /**
     * Runs the animation and leaves the view at the given visibility when it ends.
     */
    public static void animateVisibility(final View view, Animation animation, final int visibility) {
        // This replaces any listener already on the animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Applied only at the end, so a view that ends GONE stays on screen while it fades
                // or shrinks.
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        view.startAnimation(animation);
    }

    public static void showWithAnimation(View view, Animation animation) {
        // Drops any listener that an earlier animateVisibility call left on a reused animation, so
        // an old end visibility such as GONE cannot hide the view after it is shown.
        animation.setAnimationListener(null);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void scaleInAnimated(View view, float from, float to, int duration, boolean fillAfter, Animation.AnimationListener listener) {
        // Both axes scale together around the view's center, since both pivots are at 0.5 of its
        // own size.
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        // With fillAfter the view keeps the end scale after the animation instead of snapping
        // back.
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void popIn(View view, int duration, boolean overshoot) {
        // Grows from nothing to full size around the center; the overshoot interpolator goes
        // slightly past full size and then settles.
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        if (overshoot) {
            animation.setInterpolator(new OvershootInterpolator());
        }
        showWithAnimation(view, animation);
    }

    public static void popOut(View view, int duration, boolean anticipate) {
        // Shrinks to nothing around the center; the anticipate interpolator first grows slightly
        // before it shrinks, and the view ends GONE.
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        if (anticipate) {
            animation.setInterpolator(new AnticipateInterpolator());
        }
        animateVisibility(view, animation, View.GONE);
    }

    public static void fadeIn(View view) {
        // Fades in over 200 ms, and the view is made visible first.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200);
        showWithAnimation(view, animation);
    }

    public static void fadeOut(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animateVisibility(view, animation, View.GONE);
    }

    public static void toggleShowAnimated(View view, Context context) {
        // The animation is loaded fresh from its resource on each call.
        showWithAnimation(view, AnimationUtils.loadAnimation(context, R.anim.toggle_animation_in));
    }

    public static void toggleHideAnimated(View view, Context context) {
        animateVisibility(view, AnimationUtils.loadAnimation(context, R.anim.toggle_animation_out), View.GONE);
    }

    // ---------------------------------------------------------------- profile and server

    /**
     * Without user data the screen cannot show anything: it says so and closes, unless it is the
     * first screen of its task.
     */
    public static boolean ensureUserData(Activity activity, UserWholeData user) {
        if (user != null) {
            return true;
        }
        // The toast appears whether or not the screen is closed.
        Toast.makeText(activity, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
        // The first screen of its task stays open with only the toast, so the task is not emptied.
        if (!activity.isTaskRoot()) {
            activity.finish();
        }
        return false;
    }

    /**
     * Without a signed-in user the welcome screen opens instead and false is returned. Otherwise
     * the profile is read once from user_profile/<uid>.
     */
    public static boolean loadUserProfile(Activity activity, FirebaseUser user, MarkerListener callback) {
        if (user == null) {
            Intent intent = new Intent(activity, RegisterActivityPRE.class);
            // NEW_TASK with CLEAR_TASK removes every screen of the old task, so the back key
            // cannot return to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            return false;
        }
        // A single read of the profile; ProfileFetchListener gets the snapshot together with the
        // activity and callback.
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(user.getUid())
                .addListenerForSingleValueEvent(new ProfileFetchListener(activity, callback));
        // true only means the read was started, not that a profile exists.
        return true;
    }

    public static void startProfileSetup(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), SetProfile.class);
        // CLEAR_TASK makes the setup screen the only one in its task, which removes the calling
        // activity without an explicit finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * With no userId the user is registered (POST /users, the id is in the data); otherwise the
     * record {userId} is updated.
     */
    public static void sendUserData(Context context, String userId, UserDataSERVER data, ObjectListener listener) {
        // A new service instance is created on each call.
        ApiService apiService = ApiClient.create(ApiService.class);
        String uid = FirebaseAuth.getInstance().getUid();
        // The Firebase uid and the device unique id are sent with both the create and the update
        // request.
        String uniqueId = UserHelper.getUniqueId(context);
        if (userId == null) {
            // Both branches report through ReportingCallback, which wraps the same listener.
            apiService.createUser(uid, uniqueId, data).enqueue(new ReportingCallback(listener));
        } else {
            apiService.updateUser(uid, uniqueId, userId, data).enqueue(new ReportingCallback(listener));
        }
    }
}
