// Stand-in for Google Play services' map fragment (a host program on the device): a plain view and
// one GoogleMap that keeps the state the app sets; it draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        return new FrameLayout(pInflater.getContext());
    }

    /**
     * The map is handed over later on the main thread, as the real one does, never inside this call.
     */
    public void getMapAsync(final OnMapReadyCallback pCallback) {
        if (mMap == null) mMap = new GoogleMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pCallback.onMapReady(mMap);
            }
        });
    }
}
