/*
 * Keeps the feedback dialog's send button in step with its input: on every text change it finds
 * the text box and smile rating in UiHelper.feedbackDialog and passes the current rating and the
 * text box to UiHelper.updateSendButton.
 */
package app.billing;

import android.text.Editable;
import android.text.TextWatcher;

import com.welvivia.findmylove.R;
import com.hsalf.smilerating.SmileRating;
import com.vanniktech.emoji.EmojiEditText;

public final class RatingTextWatcher implements TextWatcher {


    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // UiHelper.feedbackDialog must already be set and hold both views by the time typing
        // starts.
        EmojiEditText feedText = UiHelper.feedbackDialog.findViewById(R.id.editTextBox);
        SmileRating ratingBar = UiHelper.feedbackDialog.findViewById(R.id.smile_rating);
        UiHelper.updateSendButton(ratingBar.getRating(), feedText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
}
