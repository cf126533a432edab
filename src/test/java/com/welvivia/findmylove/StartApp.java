/*
 * Walks through the app as a user would, starting from the launch intent, rather than checking
 * results. Each loop builds the activity named by the current intent, idles the main looper and
 * prints the visible texts. It also saves a 1080×1920 PNG of the screen, then takes the next
 * started activity as the next intent. When a screen starts nothing and shows exactly one visible,
 * clickable Button, that button is clicked and the activity it starts is followed. The walk ends
 * when no intent is found or after ten screens.
 */
package com.welvivia.findmylove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the manifest's MAIN/LAUNCHER activity under Robolectric, follows the
 * activities the app starts, prints each screen's name and visible texts and saves a PNG of it
 * under target/screens/. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.reset();
        restserver.ApiServer server = AppTestSupport.startServer();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity. If it is null the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of ten screens also ends a walk that keeps going between screens.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("SCREEN " + screen + ": " + cls.getSimpleName() + " " + texts);
            System.out.println("  saved " + screenshot(root, screen + "-" + cls.getSimpleName()));
            intent = nextStarted(activity, app);
            // A screen that starts nothing by itself and offers one button is followed through it.
            List<View> buttons = new ArrayList<>();
            collectButtons(root, buttons);
            // With no buttons or several, there is no single way on, so the walk ends after this
            // screen unless the screen started something itself.
            if (intent == null && buttons.size() == 1) {
                System.out.println("  tap " + ((TextView) buttons.get(0)).getText());
                buttons.get(0).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                intent = nextStarted(activity, app);
            }
        }
        server.stop();
    }

    static Intent nextStarted(Activity activity, android.content.Context app) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Starts made through the application context are recorded on the application's shadow,
        // not the activity's, so both are checked in turn.
        return intent != null ? intent : shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    static void collectButtons(View view, List<View> buttons) {
        // A view that is GONE or INVISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.Button && view.isClickable()) buttons.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in order, so buttons come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) collectButtons(group.getChildAt(i), buttons);
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so labels that are set later do not add blank entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    static File screenshot(View root, String name) throws Exception {
        // Exact measure specs and the layout call give the view tree a fixed 1080×1920 size, so
        // the drawing does not depend on a window having been laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs does nothing if the folder already exists, and a second run with the same screen
        // name overwrites the earlier PNG.
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
