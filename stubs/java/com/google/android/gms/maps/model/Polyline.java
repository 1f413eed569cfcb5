// Stand-in for Google Play services' map model (a host program on the device): a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<Polyline> mMapPolylines;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mZIndex;

    /**
     * @param pMapPolylines the lines of the map it is on, which remove() takes it out of
     */
    public Polyline(List<Polyline> pMapPolylines, PolylineOptions pOptions) {
        mMapPolylines = pMapPolylines;
        mPoints = new ArrayList<>(pOptions.getPoints());
        mColor = pOptions.getColor();
        mZIndex = pOptions.getZIndex();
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

    public void remove() {
        mMapPolylines.remove(this);
    }
}
