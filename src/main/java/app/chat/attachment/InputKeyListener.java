/*
 * Turns a hardware Enter key press in the input into a synthetic Enter press on the send button.
 */
package app.chat.attachment;

import android.view.KeyEvent;
import android.view.View;

import com.welvivia.findmylove.CustomViews.AroundChatInputSection;

public class InputKeyListener implements View.OnKeyListener {

    public final AroundChatInputSection inputSection;

    public InputKeyListener(AroundChatInputSection inputSection) {

        this.inputSection = inputSection;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the key-down is matched and consumed, so one physical press triggers one send.
        // Enter key-up and all other keys return false.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

            // A clickable view performs its click on an Enter key-up that follows a key-down, so
            // both events are dispatched.
            inputSection.sendButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            inputSection.sendButton.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

            return true;
        }

        return false;
    }
}
