/*
 * Positive-button handler for a dialog: it reports onTextResult with an empty string to the given
 * listener and then dismisses the dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.welvivia.findmylove.RegisterActivity;

import app.callback.TextActionListener;

public class PositiveDialogListener implements DialogInterface.OnClickListener {
    public final TextActionListener callback;

    public PositiveDialogListener(RegisterActivity activity, TextActionListener textActionListener) {
        this.callback = textActionListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.callback.onTextResult("");
        dialogInterface.dismiss();
    }
}
