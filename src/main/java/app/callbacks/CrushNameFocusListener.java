package app.callbacks;

import android.view.View;

import com.welvivia.findmylove.UpdateSecretCrushActivity;

public class CrushNameFocusListener implements View.OnFocusChangeListener {
    public final UpdateSecretCrushActivity activity;

    public CrushNameFocusListener(final UpdateSecretCrushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The country code watcher is attached on every focus gain. A repeated gain can register
        // it more than once.
        if (hasFocus) {
            this.activity.countryCodeInput.addTextChangedListener(this.activity.countryCodeWatcher);
        }
    }
}
