// Stand-in for Google Play services' location entry point (com.google.android.gms.location).
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity pActivity) {
        return new FusedLocationProviderClient(pActivity);
    }
}
