package com.welvivia.findmylove;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.DataTypes.ChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.billing.FeedMedia;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Two users for the chat tests: B with a profile in the database, A signed in on this device
 * with B stored locally as the app stores a followed user; and what B's app would put in the
 * storage and the database.
 */
public final class ChatTestSupport {

    public static final String PHONE_A = "+919800000001", PHONE_B = "+919800000002";
    /**
     * Set by seedUsers; null before it runs.
     */
    public static String uidA, uidB;

    /** Resets the app's state and seeds the two users; A stays signed in. */
    public static void seedUsers() throws Exception {
        AppTestSupport.reset();
        // transfers and file-provider roots of an earlier test in this JVM
        FeedMedia.uploads.clear();
        MainServiceThread.activeDownloads.clear();
        // FileProvider caches its path roots in a static map; clearing it makes them be rebuilt
        // for this test's app directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // B signs in first, because each sign-in replaces the current user and A must be the one
        // left signed in.
        uidB = signInB();
        uidA = AppTestSupport.signedInUser(PHONE_A, "Asha", 1);
        // Stores B locally as a followed user; the one-second idle lets that write finish.
        MainServiceThread.followUser(RuntimeEnvironment.getApplication(), uidB, null, null);
        idle(Duration.ofSeconds(1));
    }

    /** B signs in (on its own device) and has a profile in the database; returns B's id. */
    public static String signInB() {
        String uid = AppTestSupport.signIn(PHONE_B);
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("user_id", uid);
        profile.put("user_name", "Bela");
        profile.put("number", PHONE_B);
        profile.put("sex", 2);
        profile.put("status", "Hi there");
        profile.put("dob", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L * 24));
        profile.put("matchPreference", 0);
        profile.put("img_url", "null");
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid).setValue(profile);
        return uid;
    }

    /** Opens the chat with B as a tap on B's row in the chat list does. */
    public static ChatWindow openChatWithB() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWindow.class);
        intent.putExtra("userid", uidB);
        intent.putExtra("username", "Bela");
        intent.putExtra("user_type", 0);
        // visible() makes the list lay out its rows, so getChildAt finds them.
        ChatWindow window = Robolectric.buildActivity(ChatWindow.class, intent).setup().visible().get();
        idle(Duration.ofMillis(500));
        return window;
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds; transfers run on a worker thread. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Wall-clock deadline: each round advances the looper 100 ms, checks, then sleeps 20 ms so
        // worker threads can post back. It returns false on timeout, so callers assert on the
        // result.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The value at a path of the database stand-in. */
    public static Object read(String path) {
        final Object[] out = new Object[1];
        // The single-value listener fires once. After the idle, out holds the value, or null if
        // nothing is stored at the path.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) {}
        });
        AppTestSupport.idle();
        return out[0];
    }

    /** B's app storing a file under its chat_datas folder; returns the download URL. */
    public static String uploadAsB(String name, byte[] bytes) throws Exception {
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("chat_datas").child(uidB).child(name);
        Task<?> put = ref.putBytes(bytes);
        // The wait results are ignored; if a wait times out, getResult below throws because the
        // task is not complete.
        waitFor(put::isComplete, 5);
        Task<android.net.Uri> url = ref.getDownloadUrl();
        waitFor(url::isComplete, 5);
        return url.getResult().toString();
    }

    /** B's app writing a media message to A, as MediaUploadCallback writes one. */
    public static void mediaFromB(int type, String finalUrl, String tempUrl, long sl, long size) {
        ChatData chat = new ChatData();
        chat.type = type;
        chat.msg = "";
        chat.final_url = finalUrl;
        chat.temp_url = tempUrl;
        chat.userid = uidB;
        chat.sl = sl;
        chat.timestamp = System.currentTimeMillis();
        chat.mediaSize = size;
        // push gives each message its own new key under A's inbox, so messages never overwrite
        // each other.
        FirebaseDatabase.getInstance().getReference().child("chat_data").child(uidA).push().setValue(chat);
    }

    public static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
