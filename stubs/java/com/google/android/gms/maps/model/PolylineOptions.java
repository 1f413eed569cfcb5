// Stand-in for Google Play services' map model (a host program on the device): what a new line is.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<>();
    private int mColor = 0xff000000;
    private float mZIndex = 0;

    public PolylineOptions add(LatLng pPoint) {
        mPoints.add(pPoint);
        return this;
    }

    public PolylineOptions color(int pColor) {
        mColor = pColor;
        return this;
    }

    public PolylineOptions zIndex(float pZIndex) {
        mZIndex = pZIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
