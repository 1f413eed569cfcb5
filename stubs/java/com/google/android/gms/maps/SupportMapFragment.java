// Stand-in for Google Play services' map fragment (a host program on the device): one GoogleMap that
// keeps the state the app sets, and a view that it draws on.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        return new View(pInflater.getContext()) {
            @Override
            protected void onDraw(Canvas pCanvas) {
                if (mMap != null) mMap.draw(pCanvas, getWidth(), getHeight(), getContext().getAssets());
            }
        };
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
