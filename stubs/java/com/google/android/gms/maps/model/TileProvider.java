// Stand-in for Google Play services' map model (a host program on the device): gives the map its
// tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {

    /**
     * "No tile here": one instance, so callers may compare with ==.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int pX, int pY, int pZoom);
}
