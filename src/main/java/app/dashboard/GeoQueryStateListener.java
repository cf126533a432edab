package app.dashboard;

import com.firebase.geofire.GeoQuery;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Receives a snapshot, stores it on the fragment, then re-attaches the fragment's geo listener to
 * its query so results are delivered again.
 */
public class GeoQueryStateListener implements ValueEventListener {
    public final NearbyPeopleFragment fragment;

    public GeoQueryStateListener(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        fragment.likedSnapshot = snapshot;

        GeoQuery geoQuery = fragment.geoQuery;

        if (geoQuery != null && fragment.searchActive) {
            synchronized (geoQuery) {
                // Listeners are cleared and the query reset before the listener is re-added below,
                // so the duplicate check that follows cannot throw for this listener.
                geoQuery.removeAllListeners();
            }

            synchronized (geoQuery) {
                // With no query state yet the query is started; otherwise each entry already
                // flagged is replayed to the new listener through the event manager.
                // When no query is outstanding, a separate event is also queued for the listener.
                geoQuery.addGeoQueryEventListener(fragment.geoQueryListener);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }
}
