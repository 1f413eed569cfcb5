// Stand-in for Google Play services' map model (a host program on the device): what a new tile layer
// is.
package com.google.android.gms.maps.model;

public class TileOverlayOptions {

    private TileProvider mTileProvider;
    private float mZIndex = 0;

    public TileOverlayOptions tileProvider(TileProvider pTileProvider) {
        mTileProvider = pTileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float pZIndex) {
        mZIndex = pZIndex;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
