package com.taldenor.mycity.core.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldenor.mycity.core.HeadingEventListener;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.helpers.PermissionChecker;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Indicator;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Line;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Path;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyCityMap extends SupportMapFragment implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int DEFAULT_ZOOM_UNCLUSTERING = 11;
    /**
     * This delay is doubled for the centerOn calls.
     */
    private static final int DELAY_MILLIS_CENTER_USER = 500;

    public interface CustomMarkerInitInterface {
        ClusterRenderer<PoiItem> init(ClusterRenderer<PoiItem> clusterRenderer);
    }

    public interface FilterPois {
        boolean hasToBeShownOnMap(@NotNull PoiItem poiItem);
    }

    public interface onTouchMapListener {
        void onTouchMap();
    }

    protected class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
            // Only ACTION_DOWN is reported, so the listener fires once per gesture.
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                if (mOnTouchMapListener != null) {
                    mOnTouchMapListener.onTouchMap();
                }
            }
            // The event is always passed on, so the map still pans and zooms normally.
            return super.dispatchTouchEvent(event);
        }
    }

    private CustomMarkerInitInterface mCustomMarkerInit = null;

    /**
     * TreeSet requires PoiItem and Indicator to be comparable. An item comparing equal to one
     * already present is not added a second time.
     */
    private final Set<PoiItem> mPoiShow = new TreeSet<>();
    private final Set<Indicator> mIndicatorShow = new TreeSet<>();

    private ClusterManager<PoiItem> mClusterManager;
    private ClusterManager<Indicator> mClusterIndicatorManager;

    /**
     * Callback du clic sur la fenetre d'info.
     */
    private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener;
    private GoogleMap.OnMapClickListener mOnMapClickListener;
    private GoogleMap.InfoWindowAdapter mCustomInfo;
    private onTouchMapListener mOnTouchMapListener;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;
    private FilterPois mFilterPois;

    private TileProvider mOnlineProvider;

    private boolean mRequestedUserLocationPermission = false;
    /**
     * Suivre l utilisateur sur la carte.
     */
    private boolean mFollowUser = false;
    private HeadingEventListener mFollowUserBearing = new HeadingEventListener();
    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private LinkedList<Polyline> mActualVisitPolylines = new LinkedList<>();
    private VisitItem mVisit;
    private LatLng mLastUserPosition = null;
    private Location mLastUserLocation = null;

    private Class<?> mCustomMarker;
    private Class<?> mCustomIndicator;

    private boolean mLocationPermissionGranted = false;

    private MyCityMapTilesSqlite mProvider;
    protected GoogleMap mMap;

    /**
     * This is the zoom used when centering on a single point; setZoom changes it.
     */
    protected float mZoomLvl = 13F;

    public MyCityMap() {
        // orienter la caméra selon le cap de l'appareil
        mFollowUserBearing.addObserver(new HeadingEventListener.BearingObserver() {
            @Override
            public void bearingUpdate(final float azimut) {
                final Activity activity = getActivity();
                // Heading updates are dropped until the map is ready or while the fragment has no
                // activity.
                if (mMap == null || activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zoom and target are copied from the current camera, so only the bearing
                        // changes. Map calls must run on the main thread, hence runOnUiThread.
                        CameraPosition.Builder builderCamera = CameraPosition.builder()
                                .zoom(mMap.getCameraPosition().zoom)
                                .target(mMap.getCameraPosition().target)
                                .bearing(azimut);
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builderCamera.build()));
                    }
                });
            }

            @Override
            public void horizontalUpdate(boolean horizontal, double degre) {
            }
        });
    }

    public void addOnlineProvider(@NotNull TileProvider onlineProvider) {
        mOnlineProvider = onlineProvider;
        // The online overlay (zIndex 5) is drawn beneath the SQLite tiles (zIndex 10), so offline
        // tiles cover online ones where both exist. If the map is not ready yet, onMapReady adds
        // the overlay.
        if (mMap != null)
            mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mOnlineProvider).zIndex(5));
    }

    public void setProvider(MyCityMapTilesSqlite provider) {
        mProvider = provider;
    }

    /**
     * Permet de définir une classe de Marker custom implémentant ClusterRenderer<PoiItem>.
     * La classe doit avoir un constructeur (Context, GoogleMap, ClusterManager) ;
     * elle est instanciée par réflexion une fois la carte prête.
     *
     * @param custom classe à instancier implements ClusterRenderer<PoiItem>
     * @see #setCustomProviderMarker(Class, Class, CustomMarkerInitInterface)
     * @see #initCustomProviderMarker()
     */
    public void setCustomProviderMarker(Class<?> custom) {
        setCustomProviderMarker(custom, null, null);
    }


    /**
     * Permet de définir une classe de Marker custom et une classe d'indicateur custom.
     * Les classes doivent avoir un constructeur (Context, GoogleMap, ClusterManager).
     *
     * @param custom          classe à instancier implements ClusterRenderer<PoiItem>
     * @param customIndicator classe à instancier pour les indicateurs
     * @param customMarkInit  Permet de gérer l'activation du custom si besoin
     * @see #setCustomProviderMarker(Class)
     * @see #initCustomProviderMarker()
     */
    public void setCustomProviderMarker(Class<?> custom, Class<?> customIndicator, CustomMarkerInitInterface customMarkInit) {
        mCustomMarker = custom;
        mCustomIndicator = customIndicator;
        mCustomMarkerInit = customMarkInit;
        initCustomProviderMarker();
        initCustomProviderIndicator();
    }

    public void setOnTouchListener(onTouchMapListener onTouchMapListener) {
        mOnTouchMapListener = onTouchMapListener;
    }

    /**
     * Active le custom marker definie par
     *
     * @see #setCustomProviderMarker(Class)
     */
    private void initCustomProviderMarker() {
        if (mCustomMarker != null && mMap != null && mClusterManager != null) {
            try {
                // getConstructor only finds a public (Context, GoogleMap, ClusterManager)
                // constructor. Any failure is logged and the current renderer is kept. This does
                // nothing until the map and cluster manager exist, and onMapReady calls it again.
                Object newCustomMarker = mCustomMarker.getConstructor(Context.class, GoogleMap.class, ClusterManager.class)
                        .newInstance(getActivity(), mMap, mClusterManager);
                // An instance that is not a ClusterRenderer is dropped without a log entry.
                if (newCustomMarker instanceof ClusterRenderer) {
                    if (mCustomMarkerInit != null) {
                        // The hook may wrap or replace the renderer, and whatever it returns is
                        // the renderer that gets installed.
                        newCustomMarker = mCustomMarkerInit.init((ClusterRenderer<PoiItem>) newCustomMarker);
                    }
                    mClusterManager.setRenderer((ClusterRenderer<PoiItem>) newCustomMarker);
                }
            } catch (Exception e) {
                Log.d("CustomMarker", "Can't instantiate custom marker...", e);
            }
        }
    }

    /**
     * Active le custom indicateur definie par
     *
     * @see #setCustomProviderMarker(Class, Class, CustomMarkerInitInterface)
     */
    private void initCustomProviderIndicator() {
        if (mMap != null && mClusterIndicatorManager != null && mCustomIndicator != null) {
            try {
                Object newCustomMarker = mCustomIndicator.getConstructor(Context.class, GoogleMap.class, ClusterManager.class)
                        .newInstance(getActivity(), mMap, mClusterIndicatorManager);
                if (newCustomMarker instanceof ClusterRenderer) {
                    mClusterIndicatorManager.setRenderer((ClusterRenderer<Indicator>) newCustomMarker);
                }
            } catch (Exception e) {
                Log.d("CustomMarker", "Can't instantiate custom marker...", e);
            }
        }
    }

    /**
     * permet d'intervenir sur le clic de la fenêtre d'info d'un point sur la carte.
     *
     * @param inf callback du clic
     */
    public void setOnInfoWindowClick(GoogleMap.OnInfoWindowClickListener inf) {
        mOnInfoWindowClickListener = inf;
        if (mMap != null) mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
    }

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener inf) {
        mOnMarkerClickListener = inf;
        if (mMap != null) mMap.setOnMarkerClickListener(mOnMarkerClickListener);
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener inf) {
        mOnMapClickListener = inf;
        if (mMap != null) mMap.setOnMapClickListener(mOnMapClickListener);
    }

    public void setCustomInfoWindow(GoogleMap.InfoWindowAdapter inf) {
        mCustomInfo = inf;
        if (mMap != null) mMap.setInfoWindowAdapter(mCustomInfo);
    }

    public void setFilterPois(FilterPois interfaceFilter) {
        mFilterPois = interfaceFilter;
    }

    public void addPois(Collection<PoiItem> pois) {
        // The set is locked only while it is changed. The refresh takes the same lock again to
        // rebuild the cluster items from a consistent copy.
        synchronized (mPoiShow) {
            mPoiShow.addAll(pois);
        }
        refreshMarkers();
    }

    public void addIndicators(Collection<Indicator> indicator) {
        synchronized (mIndicatorShow) {
            mIndicatorShow.addAll(indicator);
        }
        refreshIndicatorMarkers();
    }

    public void removeAllIndicators() {
        synchronized (mIndicatorShow) {
            mIndicatorShow.clear();
        }
        refreshIndicatorMarkers();
    }

    /**
     * Rafraichir les marqueurs des indicateurs.
     */
    public void refreshIndicatorMarkers() {
        // Before the map is ready, indicators are only stored.
        if (mMap != null) {
            synchronized (mIndicatorShow) {
                mClusterIndicatorManager.clearItems();
                for (Indicator ind : mIndicatorShow) {
                    mClusterIndicatorManager.addItem(ind);
                }
                initCustomProviderIndicator();
                mClusterIndicatorManager.cluster();
            }
        }
    }

    public void removePois(Collection<PoiItem> pois) {
        synchronized (mPoiShow) {
            mPoiShow.removeAll(pois);
        }
        refreshMarkers();
    }

    public void removeAllPois() {
        synchronized (mPoiShow) {
            mPoiShow.clear();
        }
        refreshMarkers();
    }

    /**
     * Rafraichir les marqueurs des POIs.
     */
    public void refreshMarkers() {
        // Before the map is ready, POIs are only stored; onMapReady calls this again to show them.
        if (mMap != null) {
            synchronized (mPoiShow) {
                mClusterManager.clearItems();
                for (PoiItem poi : mPoiShow) {
                    // si nous sommes dans une visite, on affiche que les POIs étapes
                    if (mVisit != null && mVisit.getSteps().contains(poi)
                            // si nous ne sommes pas dans une visite, l'algorithme normal
                            || mVisit == null && (mFilterPois == null || mFilterPois.hasToBeShownOnMap(poi)))
                        mClusterManager.addItem(poi);
                }
                // Each refresh builds a new renderer instance by reflection before clustering,
                // replacing the previous one.
                initCustomProviderMarker();
                mClusterManager.cluster();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A provider given through setProvider before attach takes precedence over the default.
        if (mProvider == null) {
            mProvider = new MyCityMapTilesSqlite(activity);
        }
    }

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inner map view is created once and reused each time the fragment's view is
        // recreated.
        if (mView == null) mView = super.onCreateView(inflater, container, savedInstanceState);
        // The delayed centering prefers the user's location at MAX_ZOOM and falls back to CENTER.
        // mMap is filled in asynchronously, so it can still be null here (NullPointerException).
        // requireContext throws IllegalStateException once the fragment is detached. Both cases
        // are only logged.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // getUserLocation returns the location cached by an earlier request, so on the
                    // first display this is usually null and CENTER is used.
                    final Location location = getUserLocation();
                    if (location != null) {
                        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, mProvider.MAX_ZOOM), 100, null);
                    } else if (mProvider.CENTER != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(mProvider.CENTER), 100, null);
                    }
                } catch (NullPointerException e) {
                    Log.d("MyCityMap", "NullPointerException", e);
                } catch (IllegalStateException e) {
                    Log.d("MyCityMap", "IllegalStateException", e);
                }
            }
        }, DELAY_MILLIS_CENTER_USER);
        // The wrapper reports touches to mOnTouchMapListener before the map receives them.
        TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
        // A reused map view leaves the wrapper of the previous fragment view first.
        if (mView.getParent() != null) ((ViewGroup) mView.getParent()).removeView(mView);
        touchableWrapper.addView(mView);
        // The reused map is set up once, when it is first ready.
        if (mMap == null) getMapAsync(this);

        return touchableWrapper;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        // This is the same zoom level that openMarker uses for its retry.
        mClusterManager.setAlgorithm(new MyCityClusterAlgorithm<>(DEFAULT_ZOOM_UNCLUSTERING));
        mClusterIndicatorManager = new ClusterManager<>(getActivity(), mMap);
        mClusterIndicatorManager.setAlgorithm(new MyCityClusterAlgorithm<>(DEFAULT_ZOOM_UNCLUSTERING));

        // Activer la custom vue (s'il y en a-une)
        initCustomProviderMarker();
        initCustomProviderIndicator();

        // pas de fond de carte Google, seulement les tuiles des providers
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

        if (mOnlineProvider != null) {
            mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mOnlineProvider).zIndex(5));
        }
        // mProvider is non-null here because onAttach creates a default one when setProvider was
        // not called first.
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider).zIndex(10));
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // The location layer and its button are enabled only if the permission is already granted
        // when the map becomes ready.
        if (isGrantedUserLocation()) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(mMyLocationButtonEnabled);
        }
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(mZoomControlsEnabled);
        mMap.setIndoorEnabled(false); //désactiver les plans intérieurs des batiments.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setInfoWindowAdapter(mCustomInfo);
        mMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
        mMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mMap.setOnMapClickListener(mOnMapClickListener);
        refreshMarkers();
        // Indicators added before the map was ready are shown now.
        refreshIndicatorMarkers();
        // A visit set before the map was ready is drawn now.
        startVisit();
    }

    @Override
    public void onCameraIdle() {
        CameraPosition position = mMap.getCameraPosition();

        // zoom
        if (mProvider.MIN_ZOOM != null && mProvider.MAX_ZOOM != null && mProvider.MIN_ZOOM <= mProvider.MAX_ZOOM) {
            if (position.zoom < mProvider.MIN_ZOOM) {
                mMap.animateCamera(CameraUpdateFactory.zoomTo(mProvider.MIN_ZOOM));
                // Returning skips the bounds check and clustering for this pass. They run on the
                // idle event that follows the zoom animation.
                return;
            } else if (mOnlineProvider == null && position.zoom > mProvider.MAX_ZOOM) {
                // S'il n'y a pas de provider online et s'il est plus grand que l'autorisation de la carte
                mMap.animateCamera(CameraUpdateFactory.zoomTo(mProvider.MAX_ZOOM));
                return;
            }
        }

        // bound
        if (mProvider.BOUNDS != null) {
            // The 0.0001 degree nudge puts the corrected target strictly inside BOUNDS, not on its
            // edge. For example, west = 2.2 gives a longitude of 2.2001, so the next idle pass
            // finds nothing to correct.
            final Double DIFF = 0.0001;
            Double lng = null, lat = null;
            if (position.target.longitude < mProvider.BOUNDS.west()) {
                lng = mProvider.BOUNDS.west() + DIFF;
            } else if (position.target.longitude > mProvider.BOUNDS.east()) {
                lng = mProvider.BOUNDS.east() - DIFF;
            }
            if (position.target.latitude > mProvider.BOUNDS.north()) {
                lat = mProvider.BOUNDS.north() - DIFF;
            } else if (position.target.latitude < mProvider.BOUNDS.south()) {
                lat = mProvider.BOUNDS.south() + DIFF;
            }
            if (lat != null || lng != null) {
                if (lat == null) lat = position.target.latitude;
                if (lng == null) lng = position.target.longitude;
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
            }
        }

        mClusterManager.cluster();
    }

    /**
     * Zoom sur une liste de points.
     *
     * @param positions points à afficher
     */
    public void centerOn(final LatLng... positions) {
        if (mMap != null) {
            // Several points are fitted inside a bounding box with 100 px padding. A single point
            // uses mZoomLvl. An empty call does nothing.
            if (positions.length > 1) {// cas d'un vecteur de position
                final LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng pos : positions) {
                    builder.include(pos);
                }
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // newLatLngBounds with padding alone needs the map to be laid out; the
                        // call runs 1000 ms later (2 × 500).
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                    }
                },DELAY_MILLIS_CENTER_USER * 2);
                return;
            }
            if (positions.length == 1) {
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(positions[0],
                                mZoomLvl));
                    }
                },DELAY_MILLIS_CENTER_USER * 2);
            }
        }
    }

    public void centerOnUser() {
        if (isUserInBounds()) centerOn(getUserPosition());
    }

    public void centerInBounds() {
        // This requires BOUNDS to be defined.
        centerOn(mProvider.BOUNDS.getCenter());
    }

    public void centerOn(final Set<PoiItem> pois) {
        // Zero or one POI leaves the camera where it is.
        if (mMap != null && pois.size() > 1) {
            final LatLngBounds.Builder builder = LatLngBounds.builder();
            for (PoiItem poiItem : pois) {
                builder.include(poiItem.getPosition());
            }
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
            },DELAY_MILLIS_CENTER_USER * 2);
        }
    }

    @Nullable
    public LatLng getUserPosition() {
        // When no location is known, the previously computed position is returned, which may be
        // null.
        if (getUserLocation() != null)
            mLastUserPosition = new LatLng(mLastUserLocation.getLatitude(), mLastUserLocation.getLongitude());
        return mLastUserPosition;
    }

    /**
     * Renvoie la dernière position connue ; la mise à jour est asynchrone.
     */
    @Nullable
    @SuppressWarnings("MissingPermission")
    public Location getUserLocation() {
        // This returns before the request completes: the result is the value stored by a previous
        // success, or null if none has arrived yet. A null location from the provider never
        // overwrites a known one.
        if (isGrantedUserLocation()) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                mLastUserLocation = location;
                            }
                        }
                    });
        }
        return mLastUserLocation;
    }

    public void setFollowUser(boolean followUser) {
        mFollowUser = followUser;
        // Enabling follow moves the camera immediately only if a cached location exists and lies
        // within the bounds.
        if (mFollowUser) onMyLocationChange(getUserLocation());
    }

    public void setFollowUserBearing(boolean followUserBearing) {
        if (followUserBearing) mFollowUserBearing.start(getActivity(), 2000);
        else mFollowUserBearing.stop();
    }

    /**
     * Deplacer la caméra sur la position de l'utilisateur quand il se déplace.
     *
     * @param location nouvelle position de l'utilisateur
     */
    public void onMyLocationChange(Location location) {
        // The bounds test uses the cached user position, not the location argument. The current
        // zoom is kept and only the target moves.
        if (location != null && isUserInBounds() && mFollowUser) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition.Builder builderCamera = CameraPosition.builder()
                    .zoom(mMap.getCameraPosition().zoom)
                    .target(position);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builderCamera.build()));
        }
    }

    public VisitItem getVisit() {
        return mVisit;
    }

    public void setVisit(VisitItem visit) {
        mVisit = visit;
    }

    public Polyline[] startVisit() {
        // With no visit set, an empty array is returned instead of null.
        if (mVisit == null) return (new Polyline[0]);
        return startVisit(mVisit);
    }

    /**
     * Afficher la visite passée en paramètre.
     *
     * @param visit visite à afficher
     * @return les tracés ajoutés sur la carte
     */
    @Nullable
    public Polyline[] startVisit(@NotNull VisitItem visit) {
        // Without a map, no lines are drawn and the result is empty.
        if (mMap == null) return (new Polyline[0]);
        // Lines from the previous visit are removed, so only one visit is drawn at a time.
        for (Polyline polyline : mActualVisitPolylines) {
            polyline.remove();
        }
        mActualVisitPolylines.clear();

        // Each path becomes one polyline in the visit's color. zIndex 20 keeps the lines above
        // both tile overlays.
        for (Path path : visit.getRawObject().getPaths()) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(visit.getRawObject().getColor());
            polylineOptions.zIndex(20);

            for (Line line : path.getLines()) {
                polylineOptions.add(new LatLng(line.getLatitude(), line.getLongitude()));
            }
            mActualVisitPolylines.add(mMap.addPolyline(polylineOptions));
        }
        // Marker filtering follows mVisit, which this method does not change; setVisit selects the
        // visit whose steps are shown.
        refreshMarkers();
        // The returned array is a snapshot; later visits replace the list's contents.
        return mActualVisitPolylines.toArray(new Polyline[mActualVisitPolylines.size()]);
    }

    public VisitItem currentVisit() {
        return mVisit;
    }

    public void stopVisit() {
        // Clearing mVisit restores normal POI filtering on the next refresh.
        mVisit = null;
        for (Polyline polyline : mActualVisitPolylines) {
            polyline.remove();
        }
        mActualVisitPolylines.clear();
        refreshMarkers();
    }

    public boolean hasOfflineTile(int zoom, int x, int y) {
        return mProvider.hasOfflineTile(zoom, x, y);
    }

    /**
     * définir le zoom minimum possible pour la city
     *
     * @param zoom zoom minimum
     */
    public void setMinZoomInSQLite(int zoom) {
        // The preference is stored as text, e.g. 12 becomes "12".
        mProvider.setPreference("map.minZoom", String.valueOf(zoom));
    }

    /**
     * @param enabled permet d'activer ou de désactiver les controls de zoom
     */
    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        if (mMap != null) mMap.getUiSettings().setZoomControlsEnabled(mZoomControlsEnabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        if (mMap != null) mMap.getUiSettings().setMyLocationButtonEnabled(mMyLocationButtonEnabled);
    }

    /**
     * @param poiItem poi à afficher
     * @param isFirst réessayer une fois après un zoom si le marqueur n'est pas trouvé
     * @return true si le marqueur a été ouvert ou si une nouvelle tentative est programmée
     */
    public boolean openMarker(final PoiItem poiItem, boolean isFirst) {
        if (mMap != null) {
            // The camera is moved first so that the POI's marker is rendered if it is not
            // clustered at the current zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(poiItem.getPosition()));
            for (Marker marker : mClusterManager.getMarkerCollection().getMarkers()) {
                // Marker titles must hold the POI id as a decimal string; Integer.valueOf throws
                // on anything else.
                if (Integer.valueOf(marker.getTitle()) == (poiItem).getId()) {
                    if (mOnMarkerClickListener != null) mOnMarkerClickListener.onMarkerClick(marker);
                    marker.showInfoWindow();
                    return true;
                }
            }
            // On the first failure, this zooms to DEFAULT_ZOOM_UNCLUSTERING and retries once after
            // 500 ms. The retry's result is not reported to the caller, and a second miss returns
            // false.
            if (isFirst) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poiItem.getPosition(),
                        DEFAULT_ZOOM_UNCLUSTERING));
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMarker(poiItem, false);
                    }
                },DELAY_MILLIS_CENTER_USER);
                return true;
            }
        }
        return false;
    }

    public boolean isUserInBounds() {
        LatLng userPosition = getUserPosition();
        // This is false when no bounds are defined or no user position is known yet.
        return mProvider.BOUNDS != null &&
                userPosition != null &&
                mProvider.BOUNDS.contains(getUserPosition());
    }

    public boolean isInBounds(Location location) {
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            return mProvider.BOUNDS != null &&
                    mProvider.BOUNDS.contains(position);
        }
        return false;
    }


    public void setZoom(float zoomLvl) {
        this.mZoomLvl = zoomLvl;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        onMyLocationChange(location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != PermissionChecker.ECorePermission.FINE_LOCATION.requestCode) {
            return;
        }
        mLocationPermissionGranted = PermissionChecker.isPermissionGranted(permissions,
                grantResults, PermissionChecker.ECorePermission.FINE_LOCATION);
        // Recording the answer stops isGrantedUserLocation from querying the permission again.
        mRequestedUserLocationPermission = true;
    }

    public boolean isGrantedUserLocation() {
        // The permission is read once and then cached; only onRequestPermissionsResult updates it
        // afterwards. requireContext throws when the fragment is detached.
        if (!mRequestedUserLocationPermission) {
            mLocationPermissionGranted = PermissionChecker.has(requireContext(),
                    PermissionChecker.ECorePermission.FINE_LOCATION);
            mRequestedUserLocationPermission = true;
        }
        return mLocationPermissionGranted;
    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map apply its default behavior of centering on the user.
        return false;
    }
}
