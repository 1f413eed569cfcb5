// Stand-in for Google Play services' map model (a host program on the device): a marker image, kept
// as the asset name or the bitmap the app gave.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final String mAssetName;
    private final Bitmap mBitmap;

    BitmapDescriptor(String pAssetName, Bitmap pBitmap) {
        mAssetName = pAssetName;
        mBitmap = pBitmap;
    }

    public String getAssetName() {
        return mAssetName;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
