// Stand-in for Google Play services' map model (a host program on the device): a lat/lng rectangle.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng pSouthwest, LatLng pNortheast) {
        southwest = pSouthwest;
        northeast = pNortheast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Edges count as inside. A west edge east of the east edge means the bounds cross the
     * antimeridian.
     */
    public boolean contains(LatLng pPoint) {
        if (pPoint.latitude < southwest.latitude || pPoint.latitude > northeast.latitude) return false;
        if (southwest.longitude <= northeast.longitude)
            return southwest.longitude <= pPoint.longitude && pPoint.longitude <= northeast.longitude;
        return pPoint.longitude >= southwest.longitude || pPoint.longitude <= northeast.longitude;
    }

    public static final class Builder {

        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.POSITIVE_INFINITY;
        private double mEast = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng pPoint) {
            mSouth = Math.min(mSouth, pPoint.latitude);
            mNorth = Math.max(mNorth, pPoint.latitude);
            mWest = Math.min(mWest, pPoint.longitude);
            mEast = Math.max(mEast, pPoint.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
