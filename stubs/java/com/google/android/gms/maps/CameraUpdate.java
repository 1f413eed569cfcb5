// Stand-in for Google Play services' map (a host program on the device): a camera move, worked out
// from the current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition pCamera);
}
