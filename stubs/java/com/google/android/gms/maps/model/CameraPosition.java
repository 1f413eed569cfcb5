// Stand-in for Google Play services' map model (a host program on the device): where the camera is.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    /**
     * Unlike the library's constructor, this takes no tilt and stores the bearing unnormalized.
     */
    public CameraPosition(LatLng pTarget, float pZoom, float pBearing) {
        target = pTarget;
        zoom = pZoom;
        bearing = pBearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;
        private float mBearing;

        public Builder target(LatLng pTarget) {
            mTarget = pTarget;
            return this;
        }

        public Builder zoom(float pZoom) {
            mZoom = pZoom;
            return this;
        }

        public Builder bearing(float pBearing) {
            mBearing = pBearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mBearing);
        }
    }
}
