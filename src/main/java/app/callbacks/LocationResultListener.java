/*
 * Takes a location fix and tries to reverse-geocode it when an activity is present. It then saves
 * the fix through UiHelper.saveLocation and forwards the same Location object to the optional
 * ObjectListener.
 */
package app.callbacks;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import app.billing.UiHelper;
import app.callback.LocationListener;
import app.callback.ObjectListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationResultListener implements LocationListener {
    public final Activity activity;
    public final ObjectListener callback;

    public LocationResultListener(final Activity activity, final ObjectListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onLocation(Location location) {
        if (activity != null) {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for up to 10 addresses. An IOException, such as no geocoder service or
                // network, or an IllegalArgumentException for out-of-range coordinates, is
                // swallowed and leaves addresses null.
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 10);
            } catch (IOException | IllegalArgumentException e) {
            }
            if (addresses != null && addresses.size() != 0) {
                // find the first address that has both locality and country
                Address address = null;
                for (Address candidate : addresses) {
                    if (candidate.getLocality() == null || candidate.getCountryName() == null) {
                        continue;
                    }
                    address = candidate;
                    break;
                }
            }
        }

        // Saving and the callback run whether or not geocoding succeeded, and also when activity
        // is null.
        UiHelper.saveLocation(activity, location);

        if (this.callback != null) {
            this.callback.onObjectUpdated(location);
        }

    }
}
