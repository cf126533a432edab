/*
 * Turns the keyboard's Send editor action into a click on the input section's send button, so the
 * IME key and the button go through the same send path.
 */
package app.chat.attachment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welvivia.findmylove.CustomViews.AroundChatInputSection;

public class InputEditorActionListener implements TextView.OnEditorActionListener {

    public final AroundChatInputSection inputSection;

    public InputEditorActionListener(AroundChatInputSection inputSection) {

        this.inputSection = inputSection;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning true consumes the Send action; any other action id returns false, so the
        // editor keeps its default handling.
        if(actionId == EditorInfo.IME_ACTION_SEND) {

            inputSection.sendButton.performClick();
            return true;
        }

        return false;
    }
}
