/*
 * Returns the tapped country to the activity that opened the list. The name and code of the entry
 * at the bound position go into the launching intent, which becomes the OK result before the list
 * closes.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.CountriesListActivity;

public class CountrySelectListener implements View.OnClickListener {
    public final CountriesListActivity.CountryAdapter adapter;
    public final int position;

    public CountrySelectListener(CountriesListActivity.CountryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        // The position is fixed when the listener is built, so it must still index
        // adapter.countries when the tap arrives.
        Intent intent = adapter.activity.getIntent();
        intent.putExtra("country_name", adapter.countries.get(position).name);
        intent.putExtra("country_code", adapter.countries.get(position).countryCode);
        // The launching intent is reused as the result data.
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();
    }
}
