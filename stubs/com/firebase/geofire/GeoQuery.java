// Stand-in for com.firebase.geofire.GeoQuery: reports the keys under the GeoFire reference within a great-circle radius.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private final Map<String, GeoLocation> inside = new LinkedHashMap<>();
    private boolean ready;
    private ValueEventListener dataListener;

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    public synchronized void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Added the same listener twice to a GeoQuery!");
        }
        listeners.add(listener);
        if (dataListener == null) {
            dataListener = new ValueEventListener() {
                @Override public void onDataChange(DataSnapshot snapshot) {
                    if (dataListener == this) update(snapshot);
                }

                @Override public void onCancelled(DatabaseError error) {
                    for (GeoQueryEventListener l : snapshotListeners()) l.onGeoQueryError(error);
                }
            };
            // One listener on the whole reference recomputes every child's distance on each
            // change, reading only l; the library queries geohash ranges on g, so a child whose g
            // disagrees with l is found here but not there.
            geoFire.ref.addValueEventListener(dataListener);
        } else if (ready) {
            final Map<String, GeoLocation> current = new LinkedHashMap<>(inside);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Map.Entry<String, GeoLocation> e : current.entrySet())
                    if (hasListener(listener)) listener.onKeyEntered(e.getKey(), e.getValue());
                if (hasListener(listener)) listener.onGeoQueryReady();
            });
        }
    }

    public synchronized void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        if (!listeners.contains(listener)) throw new IllegalArgumentException("Trying to remove listener that was removed or not added!");
        listeners.remove(listener);
        if (listeners.isEmpty()) reset();
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
        reset();
    }

    private void reset() {
        if (dataListener != null) geoFire.ref.removeEventListener(dataListener);
        dataListener = null;
        inside.clear();
        ready = false;
    }

    private synchronized boolean hasListener(GeoQueryEventListener listener) {
        return listeners.contains(listener);
    }

    private synchronized List<GeoQueryEventListener> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    private void update(DataSnapshot snapshot) {
        Map<String, GeoLocation> now = new LinkedHashMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            GeoLocation location = locationOf(child);
            if (location != null && distanceKm(center, location) <= radius) now.put(child.getKey(), location);
        }
        Map<String, GeoLocation> before;
        boolean wasReady;
        synchronized (this) {
            before = new LinkedHashMap<>(inside);
            inside.clear();
            inside.putAll(now);
            wasReady = ready;
            ready = true;
        }
        for (String key : new HashSet<>(before.keySet()))
            if (!now.containsKey(key)) for (GeoQueryEventListener l : snapshotListeners()) l.onKeyExited(key);
        for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
            GeoLocation old = before.get(e.getKey());
            for (GeoQueryEventListener l : snapshotListeners()) {
                if (old == null) l.onKeyEntered(e.getKey(), e.getValue());
                else if (!old.equals(e.getValue())) l.onKeyMoved(e.getKey(), e.getValue());
            }
        }
        if (!wasReady) for (GeoQueryEventListener l : snapshotListeners()) l.onGeoQueryReady();
    }

    private static GeoLocation locationOf(DataSnapshot child) {
        Object l = child.child("l").getValue();
        if (!(l instanceof List) || ((List<?>) l).size() != 2) return null;
        Object lat = ((List<?>) l).get(0), lng = ((List<?>) l).get(1);
        if (!(lat instanceof Number) || !(lng instanceof Number)) return null;
        double la = ((Number) lat).doubleValue(), lo = ((Number) lng).doubleValue();
        return GeoLocation.coordinatesValid(la, lo) ? new GeoLocation(la, lo) : null;
    }

    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
