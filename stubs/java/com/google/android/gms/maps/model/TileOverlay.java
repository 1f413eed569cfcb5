// Stand-in for Google Play services' map model (a host program on the device): a tile layer on the
// map; a host can ask its provider for tiles.
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final TileProvider mTileProvider;
    private final float mZIndex;

    public TileOverlay(TileOverlayOptions pOptions) {
        mTileProvider = pOptions.getTileProvider();
        mZIndex = pOptions.getZIndex();
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
