// Stand-in for Google Play services' map (a host program on the device): what a view of fixed size
// shows around the camera, by web-mercator tile math.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

    /**
     * The size of the map's view in pixels, the same for every map, since nothing is laid out here.
     */
    static final int WIDTH = 360;
    static final int HEIGHT = 640;

    private final CameraPosition mCamera;

    Projection(CameraPosition pCamera) {
        mCamera = pCamera;
    }

    /**
     * The bearing is left out: the region is that of the map facing north.
     */
    public VisibleRegion getVisibleRegion() {
        double size = worldSize(mCamera.zoom);
        double x = x(mCamera.target.longitude) * size;
        double y = y(mCamera.target.latitude) * size;
        double north = latitude(Math.max(0, y - HEIGHT / 2.0) / size);
        double south = latitude(Math.min(size, y + HEIGHT / 2.0) / size);
        double west = -180, east = 180;
        if (WIDTH < size) {
            west = longitude((x - WIDTH / 2.0) / size);
            east = longitude((x + WIDTH / 2.0) / size);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /**
     * The width of the whole world in pixels at this zoom: 256 pixels at zoom 0, doubled at each level.
     */
    static double worldSize(float pZoom) {
        return 256 * Math.pow(2, pZoom);
    }

    /**
     * From west (0) to east (1).
     */
    static double x(double pLongitude) {
        return (pLongitude + 180) / 360;
    }

    /**
     * From north (0, about 85.05°) to south (1).
     */
    static double y(double pLatitude) {
        double sin = Math.sin(Math.toRadians(pLatitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The inverse of x, wrapped into [-180, 180] when the view crosses the antimeridian.
     */
    static double longitude(double pX) {
        double longitude = pX * 360 - 180;
        if (longitude < -180) longitude += 360;
        else if (longitude > 180) longitude -= 360;
        return longitude;
    }

    static double latitude(double pY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pY))));
    }
}
