// Stand-in for Google Play services' map (a host program on the device): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap pMap);
}
