// Stand-in for Google Play services' map model (a host program on the device): tiles read from the
// URLs a subclass gives.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int pWidth, int pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public abstract URL getTileUrl(int pX, int pY, int pZoom);

    /**
     * @return the whole body at the tile's URL; NO_TILE when there is no URL; null when it can't be read
     */
    @Override
    public final Tile getTile(int pX, int pY, int pZoom) {
        URL url = getTileUrl(pX, pY, pZoom);
        if (url == null) return NO_TILE;
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new Tile(mWidth, mHeight, out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
