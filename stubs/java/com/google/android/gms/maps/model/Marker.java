// Stand-in for Google Play services' map model (a host program on the device): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private boolean mInfoWindowShown = false;

    /**
     * @param pMapMarkers the markers of the map it is on, which remove() takes it out of
     */
    public Marker(List<Marker> pMapMarkers, MarkerOptions pOptions) {
        mMapMarkers = pMapMarkers;
        mPosition = pOptions.getPosition();
        mTitle = pOptions.getTitle();
        mIcon = pOptions.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng pPosition) {
        mPosition = pPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
