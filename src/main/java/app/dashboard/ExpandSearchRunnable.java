/*
 * Runs as a delayed timeout after a location fix, and acts only if no candidate has arrived yet
 * (searchActive is still true). It then widens the search radius fivefold and reloads. Once the
 * radius limit is reached, it falls back a single time to a radius of 50 with age matching
 * relaxed, and after that it stops the query and shows the empty state.
 */
package app.dashboard;

import com.welvivia.findmylove.R;

public class ExpandSearchRunnable implements Runnable {
    public final NearbyPeopleFragment fragment;

    public ExpandSearchRunnable(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Clearing the flag first makes a second run of this runnable do nothing until the next
        // location fix sets it again.
        if (fragment.searchActive) {
            fragment.searchActive = false;
            fragment.showStatus(true, R.drawable.ic_nature_people, R.string.please_wait_while_we_fetch_more_people, true);
            // Starting from 50, the radius goes 250, 1250, 6250 and then 31250, which fails the
            // bound below.
            fragment.searchRadius *= 5;
            if (fragment.searchRadius < 10000) {
                fragment.loadNearbyPeople();
            } else if (fragment.swipeCount < 5 && !fragment.expandedSearch) {
                // one time, reset the search radius and stop requiring an age match
                fragment.searchRadius = 50;
                fragment.expandedSearch = true;
                fragment.loadNearbyPeople();
            } else {
                fragment.stopGeoQuery();
                fragment.showEmptyState(true, R.drawable.placeholder_nearby_complete_confirmation,
                        R.string.no_nearbypeople_available);
            }
        }
    }
}
