// Stand-in for Google Play services' map (a host program on the device): keeps the UI settings the
// app sets.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean pEnabled) {
        mZoomControlsEnabled = pEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public void setMyLocationButtonEnabled(boolean pEnabled) {
        mMyLocationButtonEnabled = pEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setRotateGesturesEnabled(boolean pEnabled) {
        mRotateGesturesEnabled = pEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }
}
