package com.welvivia.findmylove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.Services.MainServiceThread;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.network.ApiClient;
import restserver.ApiServer;

/**
 * What the tests and the start runner share: the REST server stand-in, sign-in through the
 * sign-in stand-in's code check, a stored profile as SetProfile saves it, and a clean state.
 */
public final class AppTestSupport {

    /** Starts the REST server stand-in and points the app's client at it. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start();
        // Retrofit needs the base URL to end in a slash, or relative paths resolve wrongly.
        new ApiClient("http://127.0.0.1:" + server.port() + "/");
        // on a device Retrofit calls back on the main thread; the JVM needs to be told so
        Handler main = new Handler(Looper.getMainLooper());
        // newBuilder keeps the base URL and converters and swaps only the executor, so callbacks
        // land on the main looper that the tests idle.
        ApiClient.retrofit = ApiClient.retrofit.newBuilder().callbackExecutor(main::post).build();
        return server;
    }

    /** Forgets what outlives one test in this JVM: stand-in state and the app's static caches. */
    public static void reset() throws Exception {
        // The in-memory database keeps its data and listeners in static fields; clearing them lets
        // no earlier test's values or listeners fire here.
        Class<?> tree = Class.forName("com.google.firebase.database.MemoryTree");
        set(tree, "root", null);
        ((List<?>) field(tree, "registrations").get(null)).clear();
        // Sign out and drop the cached ids so the next sign-in builds them afresh.
        FirebaseAuth.getInstance().signOut();
        UserHelper.firebaseUser = null;
        UserHelper.uniqueId = null;
        MainServiceThread.uniqueId = null;
        UiHelper.databaseHelper = null;
        UiHelper.appConfig = null;
        UiHelper.progressDialog = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on for the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in 10 ms steps until the condition holds (work on other threads posts back). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus 10 ms of sleep, about 5 s of looper
        // time. Unlike the chat helper, this one throws instead of returning false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleFor(10);
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The last code the sign-in stand-in logged for this number. */
    public static String loggedCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            // The code is the last word of the log line for this number; if several lines match,
            // the latest one wins. The result is null if none match.
            if (item.msg.contains(phone + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** Signs in with the code the stand-in sends, as a user typing it would. */
    public static String signIn(String phone) {
        // Phone verification needs an activity, so a bare one is built.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] verificationId = new String[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onVerificationCompleted(PhoneAuthCredential credential) {}
                    @Override public void onVerificationFailed(FirebaseException e) {}
                    @Override public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                })
                .build());
        // onCodeSent only runs on the main looper; without this idle the id would still be null.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(verificationId[0], loggedCode(phone)));
        // Sign-in also completes on the looper; before this idle getUid would be null.
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /**
     * A signed-in user whose profile is stored as SetProfile saves it: user_profile/<uid> in the
     * database and the user_data row in SQLite, with this install's unique id.
     */
    public static String signedInUser(String phone, String name, int sex) {
        String uid = signIn(phone);
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("user_id", uid);
        profile.put("user_name", name);
        profile.put("number", phone);
        profile.put("sex", sex);
        profile.put("status", "Hello");
        // Born 25 × 365 days ago, about 25 years, ignoring leap days.
        profile.put("dob", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365L * 25));
        profile.put("matchPreference", 0);
        // img_url is the string "null", matching what saveUser is given below.
        profile.put("img_url", "null");
        profile.put("verificationStatus", 1);
        // The stored unique_id matches this install's, so the app treats the profile as belonging
        // to this device.
        profile.put("unique_id", UserHelper.getUniqueId(context));
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid).setValue(profile);
        UserWholeData user = new UserWholeData();
        user.user_id = uid;
        user.user_name = name;
        user.number = phone;
        user.sex = sex;
        user.status = "Hello";
        // The same dob as in the database, so both stores agree.
        user.dob = (long) profile.get("dob");
        UserHelper.saveUser(context, user, "null");
        idle();
        return uid;
    }

    /**
     * setAccessible lets private fields be read; set passes null as the target, so it works only
     * on static fields.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
