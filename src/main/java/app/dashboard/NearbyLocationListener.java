/*
 * Handles each location fix for the nearby-people screen. It saves the location and arms a
 * 10-second timeout that may widen the search. It then replaces any running geo query with a new
 * one centred on the fix at the fragment's current radius. Finally it reads the user's likes once
 * through a state listener. All state lives on the shared fragment, which this class writes
 * directly.
 */
package app.dashboard;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvivia.findmylove.R;

import app.billing.UiHelper;
import app.callback.LocationListener;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;

public class NearbyLocationListener implements LocationListener {
    public final NearbyPeopleFragment fragment;

    public NearbyLocationListener(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocation(Location location) {
        UiHelper.saveLocation(fragment.context, location);

        fragment.geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference("user_location"));

        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();

        if (fragment.expandSearchRunnable == null) {
            fragment.expandSearchRunnable = new ExpandSearchRunnable(fragment);
        }
        if (fragment.handler == null) {
            fragment.handler = new Handler(Looper.getMainLooper());
        }

        // Clearing every pending callback first keeps only one timeout queued, so repeated fixes
        // restart the 10-second window instead of stacking runnables.
        fragment.handler.removeCallbacksAndMessages(null);
        fragment.handler.postDelayed(fragment.expandSearchRunnable, 10000);

        // Marks the search as waiting; adding a candidate clears the flag, which turns the pending
        // timeout into a no-op.
        fragment.searchActive = true;
        fragment.stopGeoQuery();

        // After more than two interstitials, no new query starts once the radius exceeds 500,
        // although the timeout has already been armed above.
        if (fragment.interstitialCount > 2 && fragment.searchRadius > 500) {
            return;
        }

        try {
            // Invalid coordinates give the refresh-button empty state; an IllegalArgumentException
            // from building or starting the query gives the no-people state instead.
            if (!GeoLocation.coordinatesValid(latitude, longitude)) {
                fragment.showEmptyState(true, R.drawable.placeholder_empty_notifications, R.string.invalid_location_coordinates_received_from_device);
                Toast.makeText(fragment.context, R.string.invalid_location_coordinates_received_from_device, Toast.LENGTH_LONG).show();
                return;
            }
            fragment.geoQuery = fragment.geoFire.queryAtLocation(new GeoLocation(latitude, longitude), fragment.searchRadius);
        } catch (IllegalArgumentException e) {
            fragment.showEmptyState(true, R.drawable.placeholder_nearby_complete_confirmation, R.string.no_nearbypeople_available);
            Toast.makeText(fragment.context, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }

        fragment.geoQueryListener = new NearbyUserListener(fragment);
        fragment.likesRef.addListenerForSingleValueEvent(new GeoQueryStateListener(fragment));
    }
}
