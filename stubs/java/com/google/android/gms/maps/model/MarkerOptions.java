// Stand-in for Google Play services' map model (a host program on the device): what a new marker is.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng pPosition) {
        mPosition = pPosition;
        return this;
    }

    public MarkerOptions title(String pTitle) {
        mTitle = pTitle;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor pIcon) {
        mIcon = pIcon;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
