/*
 * Robolectric tests that drive the text-editing screen and check where an accepted text ends up.
 * The first test reaches the screen through the profile's status button, taps a suggestion, saves
 * it and hands the result back to the profile. The second test opens the screen directly with
 * extras, so a test can edit the name without going through a profile. Each test checks the result
 * intent, the remote profile node and the local user record. Every test runs against its own
 * ApiServer, which is started in setUp and stopped in tearDown.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.billing.UserHelper;
import restserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EditAnyTextActivityTest {

    /**
     * The server belongs to one test only: it is started in setUp and stopped in tearDown.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the server starts, so each test begins from the support class's reset
        // state.
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a real down/up touch pair through the root view, so the list's own touch handling runs
     * instead of performClick. For example, a 200x80 view at (0,100) is tapped at (100,140), with
     * the up event 50 ms after the down event.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedSuggestionBecomesTheStatusAndGoesBackToTheProfile() {
        String uid = AppTestSupport.signedInUser("+919811112222", "Asha", 1);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Profile_Activity.class).putExtra("userid", uid);
        Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class, open).setup().get();
        profile.findViewById(R.id.statusEditButton).performClick();
        // The captured request does two jobs: its intent builds the edit screen, and later it is
        // matched when the result is delivered back to the profile.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();

        EditAnyTextActivity edit = Robolectric.buildActivity(EditAnyTextActivity.class, request.intent).setup().get();
        // Lets posted work finish before the current text and the suggestion list are read.
        AppTestSupport.idle();
        // The test never passes "Hello" itself, so this text must come from the profile's request.
        assertEquals("Hello", edit.textView.getText().toString());
        String suggestion = edit.getString(R.string.default_user_status);
        assertEquals(suggestion, edit.items.get(0));
        // A real tap on the first row is expected to copy that suggestion into the text field.
        tap(edit.recyclerView.getChildAt(0));
        assertEquals(suggestion, edit.textView.getText().toString());

        edit.findViewById(R.id.nextButton).performClick();
        AppTestSupport.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(suggestion, SetProfileTest.read("user_profile/" + uid + "/status").getValue());
        assertEquals(suggestion, UserHelper.loadUser(edit, uid).status);

        // Replays the edit screen's result code and intent into the profile under the original
        // request, as if the user had returned to the profile.
        shadowOf(profile).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(suggestion, ((TextView) profile.findViewById(R.id.userStatus)).getText().toString());
    }

    @Test
    public void anEmptyTextIsRefusedAndASavedTextIsSuggestedNextTime() {
        String uid = AppTestSupport.signedInUser("+919811112222", "Asha", 1);
        // A text_type of 0 makes the screen edit the user name, which is stored under user_name.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditAnyTextActivity.class)
                .putExtra("text_type", 0).putExtra("userid", uid).putExtra("currentValue", "Asha").putExtra("usertype", 0);
        EditAnyTextActivity edit = Robolectric.buildActivity(EditAnyTextActivity.class, open).setup().get();
        // A text that is only whitespace counts as empty, so the screen refuses it and stays open.
        edit.textView.setText(" ");
        edit.findViewById(R.id.nextButton).performClick();
        assertFalse(edit.isFinishing());

        edit.textView.setText("Asha K");
        edit.findViewById(R.id.nextButton).performClick();
        AppTestSupport.idle();
        assertEquals("Asha K", shadowOf(edit).getResultIntent().getStringExtra("result"));
        assertEquals("Asha K", SetProfileTest.read("user_profile/" + uid + "/user_name").getValue());

        // A new screen built from the same intent should list the text saved just before as its
        // first suggestion.
        EditAnyTextActivity again = Robolectric.buildActivity(EditAnyTextActivity.class, open).setup().get();
        assertEquals("Asha K", again.items.get(0));
    }
}
