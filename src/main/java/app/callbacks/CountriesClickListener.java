/*
 * Opens the country list screen when the bound view is tapped. It launches that screen for a
 * result with request code 1, so the outcome comes back to UpdateSecretCrushActivity's
 * onActivityResult tagged with that code.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.CountriesListActivity;
import com.welvivia.findmylove.UpdateSecretCrushActivity;

public class CountriesClickListener implements View.OnClickListener {
    public final UpdateSecretCrushActivity activity;

    public CountriesClickListener(final UpdateSecretCrushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(),
                CountriesListActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
