// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): a random
// token per install, kept in the app's SharedPreferences (a new one is also handed to the app's
// messaging service, as FCM does), and topic subscriptions recorded in memory.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Executor worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fcm-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            try {
                Context context = FirebaseApp.getInstance().getApplicationContext();
                SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
                String token = prefs.getString("token", null);
                if (token == null) {
                    byte[] bytes = new byte[96];
                    new SecureRandom().nextBytes(bytes);
                    token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    prefs.edit().putString("token", token).commit();
                    source.setResult(token);
                    deliverNewToken(context, token);
                } else {
                    source.setResult(token);
                }
            } catch (RuntimeException e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Here the topic is only added to an in-memory set and the returned task has already
     * succeeded; no topic name is checked and nothing reaches a server, unlike FCM.
     */
    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    private static void deliverNewToken(Context context, String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        for (ResolveInfo info : services) {
            context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name).putExtra("token", token));
        }
    }
}
