// Stand-in for Google Play services' availability check (com.google.android.gms.common). The
// services the app uses are the stand-ins beside this one, so they are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context pContext) {
        return ConnectionResult.SUCCESS;
    }
}
