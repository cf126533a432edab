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
        // The country code watcher is attached on every focus gain, once: an earlier attachment
        // is removed first.
        if (hasFocus) {
            this.activity.countryCodeInput.removeTextChangedListener(this.activity.countryCodeWatcher);
            this.activity.countryCodeInput.addTextChangedListener(this.activity.countryCodeWatcher);
        }
    }
}
