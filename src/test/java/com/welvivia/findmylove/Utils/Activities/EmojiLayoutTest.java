/*
 * Robolectric tests of the chat window's emoji panel. The first test opens the panel from the
 * emoji icon and inserts an emoji by tap and a skin-tone variant by long press. It then deletes
 * with the panel's backspace key, checks that back hides the panel without finishing the window,
 * and checks that recent emojis are kept. The second test binds a field whose weak reference is
 * then cleared, rebinds a live one, and checks that the icon still opens the panel.
 */
package com.welvivia.findmylove.Utils.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.RecentEmojiManager;
import com.vanniktech.emoji.emoji.Emoji;
import com.welvivia.findmylove.AppTestSupport;
import com.welvivia.findmylove.ChatTestSupport;
import com.welvivia.findmylove.ChatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class EmojiLayoutTest {

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.seedUsers();
    }

    @Test
    public void theEmojiPanelTakesTheKeyboardsPlaceInsertsEmojisAndDeletes() {
        ChatWindow window = ChatTestSupport.openChatWithB();
        window.inputSection.emojiIcon.performClick();
        // Lets work posted by the click run before the panel's visibility is read.
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, window.emojiLayout.emojiPopup.getVisibility());

        EmojiImageView first = (EmojiImageView) currentPage(window).getChildAt(0);
        first.performClick();
        String smiley = window.inputSection.getEditTextView().getText().toString();
        // The test does not fix which emoji comes first, so it checks only that something was
        // inserted.
        assertFalse(smiley.isEmpty());
        assertEquals(1, window.emojiLayout.recentEmojis.getRecentEmojis().size());

        // a long press on an emoji with skin tones offers them; the chosen one is inserted and
        // remembered for that emoji
        GridView page = currentPage(window);
        int position = 0;
        while (!((Emoji) page.getAdapter().getItem(position)).hasVariants()) position++;
        Emoji base = (Emoji) page.getAdapter().getItem(position);
        // Scrolls the grid to that emoji and lays it out again at its current size, so the emoji
        // has a child view.
        page.setSelection(position);
        page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.getHeight(), View.MeasureSpec.EXACTLY));
        page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
        // Child views start at the first visible position, so position 15 with 12 first visible is
        // child 3.
        page.getChildAt(position - page.getFirstVisiblePosition()).performLongClick();
        PopupWindow skins = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(skins.isShowing());
        ViewGroup tones = (ViewGroup) ((ViewGroup) ((ViewGroup) skins.getContentView()).getChildAt(0)).getChildAt(0);
        // Taps the last tone offered; the popup must close.
        tones.getChildAt(tones.getChildCount() - 1).performClick();
        assertFalse(skins.isShowing());
        Emoji chosen = window.emojiLayout.variantEmojis.getVariant(base);
        assertNotEquals(base.getUnicode(), chosen.getUnicode());
        // Only the chosen variant is appended, not the base emoji.
        assertEquals(smiley + chosen.getUnicode(), window.inputSection.getEditTextView().getText().toString());

        // the panel's backspace key removes the last emoji whole
        ViewGroup tabs = (ViewGroup) window.emojiLayout.emojiPopup.getChildAt(0);
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        // The press is sent as a raw down event and then an up event 50 ms later.
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // One press removes the whole variant, though a skin-toned emoji spans more than one char.
        assertEquals(smiley, window.inputSection.getEditTextView().getText().toString());

        // back closes the panel first, and the recent emojis outlive the window
        window.onBackPressed();
        assertEquals(View.GONE, window.emojiLayout.emojiPopup.getVisibility());
        assertFalse(window.isFinishing());
        // A new RecentEmojiManager reads back both emojis used: the first one and the variant.
        assertEquals(2, new RecentEmojiManager(window).getRecentEmojis().size());
    }

    @Test
    public void rebindingAfterTheOldFieldWasCollectedBindsTheNewField() {
        ChatWindow window = ChatTestSupport.openChatWithB();
        EmojiLayout layout = window.emojiLayout;
        WeakReference<EditText> gone = new WeakReference<>(new EditText(window));
        layout.bindEditText(gone, new WeakReference<>(window.inputSection.emojiIcon));
        // the field is collected, as the weak reference allows
        gone.clear();
        layout.bindEditText(new WeakReference<>(window.inputSection.getEditTextView()), new WeakReference<>(window.inputSection.emojiIcon));
        window.inputSection.emojiIcon.performClick();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, layout.emojiPopup.getVisibility());
    }

    static GridView currentPage(ChatWindow window) {
        ViewPager pager = (ViewPager) window.emojiLayout.emojiPopup.getChildAt(2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager places pages side by side, so the page shown is the one whose left edge
            // equals the scroll offset, for example left 1080 at scrollX 1080.
            if (child.getLeft() == pager.getScrollX() && child instanceof GridView) return (GridView) child;
        }
        throw new AssertionError("no emoji page shown");
    }
}
