/*
 * Runs the launcher's guided steps and checks that progress outlives the activity. A signed-in
 * user opens LauncherActivity; the test reads each step's title from the TapTarget attached to the
 * window's decor view and taps its next button. A second launcher resumes at the step the first
 * reached. After the last step, a third launcher shows none.
 */
package app.tour.sequence;

import static com.welvivia.findmylove.AppTestSupport.idleFor;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import restserver.ApiServer;

/** The launcher's first-run tour over the bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class TapTargetSequenceTest {

    /**
     * Kept so tearDown can stop the server that setUp started.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tour step showing over the window, or null. */
    static TapTarget step(LauncherActivity activity) {
        // Only direct children of the decor view are searched, so a TapTarget nested deeper is not
        // found.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTarget) return (TapTarget) decor.getChildAt(i);
        }
        return null;
    }

    static String title(TapTarget step) {
        return ((TextView) step.findViewById(R.id.title)).getText().toString();
    }

    /** Taps the step's button and lets the next one come in. */
    static void next(LauncherActivity activity) {
        step(activity).findViewById(R.id.nextButton).performClick();
        // A plain idle runs only due tasks; advancing 1500 ms also runs posts delayed by up to
        // that long.
        idleFor(1500);
    }

    @Test
    public void theTourStepsThroughItsFourItemsAndResumesWhereItStopped() {
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Advances 2500 ms of looper time before reading, so delayed posts that show the first
        // step get to run.
        idleFor(2500);
        assertEquals("Explore Profiles", title(step(first.get())));
        next(first.get());
        assertEquals("Personality Questionnaire", title(step(first.get())));
        // The first launcher is destroyed after one tap; the second opening on the second item
        // shows the reached step is kept.
        first.pause().stop().destroy();

        ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class).setup();
        idleFor(2500);
        LauncherActivity activity = second.get();
        assertEquals("Personality Questionnaire", title(step(activity)));
        next(activity);
        assertEquals("Notifications", title(step(activity)));
        next(activity);
        assertEquals("Chats", title(step(activity)));
        // On the last item the next button reads All Good!
        assertEquals("All Good!", ((TextView) step(activity).findViewById(R.id.nextButton)).getText().toString());
        next(activity);
        // After the last tap, no TapTarget remains on the decor view.
        assertNull(step(activity));
        second.pause().stop().destroy();

        LauncherActivity third = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleFor(2500);
        // A fresh launcher after completion shows no step, so finishing the tour is remembered
        // too.
        assertNull(step(third));
    }
}
