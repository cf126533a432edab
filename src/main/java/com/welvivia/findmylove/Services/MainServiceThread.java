/*
 * Runs as a sticky Android service that, when created with a signed-in user, listens to that
 * user's chat_data and chat_status nodes in Firebase Realtime Database and replays the local
 * pending_table, again on each PENDING_UPDATED broadcast. Static helpers download Cloud Storage
 * files into folders chosen by media type, sharing one download among requests for the same URL
 * through activeDownloads; load profiles from user_profile; and cache users in the local user_data
 * table. followUser chains these: loadUserData, then cacheUserLocally, which may call downloadFile
 * before UserHelper.saveUser. saveChat stores an incoming chat, then broadcasts it or posts a
 * notification.
 */
package com.welvivia.findmylove.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.DownloadData;
import com.welvivia.findmylove.DataTypes.DownloadListData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserContactData;
import com.welvivia.findmylove.DataTypes.UserPrivacyData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import app.billing.AroundDatabaseHelper;
import app.billing.ChatNotifier;
import app.billing.FeedMedia;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.TextActionListener;
import app.callback.TextCallback;
import app.callback.TextListener;
import app.callback.UserDataListener;
import app.chat.sync.ChatUpdateListener;
import app.chat.sync.GroupChatListener;
import app.chat.sync.MediaUrlCallback;
import app.text.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MainServiceThread extends Service {

    /**
     * Set in onCreate to chat_data/<uid> of the signed-in user, and a GroupChatListener is
     * attached to it there.
     */
    public DatabaseReference chatDataRef;
    public ChildEventListener chatDataListener;
    /**
     * Set in onCreate to chat_status/<uid>; a ChatUpdateListener receives its child events.
     */
    public DatabaseReference chatStatusRef;
    public ChildEventListener chatStatusListener;
    /**
     * Static, so every caller shares the value read from FirebaseAuth in the latest onCreate.
     */
    public static FirebaseUser currentUser;
    public static String currentUid;
    /**
     * This install's unique id, read from or stored in the PREF_UNIQUE_ID preferences.
     */
    public static String uniqueId;
    /**
     * Writable handle opened in onCreate; updateLastReceived writes through it, so that method
     * needs onCreate to have run first.
     */
    public SQLiteDatabase database;

    public static String defaultStorageUrl;

    public static final ArrayList<DownloadListData> downloadList = new ArrayList<>();
    /**
     * One entry per request that is still waiting, and several entries may share a downloadUrl.
     * Entries leave the list when their download succeeds or fails.
     */
    public static final ArrayList<DownloadData> activeDownloads = new ArrayList<>();


    /**
     * Carries a chat through the media download that queueChat starts; thread gives the callback a
     * way back to the enclosing service.
     */
    public class GroupChatRequest {
        public boolean incoming;
        public String chatText;
        public String sender;
        public String userId;
        public GroupChatData chat;
        public final MainServiceThread thread = MainServiceThread.this;

        public GroupChatRequest(GroupChatData chat, boolean incoming, String sender) {
            // Keeps new GroupChatData(chat) rather than the caller's object; userId is not set by
            // this constructor.
            this.chat = new GroupChatData(chat);
            this.incoming = incoming;
            this.sender = sender;
        }

    }

    /**
     * Reports "null" to the listener, without starting a download, when the URI is null, the
     * literal "null", or has no "http" in it; a download that fails reports "null" too.
     */
    public static void downloadFile(Context context, String finalStorageUri, boolean useCache, int chatMediaType, Integer msgType, TextListener listener) {
        if(finalStorageUri == null || finalStorageUri.equals("null") || !finalStorageUri.contains("http")) {
            listener.onText("null");
            return;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref;
        ref = storage.getReferenceFromUrl(finalStorageUri);

        DownloadData download = new DownloadData();
        download.listener = listener;
        download.downloadUrl = finalStorageUri;
        File downloadPath = null;
        // useCache wins over chatMediaType. Otherwise type 0 uses public external storage, 1, 2
        // and 3 use Feed Data, Profile and Others under the app's external cache dir. In this
        // class queueChat passes useCache true and cacheUserLocally passes type 2.
        if(useCache) {
            String path = UriUtils.getCacheDir(context);
            downloadPath = new File(path);
        } else if(chatMediaType == 0) {
            // msgType is an Integer unboxed for this comparison, so a caller taking this branch
            // must pass a non-null msgType.
            if (msgType == 6) {
                String path = Environment.getExternalStorageDirectory().getPath();
                File mediaDir = new File(path, "Around Files" + "/" + "Documents");
                // mkdirs also creates the missing "Around Files" parent the first time.
                if (!mediaDir.exists())
                    mediaDir.mkdirs();
                downloadPath = new File(mediaDir.getAbsolutePath());
            } else {
                String path = Environment.getExternalStorageDirectory().getPath();
                File mediaDir = new File(path, "Around Files" + "/" + "Chat Media");
                if (!mediaDir.exists())
                    mediaDir.mkdirs();
                downloadPath = new File(mediaDir.getAbsolutePath());
            }
        } else if(chatMediaType == 1) {
            String path = context.getExternalCacheDir().getPath();
            File mediaDir = new File(path, "Around Files" + "/" + "Feed Data");
            if (!mediaDir.exists())
                mediaDir.mkdirs();
            downloadPath = new File(mediaDir.getAbsolutePath());
        } else if(chatMediaType == 2) {

            String path = context.getExternalCacheDir().getPath();
            File mediaDir = new File(path, "Around Files" + "/" + "Profile");
            if (!mediaDir.exists())
                mediaDir.mkdirs();
            downloadPath = new File(mediaDir.getAbsolutePath());
        } else if(chatMediaType == 3) {

            String path = context.getExternalCacheDir().getPath();
            File mediaDir = new File(path, "Around Files" + "/" + "Others");
            if (!mediaDir.exists())
                mediaDir.mkdirs();
            downloadPath = new File(mediaDir.getAbsolutePath());
        }

        // The local file name is the last path segment of the storage object.
        String suggestedFileName = ref.getName();
        String mimeType = FeedMedia.gifMimeType;

        File mediaFile = new File(downloadPath, suggestedFileName);
        // The split uses the last dot, so "a.b.jpg" gives the stem "a.b" and the extension "jpg".
        int dotFirst = suggestedFileName.lastIndexOf('.');
        String nameMain = dotFirst == -1 ? suggestedFileName : suggestedFileName.substring(0,dotFirst);
        String nameExt = dotFirst == -1 ? "" : suggestedFileName.substring(dotFirst + 1);
        int num = 0;
        // Finds the first free name. If "photo.jpg" and "photo(1).jpg" exist, num reaches 2 and
        // the file becomes "photo(2).jpg". A name with no dot keeps the joining dot, for example
        // "clip(1).".
        while(mediaFile.exists()) {
            ++num;
            suggestedFileName = nameMain+"("+num+")"+"."+nameExt;
            mediaFile = new File(downloadPath, suggestedFileName);

        }
        // Rebuilds the same file against the directory's absolute path.
        try {
            mediaFile = new File(downloadPath.getAbsolutePath(), suggestedFileName);
        } catch (Exception e) {
            e.printStackTrace();
            mediaFile = null;
        }
        Uri fileUri = android.net.Uri.fromFile(mediaFile);

        boolean exists = false;
        // When another entry already has the same URL, this one is added too and the method
        // returns. The in-flight download then reports to both listeners when it ends.
        for (int i = activeDownloads.size() - 1; i >= 0; --i) {
            DownloadData entry = activeDownloads.get(i);
            if(entry.downloadUrl.equals(download.downloadUrl)) {
                activeDownloads.add(download);
                exists = true;
                break;
            }
        }

        if(!exists) {
            activeDownloads.add(download);

        } else {
            return;

        }
        // Only the first request for a URL downloads; its task is kept in download.task.
        FileDownloadTask task = ref.getFile(fileUri);
        download.task = task;
        // A final copy so the success listener can build the content Uri for the file that was
        // actually written.
        final File outputFile = mediaFile;

        OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                findDownloadByUrl(finalStorageUri);
                for (int i = 0; i < activeDownloads.size(); ++i) {
                    DownloadData entry = activeDownloads.get(i);
                    if(entry.downloadUrl.equals(finalStorageUri))
                        entry.listener.onText(FileProvider.getUriForFile(context, "com.welvivia.findMyLove.fileprovider", outputFile).toString());
                }

                // Removal runs in its own pass after all listeners have been called, going
                // backwards so the indexes still to visit stay valid.
                for (int i = activeDownloads.size() - 1; i >= 0; --i) {
                    DownloadData entry = activeDownloads.get(i);
                    if(entry.downloadUrl.equals(download.downloadUrl))
                        activeDownloads.remove(i);
                }

            }
        };
        task.addOnSuccessListener(successListener);
        OnProgressListener<FileDownloadTask.TaskSnapshot> progressListener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                @SuppressWarnings("VisibleForTests") long bytesTransferred = taskSnapshot.getBytesTransferred();
                @SuppressWarnings("VisibleForTests") long totalByteCount = taskSnapshot.getTotalByteCount();

            }
        };
        task.addOnProgressListener(progressListener);
        // Pause is ignored. A failure reports "null" to every request for this URL and removes
        // them, so a later request for the same URL starts a new download.
        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Walks backwards because entries are removed inside the loop. Each listener is
                // called after its entry is already gone.
                for (int i = activeDownloads.size() - 1; i >= 0; --i) {
                    DownloadData entry = activeDownloads.get(i);
                    if(entry.downloadUrl.equals(finalStorageUri)) {
                        activeDownloads.remove(i);
                        entry.listener.onText("null");
                    }
                }
            }
        };
        task.addOnFailureListener(failureListener);
        OnPausedListener<FileDownloadTask.TaskSnapshot> pausedListener = new OnPausedListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onPaused(FileDownloadTask.TaskSnapshot taskSnapshot) {

            }
        };
        task.addOnPausedListener(pausedListener);

    }

    /**
     * The lock covers only starting the request; the download ends later on a callback, outside
     * it. The chat's temp_url goes to the cache directory, and MediaUrlCallback receives the
     * content Uri or "null".
     */
    public synchronized void queueChat(GroupChatData chat, boolean incoming, String sender) {
        GroupChatRequest req = new GroupChatRequest(new GroupChatData(chat), incoming, sender);
        MediaUrlCallback callback = new MediaUrlCallback(req);
        downloadFile(getApplicationContext(), req.chat.temp_url, true, 0, req.chat.type, callback);

    }


    /**
     * Selects rowid explicitly, next to all columns, so each row can later be deleted by its
     * rowid.
     */
    public void processPendingQueue() {
        SQLiteDatabase db = UiHelper.getDatabaseHelper(getApplicationContext()).getReadableDatabase();
        Cursor cur = db.query("pending_table", new String[]{"rowid", "*"}, null, null, null, null, null);

        while(cur.moveToNext()) {
            // Only pending_type 0 is acted on: a status of code 3 for the long in
            // pending_long_extra goes to chat_status/<pending_string_extra>/<own uid>. Rows of any
            // other type stay in the table.
            int pendingType = cur.getInt(cur.getColumnIndexOrThrow("pending_type"));
            final long rowId = cur.getLong(cur.getColumnIndexOrThrow("rowid"));
            cur.getLong(cur.getColumnIndexOrThrow("pending_timestamp"));
            long longExtra = cur.getLong(cur.getColumnIndexOrThrow("pending_long_extra"));
            String stringExtra = cur.getString(cur.getColumnIndexOrThrow("pending_string_extra"));
            if(pendingType == 0) {
                DatabaseReference chatStatusRef = FirebaseDatabase.getInstance().getReference().child("chat_status").child(stringExtra).child(FirebaseAuth.getInstance().getUid());
                // The row is deleted only inside onTextAction. If sendChatNotification reports
                // neither result, the row stays and is sent again the next time the queue is
                // processed.
                UserHelper.sendChatNotification(getApplicationContext(), 3, longExtra, chatStatusRef, new TextActionListener() {
                    @Override
                    public void onTextResult(String result) {
                        // sendChatNotification reports a sent receipt here, so the row goes now.
                        onTextAction(result);
                    }

                    @Override
                    public void onTextAction(String val) {
                        // Gets a fresh writable database because this callback can run after the
                        // read loop has finished.
                        SQLiteDatabase db = UiHelper.getDatabaseHelper(getApplicationContext()).getWritableDatabase();
                        String[] whereArgs = {String.valueOf(rowId)};
                        db.delete("pending_table","pending_table.rowid =? ", whereArgs);
                    }


                });

            }



        }

    }

    /**
     * Returns null for an empty downloadList, otherwise downloadList.get(0).
     */
    public static DownloadListData findDownloadByUrl(String url) {
        if (downloadList.size() <= 0)
            return null;

        downloadList.get(0).downloadUrl.equals(url);
        return downloadList.get(0);

    }

    /**
     * With forceLoad false it queries user_profile for the child whose number equals userid, takes
     * at most one and marks it type 2. With forceLoad true it reads user_profile/<userid> directly
     * and marks it type 1. Privacy is parsed from the same snapshot in both cases.
     */
    public static void loadUserData(String userid, boolean forceLoad, boolean saveOffline, UserDataListener listener) {
        if(!forceLoad) {
            Query query = FirebaseDatabase.getInstance().getReference().child("user_profile").orderByChild("number");
            Query numberQuery = query.equalTo(userid);

            numberQuery.limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // When no number matches, the loop runs zero times and neither listener method
                    // is called. Matches reach onUserData only when saveOffline is true.
                    Iterable<DataSnapshot> it = dataSnapshot.getChildren();
                    for (Iterator<DataSnapshot> iterator = it.iterator(); iterator.hasNext(); ) {
                        DataSnapshot elem = iterator.next();
                        UserContactData info = elem.getValue(UserContactData.class);

                        info.type = 2;
                        UserPrivacyData privacy = UserHelper.parsePrivacy(elem);
                        UserWholeData userdata = new UserWholeData(info, privacy);
                        if(saveOffline)
                            listener.onUserData(userdata);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    listener.onUserDataEmpty();
                }
            });
        } else {

            FirebaseDatabase.getInstance().getReference().child("user_profile").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    UserContactData info = dataSnapshot.getValue(UserContactData.class);

                    // A missing node, or one without user_id, counts as no user and is reported
                    // through onUserDataEmpty.
                    if (info != null && info.user_id != null)
                        info.type = 1;
                    else {
                        listener.onUserDataEmpty();
                        return;
                    }

                    UserPrivacyData privacy = UserHelper.parsePrivacy(dataSnapshot);
                    UserWholeData userdata = new UserWholeData(info, privacy);
                    listener.onUserData(userdata);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    listener.onUserDataEmpty();
                }
            });

        }
    }

    /**
     * Forces a direct profile load, applies the follow type, then caches the user locally. The
     * callback gets "done" only after the cache step reports back, and a missing profile reports
     * nothing.
     */
    public static void followUser(Context context, String userid, Integer type, TextCallback callback) {
        loadUserData(userid, true, false, new UserDataListener() {
            @Override
            public void onUserData(UserWholeData data) {
                // A null type leaves followType as it is.
                if (type != null) {
                    data.followType = type;
                }

                UserPrivacyData privacyData = data.getUserPrivacyData();
                cacheUserLocally(context, data, new TextCallback() {
                    @Override
                    public void onTextResult(String res) {
                        if (callback != null)
                            callback.onTextResult("done");

                    }
                });
            }

            @Override
            public void onUserDataEmpty() {

            }


        });
    }

    /**
     * Looks the user up in user_data by userid and takes one of three paths: no single row, a row
     * whose global_url equals the new img_url, or a row with a different image.
     */
    public static void cacheUserLocally(Context context, UserWholeData user, TextCallback callback) {
        SQLiteDatabase db = UiHelper.getDatabaseHelper(context).getReadableDatabase();
        String[] projection = {"userid", "name", "userme", "number", "local_url", "global_url"};
        String selection = "userid =?";
        String[] selectionArgs = {user.user_id};
        Cursor cur = db.query("user_data", projection, selection, selectionArgs, null, null, null, null);
        // Zero rows or more than one count as a new contact. The profile image is downloaded into
        // Profile, the contact flag "1" is written under the signed-in user's contacts, and
        // saveUser stores the user with the local Uri and the old remote URL. A failed download
        // still arrives here as "null", which becomes img_url.
        if (cur.getCount() != 1 || !cur.moveToNext()) {
            MainServiceThread.downloadFile(context, user.img_url, false, 2, null, new TextListener() {
                @Override
                public void onText(String result) {

                    DatabaseReference statusRef = FirebaseDatabase.getInstance().getReference().child("user_profile").child(FirebaseAuth.getInstance().getUid()).child("contacts").child(user.user_id).child("contact");
                    statusRef.setValue("1");
                    String oldImgUrl = user.img_url;
                    user.img_url = result;
                    UserHelper.saveUser(context, user, oldImgUrl);

                    if(callback != null)
                        callback.onTextResult("true");

                }

            });
            return;

        }
        int usermeIndex = cur.getColumnIndexOrThrow("userme");
        int userme = cur.getInt(usermeIndex);
        // A stored userme of 0 or 2 replaces the type set by loadUserData; any other stored value
        // keeps the loaded type.
        if (userme == 0 || userme == 2)
            user.type = userme;
        String img_url = user.img_url;
        // Same remote image as stored, so there is no download, only a row update. A changed
        // status with an unchanged img_url, for example, takes this path.
        if (img_url != null && img_url.equals(cur.getString(cur.getColumnIndexOrThrow("global_url")))) {
            SQLiteDatabase writableDb = UiHelper.getDatabaseHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", user.user_name);
            values.put("device_token", user.device_token);
            values.put("status", user.status);
            values.put("status_timestamp", user.status_timestamp);

            values.put("number", user.number);
            values.put("userme", user.type);
            values.put("activity_status", user.priv_activity_status);
            values.put("profile_status", user.priv_profile_picture);
            values.put("status_status", user.priv_profile_status);
            values.put("number_status", user.priv_number);
            values.put("location_status", user.priv_location);
            values.put("music_status", user.priv_profile_music);

            values.put("follow_privacy", user.priv_follow_privacy);
            values.put("chat_privacy", user.priv_chat_privacy);

            // The three hide flags are stored as 1 or 0.
            values.put("user_priv_hidemydob", user.priv_hidemydob ? 1 : 0);
            values.put("user_priv_hidemydistance", user.priv_hidemydistance ? 1 : 0);
            values.put("user_priv_hidemygender", user.priv_hidemygender ? 1 : 0);

            values.put("user_dob", user.dob);
            values.put("user_dob_matchPreference", user.matchPreference);
            String updateSelection = "userid =? ";
            String[] updateSelectionArgs = { user.user_id };

            // The update leaves local_url and global_url as they are, so the cached image file
            // stays in use.
            writableDb.update("user_data", values, updateSelection, updateSelectionArgs);
            if(callback != null)
                callback.onTextResult("true");
        } else {
            // The image differs from global_url, so the new image is downloaded and saveUser
            // receives both the local Uri and the previous remote URL.
            MainServiceThread.downloadFile(context, user.img_url, false, 2, null, new TextListener() {
                @Override
                public void onText(String result) {
                    String oldImgUrl = user.img_url;
                    user.img_url = result;
                    UserHelper.saveUser(context, user, oldImgUrl);

                    if(callback != null)
                        callback.onTextResult("true");

                }

            });
        }
    }


    /**
     * Inserts the chat and stores the new row id on the object. If the open chat window shows this
     * sender, it broadcasts around.NEWCHAT with the chat. If no chat window is open, it posts a
     * notification and broadcasts CHAT_UPDATED. When another user's chat is open, neither happens.
     */
    public long saveChat(GroupChatData userChat) {
        long insertRowId = UiHelper.insertChat(getApplicationContext(), userChat);

        userChat.chatRow = insertRowId;

        String currUser = ChatWindow.currentChatUserId;
        if (currUser != null) {
            if (currUser.equals(userChat.userid)) {
                Intent chatIntent = new Intent("around.NEWCHAT");
                // setPackage limits delivery to receivers inside this app.
                chatIntent.setPackage(getPackageName());
                chatIntent.putExtra("receivedChat", userChat);
                chatIntent.putExtra("chatReceiving", true);
                sendBroadcast(chatIntent);
            }
        } else {//send notification
            ChatNotifier.showChatNotification(getApplicationContext(), userChat.userid, userChat.msg);
            Intent broadcastIntent = new Intent(); //Create intent
            broadcastIntent.setAction("CHAT_UPDATED");
            broadcastIntent.setPackage(getPackageName());
            sendBroadcast(broadcastIntent);
        }

        return insertRowId;

    }

    /**
     * Writes lstrec_sl into the user's user_data row through the database field set in onCreate.
     */
    public void updateLastReceived(long timeReceived, String uid) {
        ContentValues values = new ContentValues();
        values.put("lstrec_sl", timeReceived);
        String selection = "userid =?";
        String[] selectionArgs = {uid};

        database.update("user_data", values, selection, selectionArgs);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its setup again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseDatabase.getInstance().getReference();
        // This handle is kept in database for updateLastReceived.
        database = new AroundDatabaseHelper(getApplicationContext()).getWritableDatabase();
        new AroundDatabaseHelper(getApplicationContext()).getReadableDatabase();

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, no Firebase listeners are attached and pending rows are not
        // replayed at start.
        if(currentUser == null) {
            currentUid = null;
        } else {
            currentUid = currentUser.getUid();

            chatDataRef = FirebaseDatabase.getInstance().getReference().child("chat_data").child(currentUid);
            chatStatusRef = FirebaseDatabase.getInstance().getReference().child("chat_status").child(currentUid);

            if (chatDataListener == null) {
                chatDataListener = new GroupChatListener(this);
                chatDataRef.addChildEventListener(chatDataListener);

            }

            // Pending rows are replayed after the chat data listener is attached and before the
            // status listener is.
            processPendingQueue();

            if (chatStatusListener == null) {
                chatStatusListener = new ChatUpdateListener(this);
                chatStatusRef.addChildEventListener(chatStatusListener);

            }

        }

        IntentFilter pendingUpdateFilter = new IntentFilter();
        pendingUpdateFilter.addAction("PENDING_UPDATED");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        registerReceiver(pendingUpdateReceiver, pendingUpdateFilter, Context.RECEIVER_NOT_EXPORTED);

        FirebaseDatabase.getInstance().getReference("feeds_location");

        currentUid = null;
    }

    /**
     * Each PENDING_UPDATED broadcast rereads the whole pending_table. A row whose earlier send has
     * not yet reported back is read and sent again.
     */
    public BroadcastReceiver pendingUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processPendingQueue();

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

}
