package app.dashboard;

import e.f.d.o.p;

import java.util.Map;

/**
 * Receives a snapshot, stores it on the fragment, then re-attaches the fragment's geo listener to
 * its query so results are delivered again.
 */
public class GeoQueryStateListener implements p {
    public final NearbyPeopleFragment fragment;

    public GeoQueryStateListener(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(e.f.d.o.c_2 snapshot) {
        fragment.likedSnapshot = snapshot;

        e.c.a.e_2 geoQuery = fragment.geoQuery;

        if (geoQuery != null && fragment.searchActive) {
            synchronized (geoQuery) {
                // Listeners are cleared and the query reset before the listener is re-added below,
                // so the duplicate check that follows cannot throw for this listener.
                geoQuery.c.clear();
                geoQuery.e();
            }

            e.c.a.j_2 locationListener = fragment.geoQueryListener;
            synchronized (geoQuery) {
                if (geoQuery.c.contains(locationListener)) {
                    throw new IllegalArgumentException("Added the same listener twice to a GeoQuery!");
                }
                geoQuery.c.add(locationListener);
                // With no query state yet the query is started; otherwise each entry already
                // flagged is replayed to the new listener through the event manager.
                if (geoQuery.i == null) {
                    geoQuery.f();
                } else {
                    for (Map.Entry<String, e.c.a.e_2.f_2> entry : geoQuery.f.entrySet()) {
                        String key = entry.getKey();
                        e.c.a.e_2.f_2 entryValue = entry.getValue();
                        if (entryValue.b) {
                            e.c.a.c_2 eventManager = geoQuery.b_3;
                            e.c.a.h_2 r = new e.c.a.h_2(geoQuery, locationListener, key, entryValue);
                            eventManager.b.a(r);
                        }
                    }
                    // When the set e_4 is empty a separate event is also queued for the listener.
                    if (geoQuery.e_4.isEmpty()) {
                        e.c.a.c_2 eventManager = geoQuery.b_3;
                        e.c.a.i_2 r = new e.c.a.i_2(geoQuery, locationListener);
                        eventManager.b.a(r);
                    }
                }
            }
        }
    }

    @Override
    public void a(e.f.d.o.d_2 error) {

    }
}
