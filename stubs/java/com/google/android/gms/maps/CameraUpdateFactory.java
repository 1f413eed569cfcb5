// Stand-in for Google Play services' map (a host program on the device): the camera moves the app
// asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(final CameraPosition pCamera) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCurrent) {
                return pCamera;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng pTarget) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCurrent) {
                return new CameraPosition(pTarget, pCurrent.zoom, pCurrent.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng pTarget, final float pZoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCurrent) {
                return new CameraPosition(pTarget, pZoom, pCurrent.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float pZoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCurrent) {
                return new CameraPosition(pCurrent.target, pZoom, pCurrent.bearing);
            }
        };
    }

    /**
     * Centres the bounds, facing north, at the largest zoom that shows them inside the view less the
     * padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds pBounds, final int pPadding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition pCurrent) {
                double west = Projection.x(pBounds.southwest.longitude);
                double east = Projection.x(pBounds.northeast.longitude);
                double north = Projection.y(pBounds.northeast.latitude);
                double south = Projection.y(pBounds.southwest.latitude);
                // The view is a fixed 360 by 640 pixels taken from Projection, where the library
                // uses the map's own laid-out size.
                double size = Math.min((Projection.WIDTH - 2 * pPadding) / (east - west),
                        (Projection.HEIGHT - 2 * pPadding) / (south - north));
                float zoom = (float) (Math.log(size / 256) / Math.log(2));
                LatLng center = new LatLng(Projection.latitude((north + south) / 2),
                        (pBounds.southwest.longitude + pBounds.northeast.longitude) / 2);
                return new CameraPosition(center, zoom, 0);
            }
        };
    }
}
