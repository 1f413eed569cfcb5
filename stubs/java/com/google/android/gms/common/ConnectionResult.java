// Stand-in for Google Play services' connection result (com.google.android.gms.common): only the
// status the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
