// Stand-in for Google Play services' map model (a host program on the device): a point in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double pLatitude, double pLongitude) {
        latitude = pLatitude;
        longitude = pLongitude;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof LatLng)) return false;
        LatLng other = (LatLng) pOther;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
