/*
 * Shows a map of points of interest in one of three modes, chosen from the arguments the
 * newInstance factories store: every POI in the checked categories, one POI, or a visit with its
 * steps. onAttach reads the mode and item, onCreateView wires the bottom bar, and onStart attaches
 * the map child fragment and fills it through refreshMarkers once the map is ready. As an observer
 * of RecommendedPOIsNotifier it gets the list of nearby active POIs, which NearPoiHandler pages
 * through in the bottom bar with left and right arrows. Marker taps, bar taps and results from the
 * camera view all open PoiActivity.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.RecommendedPOIsNotifier;
import com.taldenor.mycity.core.data.AbstractCategorizedItem;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.PermissionChecker;
import com.taldenor.mycity.core.ui.MyCityMap;
import com.taldenor.mycity.core.ui.ar.AugmentedRealityActivity;
import com.taldenor.mycity.gruyere.Config;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.helper.AbstractBetterFragment;
import com.taldenor.mycity.gruyere.helper.GruyereMarker;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class MapFragment extends AbstractBetterFragment implements
        GoogleMap.OnMarkerClickListener, RecommendedPOIsNotifier.RecommendedPOIsNotifierObserver {

    /**
     * Argument keys: the mode as a serialized EDataType, and the id of the POI or visit;
     * setMarkers reads both back.
     */
    public static final String BUNDLE_KEY_MAP_DATA_TYPE = "map_type";
    public static final String BUNDLE_KEY_MAP_DATA_ID = "map_id";

    /**
     * Request code that picks out the camera view's result in onActivityResult.
     */
    private static final int AR_REQUEST = 1;

    @BindView(R.id.layout_poi_near)
    protected LinearLayout mLayoutNear;

    @BindView(R.id.bottombar_action_poi_text)
    protected TextView mTitlePoiActive;

    @BindView(R.id.bottombar_action_locate)
    protected ImageView mBottomLocate;

    @BindView(R.id.bottombar_action_poi_left)
    protected ImageView mBottomLeft;

    @BindView(R.id.bottombar_action_poi_right)
    protected ImageView mBottomRight;

    @BindView(R.id.bottombar_action_poi)
    protected ImageView mIconNear;

    private MyCityMap mMap;
    /**
     * Mode kept when there are no arguments, since setMarkers leaves it unchanged on a null
     * bundle.
     */
    private MyCityConsts.EDataType mState = MyCityConsts.EDataType.ALL_POIS;
    /**
     * Cast in refreshMarkers to the type that mState names.
     */
    private AbstractCategorizedItem mData; // will either be a VisitItem or a Poi Item
    /**
     * Set by refreshMarkers for each mode and returned as the tracking screen name.
     */
    private String mScreenName;
    /**
     * Whether the camera follows the user; the locate button flips it.
     */
    private boolean mOnUserCentered = false;

    private final NearPoiHandler mNearPoiHandler = new NearPoiHandler();

    /**
     * Copy of the last non-empty nearby list, which NearPoiHandler indexes into; kept so that an
     * identical new list can be ignored.
     */
    private final List<PoiItem> mCurrentActive = new LinkedList<>();

    /**
     * True only until the first onStart, so only the first refresh after creation counts as a
     * start when the camera is placed.
     */
    private boolean firstStart = true;

    // ===========================================================
    // Constructors and factory
    // ===========================================================

    public MapFragment() {
    }

    /**
     * Builds a map for one POI: the mode POI and the POI's id go into the arguments, and
     * setMarkers looks the item up again by that id.
     */
    public static MapFragment newInstance(PoiItem poi) {
        MapFragment f = new MapFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_MAP_DATA_TYPE, MyCityConsts.EDataType.POI);
        args.putInt(BUNDLE_KEY_MAP_DATA_ID, poi.getId());
        f.setArguments(args);

        return f;
    }

    /**
     * Builds a map for a visit, storing the id of its raw object; setMarkers looks the visit up by
     * that id.
     */
    public static MapFragment newInstance(VisitItem visit) {
        MapFragment f = new MapFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_MAP_DATA_TYPE, MyCityConsts.EDataType.VISIT);
        args.putInt(BUNDLE_KEY_MAP_DATA_ID, visit.getRawObject().getId());
        f.setArguments(args);
        return f;
    }

    // ===========================================================
    // Life Cycle
    // ===========================================================


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Mode and item are resolved here, before any view exists, so refreshMarkers has them when
        // the map becomes ready.
        setMarkers(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);

        // Tapping the title or the icon opens the POI shown in the bar.
        mTitlePoiActive.setOnClickListener(mNearPoiHandler);
        mIconNear.setOnClickListener(mNearPoiHandler);

        // The nearby bar stays hidden until filteredPOIsActive gets a non-empty list.
        mLayoutNear.setVisibility(View.INVISIBLE);

        // From here on, nearby lists arrive in filteredPOIsActive.
        RecommendedPOIsNotifier.getInstance().addObserver(this);

        mBottomLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the location permission, a tap only asks for it and changes nothing
                // else.
                if (!mMap.isGrantedUserLocation()) {
                    // Asked by this fragment, so the answer comes back to it for the map.
                    requestPermissions(new String[]{PermissionChecker.ECorePermission.FINE_LOCATION.getName()},
                            PermissionChecker.ECorePermission.FINE_LOCATION.getRequestCode());
                } else {
                    // Toggles following. From off, the camera first jumps to the user, then the
                    // flag turns on, following starts and the "on" icon shows with any tint
                    // removed. From on, following stops and the "off" icon returns, leaving the
                    // camera where it is.
                    if (!mOnUserCentered)
                        mMap.centerOnUser();

                    mOnUserCentered = !mOnUserCentered;
                    mMap.setFollowUser(mOnUserCentered);
                    if (mOnUserCentered) {
                        mBottomLocate.setColorFilter(null);
                        mBottomLocate.setImageResource(R.drawable.ic_centering_on);
                    } else
                        mBottomLocate.setImageResource(R.drawable.ic_centering_off);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The "MAP" tag keeps a second map child fragment from being added. initMap runs once for
        // this fragment, on the map restored with it after recreation if there is one.
        if (mMap == null) {
            initMap();
        }
        if (getChildFragmentManager().findFragmentByTag("MAP") == null) {
            getChildFragmentManager().beginTransaction().add(R.id.map_layout, mMap, "MAP").commitNow();
        }

        // Markers and camera need the map, handed over once ready, after the map's own set-up.
        final boolean onStart = this.firstStart;
        // The flag is copied into a final local because the callback runs later, after firstStart
        // has been set false below; the first start refreshes with true, every later start with
        // false.
        mMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                refreshMarkers(onStart);
            }
        });
        this.firstStart = false;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Null until refreshMarkers has run once.
        return mScreenName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission answers are passed to the map, which owns the location display.
        mMap.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.bottombar_action_ar)
    public void onClickBottomActionAR(View v) {
        // The result comes back to onActivityResult under AR_REQUEST.
        startActivityForResult(new Intent(getActivity(), AugmentedRealityActivity.class), AR_REQUEST);
    }

    /**
     * A bubble tapped in the camera view hands back its POI id: that POI opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored; a result without an "id" extra
        // opens PoiActivity with -1.
        if (requestCode == AR_REQUEST && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(getActivity(), PoiActivity.class);
            i.putExtra(MyCityConsts.EBundleKey.DATA_ID.key(), data.getIntExtra("id", -1));
            startActivity(i);
        }
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setMarkers(Bundle args) {
        // A null bundle leaves mState at ALL_POIS and mData unset, and ALL_POIS needs no item. A
        // missing id is passed to the manager as -1.
        if (args != null) {
            this.mState = (MyCityConsts.EDataType) args.getSerializable(BUNDLE_KEY_MAP_DATA_TYPE);
            if (mState != null) switch (this.mState) {
                case VISIT:
                    this.mData = VisitItemManager.getInstance().get(args.getInt(BUNDLE_KEY_MAP_DATA_ID, -1));
                    break;
                case POI:
                    this.mData = PoiItemManager.getInstance().get(args.getInt(BUNDLE_KEY_MAP_DATA_ID, -1));
                    break;
            }
        }
    }

    /**
     * Refreshes as if on start, so the camera is placed again as on first display.
     */
    public void refreshMarkers() {
        refreshMarkers(true);
    }

    /**
     * Clears every POI from the map, re-adds those of the current mode, sets the screen name and
     * ends with the map's own marker refresh; onStart decides where the camera goes.
     */
    public void refreshMarkers(boolean onStart) {
        mMap.removeAllPois();
        Set<PoiItem> pois;
        PoiItem poi;
        VisitItem visit;

        switch (this.mState) {
            case ALL_POIS:
                mScreenName = "Map for filters";
                mMap.stopVisit();
                pois = new HashSet<>();
                // Gathered into a set, so a POI in several checked categories is added once.
                for (PoiCategoryItem cat : PoiItemManager.getInstance()
                        .getCategoriesChecked())
                    pois.addAll(cat.getElements(null, true));
                mMap.addPois(pois);
                // On a first start with the user inside the map's bounds, the camera centers on
                // the user; on later starts, or with the user outside, it frames all the POIs.
                if (!onStart || !mMap.isUserInBounds())
                    mMap.centerOn(pois);
                else {
                    mMap.centerOnUser();
                }
                break;

            case POI:
                poi = (PoiItem) mData;
                mScreenName = "Map for POI " + poi.getId();
                pois = new HashSet<>();
                pois.add(poi);
                mMap.addPois(pois);
                // Only a start moves the camera onto the POI; later refreshes keep the user's
                // view.
                if (onStart)
                    mMap.centerOn(poi.getPosition());
                break;

            default:
                // Any mode other than ALL_POIS and POI is handled as a visit.
                visit = (VisitItem) mData;
                mScreenName = "Map for Visit " + visit.getRawObject().getId();
                visit.getRawObject().setColor(
                        Config.EVia.from(visit.getCategoryIdentifier()).getColor(getActivity()));

                // Two via kinds then get a color from app resources in place of the one set just
                // above from Config.EVia; other kinds keep the EVia color.
                switch (Config.EVia.from(visit.getCategoryIdentifier())) {
                    case GRUYGRUY:
                        visit.getRawObject().setColor(getResources().getColor(R.color.via_gruyere));
                        break;
                    case ETIVAZ:
                        visit.getRawObject().setColor(getResources().getColor(R.color.via_etivaz));
                        break;
                }
                // Only the checked steps become markers, while the camera uses the first of all
                // steps.
                pois = new HashSet<>(visit.getStepsChecked());
                mMap.addPois(pois);
                // Kept by the map, which draws it once ready when it is not yet.
                mMap.setVisit(visit);
                mMap.startVisit(visit);
                if (onStart)
                    mMap.centerOn(visit.getSteps().get(0).getPosition());
                break;
        }

        // Runs last, after all POIs and any visit are set on the map.
        mMap.refreshMarkers();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initMap() {

        // The map restored with this fragment lacks the set-up below, which it gets in place of a
        // new map.
        mMap = (MyCityMap) getChildFragmentManager().findFragmentByTag("MAP");
        if (mMap == null)
            mMap = new MyCityMap();
        // Markers are drawn with GruyereMarker, and taps come back to onMarkerClick.
        mMap.setCustomProviderMarker(GruyereMarker.class);
        mMap.setOnMarkerClickListener(this);

        mMap.setZoomControlsEnabled(false);
        mMap.setMyLocationButtonEnabled(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        PoiItem poi = null;
        try {
            // The marker title holds the POI id as text. A title that isn't a number, or an id
            // with no POI, returns false so the map handles the tap its default way.
            int id = Integer.valueOf(marker.getTitle());
            poi = PoiItemManager.getInstance().get(id);
        } catch (NumberFormatException e) {
            return false;
        }

        if (poi == null)
            return false;

        Intent i = new Intent(getActivity(), PoiActivity.class);
        Bundle map = new Bundle();
        map.putInt(MyCityConsts.EBundleKey.DATA_ID.key(), poi.getId());
        // Opened from a marker, the POI screen also gets "show_game" set to true, unlike the other
        // places here that open it.
        map.putBoolean("show_game", true);
        i.putExtras(map);
        startActivity(i);
        // Returning true tells the map the tap was consumed.
        return true;
    }

    @Override
    public void filteredPOIsActive(List<PoiItem> activePois, List<PoiItem> arg1) {

        // A null or empty list hides the bar and leaves no POI selected, and no list to compare
        // the next one with.
        if (activePois == null || activePois.size() == 0) {
            mLayoutNear.setVisibility(View.INVISIBLE);
            mCurrentActive.clear();
            mNearPoiHandler.disable();
        } else {

            // A list of the same size that contains every current POI counts as unchanged, so the
            // index the user paged to is kept; for example, current [A, B] and new [B, A] return
            // here.
            if (activePois.size() == mCurrentActive.size() && activePois.containsAll(mCurrentActive))
                return;

            mCurrentActive.clear();
            mCurrentActive.addAll(activePois);
            // A changed list restarts paging at its first POI.
            mNearPoiHandler.reset();
            mLayoutNear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries and recommendations aren't used by this screen.
     */
    @Override
    public void enteredPOIs(Set<PoiItem> pois, Set<PoiItem> pois2) {
    }

    @Override
    public void recommendedPOIs(@Nullable Set<PoiItem> pois) {
    }

    // ===========================================================
    // Inner classes
    // ===========================================================

    private class NearPoiHandler implements View.OnClickListener {

        /**
         * Index into mCurrentActive of the POI shown in the bar; -1 while the bar is hidden.
         */
        private int current = -1;

        public void disable() {
            current = -1;
        }

        public void reset() {
            current = 0;
            refreshView();
        }

        /**
         * prec and suiv move by one without checking bounds; refreshView falls back to the first
         * POI when the index leaves the list.
         */
        public void prec() {
            current--;
            refreshView();
        }

        public void suiv() {
            current++;
            refreshView();
        }

        private void refreshView() {
            PoiItem p;
            try {
                // An index outside the list shows the first POI's title instead; with an empty
                // list the title is left as it was.
                p = mCurrentActive.get(current);
            } catch (IndexOutOfBoundsException e) {
                try {
                    p = mCurrentActive.get(0);
                } catch (IndexOutOfBoundsException e2) {
                    p = null;
                }
            }

            if (p != null)
                mTitlePoiActive.setText(p.getTitle(getActivity()));

            // Arrows show only where there is a POI to move to: with three POIs, index 0 shows
            // only right, 1 shows both, 2 shows only left.
            mBottomLeft.setVisibility(current > 0 ? View.VISIBLE : View.INVISIBLE);
            mBottomRight.setVisibility(current < mCurrentActive.size() - 1
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // While the handler is disabled, index -1 throws and the tap does nothing, since every
            // exception here is swallowed.
            try {
                PoiItem p = mCurrentActive.get(current);
                if (p != null) {
                    Intent i = new Intent(getActivity(), PoiActivity.class);
                    i.putExtra(MyCityConsts.EBundleKey.DATA_ID.key(), p.getId());
                    startActivity(i);
                }
            } catch (Exception e2) {

            }
        }
    }

    /**
     * Bound through the generated binding; steps back one POI in the bar.
     */
    @OnClick(R.id.bottombar_action_poi_left)
    protected void onLeftClick(View v) {
        mNearPoiHandler.prec();
    }

    @OnClick(R.id.bottombar_action_poi_right)
    protected void onRightClick(View v) {
        mNearPoiHandler.suiv();
    }
}
