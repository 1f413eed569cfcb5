// Stand-in for Google Play services' map model (a host program on the device): what the map shows.
package com.google.android.gms.maps.model;

public class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds pLatLngBounds) {
        latLngBounds = pLatLngBounds;
    }
}
