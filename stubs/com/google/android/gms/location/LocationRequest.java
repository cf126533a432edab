// Stand-in for the fused location provider's LocationRequest (com.google.android.gms.location).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    // 102 is the balanced-power priority, the real default; it uses the network provider only.
    int priority = 102;
    // The real default interval (one hour); the stand-in passes it to LocationManager as the minimum time.
    long interval = 3600000L;

    /** @deprecated use {@link #create()}, as the real class says. */
    @Deprecated
    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
