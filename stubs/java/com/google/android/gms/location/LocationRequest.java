// Stand-in for Google Play services' location request (com.google.android.gms.location). Requests
// are served by Android's GPS provider at the requested interval (see FusedLocationProviderApi).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * All requests go to the one GPS provider, so the priority changes nothing here.
     */
    public LocationRequest setPriority(int pPriority) {
        return this;
    }

    public LocationRequest setInterval(long pMillis) {
        mInterval = pMillis;
        return this;
    }

    /**
     * With one client on the provider, fixes come at the interval, never faster, so this changes
     * nothing here.
     */
    public LocationRequest setFastestInterval(long pMillis) {
        return this;
    }

    long getInterval() {
        return mInterval;
    }
}
