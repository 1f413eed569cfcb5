// Stand-in for Google Play services' map (a host program on the device): keeps the camera, markers,
// lines, tile overlays, settings and listeners that the app sets, and draws the tiles, lines and
// markers on its view, facing north.
package com.google.android.gms.maps;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker pMarker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker pMarker);

        void onMarkerDrag(Marker pMarker);

        void onMarkerDragEnd(Marker pMarker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker pMarker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng pPosition);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker pMarker);

        View getInfoContents(Marker pMarker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location pLocation);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
    private boolean mIdlePosted = false;
    private int mMapType = 1; // the normal map
    private boolean mMyLocationEnabled = false;
    private boolean mIndoorEnabled = true;

    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private OnMyLocationClickListener mOnMyLocationClickListener;

    public GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera);
    }

    public void moveCamera(CameraUpdate pUpdate) {
        move(pUpdate);
    }

    public void animateCamera(CameraUpdate pUpdate) {
        move(pUpdate);
    }

    public void animateCamera(CameraUpdate pUpdate, int pDurationMs, final CancelableCallback pCallback) {
        move(pUpdate);
        if (pCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pCallback.onFinish();
                }
            });
        }
    }

    /**
     * A move, animated or not, ends at its target at once, zoom kept between 2 and 21 as the real map
     * does. The idle listener set at that time is called afterwards, posted to the main thread, once
     * for the moves made before it runs.
     */
    private void move(CameraUpdate pUpdate) {
        CameraPosition camera = pUpdate.apply(mCamera);
        mCamera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)),
                camera.bearing);
        if (mIdlePosted) return;
        mIdlePosted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIdlePosted = false;
                if (mOnCameraIdleListener != null) mOnCameraIdleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions pOptions) {
        Marker marker = new Marker(mMarkers, pOptions);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions pOptions) {
        Polyline polyline = new Polyline(mPolylines, pOptions);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions pOptions) {
        TileOverlay overlay = new TileOverlay(pOptions);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public void setMapType(int pType) {
        mMapType = pType;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMyLocationEnabled(boolean pEnabled) {
        mMyLocationEnabled = pEnabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public boolean setIndoorEnabled(boolean pEnabled) {
        mIndoorEnabled = pEnabled;
        return true;
    }

    public boolean isIndoorEnabled() {
        return mIndoorEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener pListener) {
        mOnCameraIdleListener = pListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener pListener) {
        mOnMarkerClickListener = pListener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener pListener) {
        mOnInfoWindowClickListener = pListener;
    }

    public void setOnMapClickListener(OnMapClickListener pListener) {
        mOnMapClickListener = pListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter pAdapter) {
        mInfoWindowAdapter = pAdapter;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener pListener) {
        mOnMyLocationButtonClickListener = pListener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener pListener) {
        mOnMyLocationClickListener = pListener;
    }

    // For the host (runs and tests): what the map holds, and a tap on a marker.

    /**
     * @return a copy of the markers on the map, in the order they were added
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * @return the first marker on the map with this title, or null
     */
    public Marker findMarker(String pTitle) {
        for (Marker marker : mMarkers) {
            if (pTitle.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(mTileOverlays);
    }

    /**
     * A tap on the marker goes to the marker-click listener set last. When there is none, or it
     * returns false, the map does what it does by default: it centres the camera on the marker and
     * opens the marker's info window.
     *
     * @return true when the listener took the tap
     */
    public boolean clickMarker(Marker pMarker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(pMarker)) return true;
        animateCamera(CameraUpdateFactory.newLatLng(pMarker.getPosition()));
        pMarker.showInfoWindow();
        return false;
    }

    /**
     * Draws the map on its view of the given size, the camera's target at its centre: the tiles
     * that each tile overlay's provider gives for the camera's zoom (lowest zIndex first), then the
     * lines, then the markers, their images' bottom centre on their positions.
     */
    void draw(Canvas pCanvas, int pWidth, int pHeight, AssetManager pAssets) {
        double size = Projection.worldSize(mCamera.zoom);
        PointF origin = toView(mCamera.target, size, new PointF(pWidth / 2f, pHeight / 2f));
        int zoom = (int) mCamera.zoom;
        int count = 1 << zoom;
        float side = (float) (size / count);
        List<TileOverlay> overlays = getTileOverlays();
        Collections.sort(overlays, new Comparator<TileOverlay>() {
            @Override
            public int compare(TileOverlay pA, TileOverlay pB) {
                return Float.compare(pA.getZIndex(), pB.getZIndex());
            }
        });
        for (TileOverlay overlay : overlays) {
            for (int x = (int) Math.floor(origin.x / side); x * side < origin.x + pWidth; x++) {
                for (int y = Math.max(0, (int) Math.floor(origin.y / side)); y < count && y * side < origin.y + pHeight; y++) {
                    Tile tile = overlay.getTileProvider().getTile(Math.floorMod(x, count), y, zoom);
                    if (tile == null || tile == TileProvider.NO_TILE) continue;
                    Bitmap image = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    float left = x * side - origin.x, top = y * side - origin.y;
                    if (image != null) pCanvas.drawBitmap(image, null, new RectF(left, top, left + side, top + side), null);
                }
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        for (Polyline polyline : mPolylines) {
            Path path = new Path();
            for (LatLng point : polyline.getPoints()) {
                PointF at = toView(point, size, origin);
                if (path.isEmpty()) path.moveTo(at.x, at.y);
                else path.lineTo(at.x, at.y);
            }
            paint.setColor(polyline.getColor());
            pCanvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd32f2f);
        for (Marker marker : mMarkers) {
            PointF at = toView(marker.getPosition(), size, origin);
            Bitmap icon = icon(marker, pAssets);
            if (icon != null) pCanvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
            else pCanvas.drawCircle(at.x, at.y - 12, 12, paint); // the default marker
        }
    }

    private static PointF toView(LatLng pPosition, double pWorldSize, PointF pOrigin) {
        return new PointF((float) (Projection.x(pPosition.longitude) * pWorldSize) - pOrigin.x,
                (float) (Projection.y(pPosition.latitude) * pWorldSize) - pOrigin.y);
    }

    /**
     * @return the marker's image, from the app's assets or as given, or null for the default marker
     */
    private static Bitmap icon(Marker pMarker, AssetManager pAssets) {
        if (pMarker.getIcon() == null || pMarker.getIcon().getAssetName() == null) {
            return pMarker.getIcon() == null ? null : pMarker.getIcon().getBitmap();
        }
        try (InputStream in = pAssets.open(pMarker.getIcon().getAssetName())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
