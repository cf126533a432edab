// Stand-in for com.firebase.geofire.GeoFire: keeps {"g": geohash, "l": [lat, lng]} per key under a database reference.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {
    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    final DatabaseReference ref;

    public GeoFire(DatabaseReference databaseReference) {
        this.ref = databaseReference;
    }

    public void setLocation(String key, GeoLocation location) {
        setLocation(key, location, null);
    }

    public void setLocation(final String key, GeoLocation location, final CompletionListener completionListener) {
        if (key == null) throw new NullPointerException();
        Map<String, Object> update = new HashMap<>();
        update.put("g", geoHash(location.latitude, location.longitude, 10));
        update.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).updateChildren(update);
        // Success is posted right away with a null error, whatever the write does; the library
        // calls back once the write completes and passes its error.
        if (completionListener != null) new Handler(Looper.getMainLooper()).post(() -> completionListener.onComplete(key, null));
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }

    static String geoHash(double latitude, double longitude, int precision) {
        String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder out = new StringBuilder();
        boolean even = true;
        int bits = 0, value = 0;
        while (out.length() < precision) {
            double[] range = even ? lng : lat;
            double v = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if (v > mid) {
                value |= 1;
                range[0] = mid;
            } else range[1] = mid;
            even = !even;
            if (++bits == 5) {
                out.append(base32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        return out.toString();
    }
}
