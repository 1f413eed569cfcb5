// Stand-in for Google Play services' fused location client (com.google.android.gms.location): the
// last location is the last fix of Android's own GPS provider (LocationManager of the application
// context, as in FusedLocationProviderApi), null when there is none yet.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Activity pActivity) {
        mContext = pActivity.getApplicationContext();
    }

    /**
     * Throws SecurityException without location permission.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return new Task<>(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
