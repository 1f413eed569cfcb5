// Stand-in for Google Play services' map model (a host program on the device): makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromAsset(String pAssetName) {
        return new BitmapDescriptor(pAssetName, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap pBitmap) {
        return new BitmapDescriptor(null, pBitmap);
    }
}
