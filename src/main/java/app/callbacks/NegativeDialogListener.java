/*
 * Negative-button handler for a dialog: it reports onTextAction with an empty string to the given
 * listener and then dismisses the dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.welvivia.findmylove.RegisterActivity;

import app.callback.TextActionListener;

public class NegativeDialogListener implements DialogInterface.OnClickListener {
    public final TextActionListener callback;

    public NegativeDialogListener(RegisterActivity activity, TextActionListener textActionListener) {
        this.callback = textActionListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.callback.onTextAction("");
        dialogInterface.dismiss();
    }
}
