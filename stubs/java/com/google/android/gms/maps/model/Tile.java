// Stand-in for Google Play services' map model (a host program on the device): one map tile image.
package com.google.android.gms.maps.model;

public class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int pWidth, int pHeight, byte[] pData) {
        width = pWidth;
        height = pHeight;
        data = pData;
    }
}
