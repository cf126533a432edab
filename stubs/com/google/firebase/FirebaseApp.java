// Stand-in for com.google.firebase.FirebaseApp (Firebase Common): the default app of this process,
// holding the application context (taken from android.app.ActivityThread, as no init provider runs here).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {}

    public static FirebaseApp getInstance() { return DEFAULT; }

    public Context getApplicationContext() {
        Object app = null;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp has no application context in this process");
        }
        return (Context) app;
    }
}
