/*
 * Wraps a UrlTileProvider and passes its tiles through unchanged, except that a NO_TILE answer is
 * replaced by a 256x256 tile made from the shared transparent image.
 */
package com.taldenor.mycity.core.ui;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * Online maps tiles access
 */
public class MyCityMapTilesUrl implements TileProvider {
    protected final UrlTileProvider mUrlTileProvider;

    public MyCityMapTilesUrl(UrlTileProvider tileProvider) {
        mUrlTileProvider = tileProvider;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Tile tile = mUrlTileProvider.getTile(x, y, zoom);
        if (tile == NO_TILE)
            tile = new Tile(256, 256, MyCityMapTilesSqlite.TRANSPARENT_TILE);
        return tile;
    }
}

// End of file MyCityMapTilesUrl.java
