package com.welvivia.findmylove;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Cancels the crop screen on show: it closes with RESULT_CANCELED, so the screen that asked for
 * the crop keeps its old image. The crop screen attaches itself when it is created.
 */
public class CropCancelHandler
{
    public static WeakReference<Activity> cropScreen;

    public static void attach(Activity activity) {
        cropScreen = new WeakReference<>(activity);
    }

    public static void handleCancel() {
        Activity activity = cropScreen == null ? null : cropScreen.get();
        if (activity == null)
            return;
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
