// Stand-in for Google Play services' fused location API (com.google.android.gms.location). It hands
// on to Android's own LocationManager (of the application context: one location service for the
// whole app): fixes of the GPS provider reach the listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Throws IllegalStateException when the client is not connected, and SecurityException without
     * location permission. A listener asked for again replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient pClient, LocationRequest pRequest, final LocationListener pListener) {
        LocationManager manager = getLocationManager(pClient);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location pLocation) {
                pListener.onLocationChanged(pLocation);
            }

            @Override
            public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
            }

            @Override
            public void onProviderEnabled(String pProvider) {
            }

            @Override
            public void onProviderDisabled(String pProvider) {
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, pRequest.getInterval(), 0, forwarder,
                Looper.getMainLooper());
        android.location.LocationListener previous = mForwarders.put(pListener, forwarder);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
    }

    /**
     * Throws IllegalStateException when the client is not connected.
     */
    public void removeLocationUpdates(GoogleApiClient pClient, LocationListener pListener) {
        LocationManager manager = getLocationManager(pClient);
        android.location.LocationListener forwarder = mForwarders.remove(pListener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient pClient) {
        if (!pClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) pClient.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }
}
