/*
 * Hosts three fragments in one container: the map, the "to see" list and the filters. The top-bar
 * tabs switch between them. prepareFragmentTransaction hides every fragment, each init method then
 * shows or adds one by its canonical class name, and commitTransation records that tag as the
 * visible one. The mode in mState and the current visit come from the "map_type" and "map_id"
 * extras. onShowAllChanged from the filters changes the mode, and the mode, visit id and visible
 * tag are saved and restored. The visit's quizzes are also supplied as a header list to
 * ListPlaceholderFragment.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.MyCityConsts.EBundleKey;
import com.taldenor.mycity.core.MyCityConsts.EDataType;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.QuizzAdapter;
import com.taldenor.mycity.gruyere.ui.fragment.FiltersFragment;
import com.taldenor.mycity.gruyere.ui.fragment.MapFragment;
import com.taldenor.mycity.gruyere.ui.fragment.ToSeeFragment;
import com.taldenor.mycity.gruyere.ui.helper.ListPlaceholderFragment;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapActivity extends FragmentActivity implements FiltersFragment.IFilters ,
        ListPlaceholderFragment.ListPlaceholderFragmentProvider{

    private FragmentManager mFragmentManager;
    /**
     * Canonical class name of the last committed fragment, which onRestoreInstanceState uses to
     * reopen the same tab.
     */
    private String mVisibleFragmentTag;
    /**
     * Non-null only when a visit was found for "map_id" in VISIT mode, or after a restore finds
     * one.
     */
    private VisitItem mVisit;
    private ImageView mFiltersIconOff;
    private ImageView mFiltersIconOn;
    /**
     * Stays null when no "map_type" is given; updateState sets it to ALL_POIS or VISIT.
     */
    private EDataType mState;
    /**
     * These four views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.topbar_map) protected RelativeLayout map;
    @BindView(R.id.topbar_selector_map) protected ImageView mapSelector;
    @BindView(R.id.topbar_mustsee) protected RelativeLayout toSee;
    @BindView(R.id.topbar_selector_mustsee) protected ImageView toSeeSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        // When the intent carries extras they replace the saved bundle, so a recreated activity
        // rereads "map_type" and "map_id" from the intent; the saved values come back later in
        // onRestoreInstanceState.
        if(getIntent().getExtras() != null){
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null)
        {
            // POI mode swaps in the light top bar and hides the bottom bar.
            if (savedInstanceState.containsKey("map_type") && savedInstanceState.getSerializable("map_type") == EDataType.POI)
            {
                mState = EDataType.POI;
                findViewById(R.id.map_topbar).setVisibility(View.GONE);
                findViewById(R.id.map_topbar_light).setVisibility(View.VISIBLE);
                findViewById(R.id.map_bottombar).setVisibility(View.GONE);
            }
            else if (savedInstanceState.containsKey("map_type") && savedInstanceState.getSerializable("map_type") == EDataType.VISIT)
            {
                mState = EDataType.VISIT;
                // Bundle.getInt returns 0 when "map_id" is absent.
                mVisit = VisitItemManager.getInstance().get(savedInstanceState.getInt("map_id"));
            }
        }

        // mVisit is null here unless the type was VISIT. The map then shows the POI of "map_id" in
        // POI mode, else the POIs of the checked categories (MapFragment's default).
        MapFragment mapFragment;
        if (mVisit != null)
            mapFragment = MapFragment.newInstance(mVisit);
        else if (mState == EDataType.POI)
            mapFragment = MapFragment.newInstance(PoiItemManager.getInstance().get(savedInstanceState.getInt("map_id")));
        else
            mapFragment = new MapFragment();
        mFragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // After recreation the manager restores the map it had, so it is added only the first time.
        if (mFragmentManager.findFragmentByTag(MapFragment.class.getCanonicalName()) == null)
            transaction.add(R.id.map_content, mapFragment, MapFragment.class.getCanonicalName());

        // The visible tag is set to MapFragment even when the transaction is empty because a
        // restored map exists.
        commitTransation(transaction, mapFragment);


        ((RelativeLayout) this.findViewById(R.id.topbar_navigation_up)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapActivity.this.onBackPressed();
            }
        });

        mFiltersIconOn  = (ImageView) findViewById(R.id.topbar_filters_icon_on);
        mFiltersIconOff = (ImageView) findViewById(R.id.topbar_filters_icon_off);

        // The initial tab state matches the map shown first.
        toSeeSelector.setVisibility(View.INVISIBLE);
        map.setSelected(true);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMapFragment(map, mapSelector, toSee, toSeeSelector);
            }
        });
        toSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSecondTab(map, mapSelector, toSee, toSeeSelector);
            }
        });
    }

    /**
     * Bound through MapActivity_ViewBinding, which routes the filters action click here.
     */
    @OnClick(R.id.topbar_action_filters)
    protected void onClickFilter(View view) {
        initFiltersFragment(map, mapSelector, toSee, toSeeSelector);
    }

    public VisitItem getVisit()
    {
        return mVisit;
    }

    public EDataType getState()
    {
        return mState;
    }

    @Override
    public void onShowAllChanged(boolean pAllPois) {
        // true switches to ALL_POIS and false to VISIT, even when the activity was opened in POI
        // mode.
        if (pAllPois) {
            updateState(EDataType.ALL_POIS);
        } else {
            updateState(EDataType.VISIT);
        }
    }

    private void updateState(EDataType state){
        mState = state;
        // The "on" filters icon is visible only in ALL_POIS mode, and the "off" icon is shown
        // otherwise.
        if(mState == EDataType.ALL_POIS){
            mFiltersIconOn.setVisibility(View.VISIBLE);
            mFiltersIconOff.setVisibility(View.GONE);
        }
        else{
            mFiltersIconOn.setVisibility(View.GONE);
            mFiltersIconOff.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState reads back these three values: state, visit id, and the tag of
        // the visible fragment. Without a visit no id is saved, and none is found on restore.
        outState.putSerializable(EDataType.key(), mState);
        if (mVisit != null)
            outState.putInt(EBundleKey.DATA_ID.key(), mVisit.getRawObject().getId());
        outState.putString(EBundleKey.FRAGMENT_TAG.key(), mVisibleFragmentTag);
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the filter icons updateState changes are already found.
        updateState((EDataType)savedInstanceState.getSerializable(EDataType.key()));

        mVisit = VisitItemManager.getInstance().get(savedInstanceState.getInt(EBundleKey.DATA_ID.key()));

        final String curFragmentTag = savedInstanceState.getString(EBundleKey.FRAGMENT_TAG.key());

        // Reopens the tab that was visible; a null or unknown tag leaves the screen as onCreate
        // set it.
        if(MapFragment.class.getCanonicalName().equals(curFragmentTag)){
            initMapFragment(map, mapSelector, toSee, toSeeSelector);
        }
        else if(ToSeeFragment.class.getCanonicalName().equals(curFragmentTag)){
            initSecondTab(map, mapSelector, toSee, toSeeSelector);
        }
        else if(ListPlaceholderFragment.class.getCanonicalName().equals(curFragmentTag)){
            initSecondTab(map, mapSelector, toSee, toSeeSelector);
        }
        else if(FiltersFragment.class.getCanonicalName().equals(curFragmentTag)){
            initFiltersFragment(map, mapSelector, toSee, toSeeSelector);
        }
    }

    /**
     * Prepares a transaction with fragments hiding.
     * @return prepared transaction.
     */
    private FragmentTransaction prepareFragmentTransaction(){
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        //Hides all not null fragments
        Fragment fragment;
        // Every non-null fragment the manager holds is hidden, so the caller then shows exactly
        // one.
        if(mFragmentManager.getFragments() != null) {
            for (Iterator<Fragment> it = mFragmentManager.getFragments().iterator(); it.hasNext(); ) {
                fragment = it.next();
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        return transaction;
    }

    private void commitTransation(FragmentTransaction transaction, Fragment fragment){
        transaction.commit();
        // The tag is taken from the fragment's class, matching the tags used when fragments are
        // added.
        mVisibleFragmentTag = fragment.getClass().getCanonicalName();
    }

    private void initMapFragment(RelativeLayout mapTab, ImageView mapTabSelector, RelativeLayout toSeeTab, ImageView toSeeTabSelector){
        Fragment mapFragment = mFragmentManager.findFragmentByTag(MapFragment.class.getCanonicalName());
        final FragmentTransaction transaction = prepareFragmentTransaction();
        if(mapFragment != null) {
            final Bundle args = new Bundle();
            // Marker arguments: either all POIs, or the current visit by id. Without a visit (a
            // POI's map) the fragment keeps the markers it was made with.
            if(mState == EDataType.ALL_POIS) {
                args.putSerializable("map_type", EDataType.ALL_POIS);
            } else if (mVisit != null) {
                args.putSerializable("map_type", EDataType.VISIT);
                // The visit id is stored as a Serializable under "map_id".
                args.putSerializable("map_id", mVisit.getRawObject().getId());
            }

            if (!args.isEmpty())
                ((MapFragment) mapFragment).setMarkers(args);
            ((MapFragment) mapFragment).refreshMarkers();

            transaction.show(mapFragment);
        }
        else{
            mapFragment = MapFragment.newInstance(mVisit);
            transaction.add(R.id.map_content, mapFragment, MapFragment.class.getCanonicalName());
        }
        commitTransation(transaction, mapFragment);

        mapTab.setSelected(true);
        toSeeTab.setSelected(false);
        mapTabSelector.setVisibility(View.VISIBLE);
        toSeeTabSelector.setVisibility(View.INVISIBLE);
    }

    private void initSecondTab(RelativeLayout mapTab, ImageView mapTabSelector, RelativeLayout toSeeTab, ImageView toSeeTabSelector){
        // Found by tag, so the list is created once and afterwards only shown again.
        Fragment listFragment = mFragmentManager.findFragmentByTag(ToSeeFragment.class.getCanonicalName());
        final FragmentTransaction transaction = prepareFragmentTransaction();
        if(listFragment != null) {
            transaction.show(listFragment);
        }
        else{
            listFragment = new ToSeeFragment();
            transaction.add(R.id.map_content, listFragment, ToSeeFragment.class.getCanonicalName());
        }
        commitTransation(transaction, listFragment);

        mapTab.setSelected(false);
        toSeeTab.setSelected(true);
        mapTabSelector.setVisibility(View.INVISIBLE);
        toSeeTabSelector.setVisibility(View.VISIBLE);
    }

    private void initFiltersFragment(RelativeLayout mapTab, ImageView mapTabSelector, RelativeLayout toSeeTab, ImageView toSeeTabSelector){
        Fragment filtersFragment = mFragmentManager.findFragmentByTag(FiltersFragment.class.getCanonicalName());
        final FragmentTransaction transaction = prepareFragmentTransaction();
        if(filtersFragment != null) {
            // A fragment restored after recreation no longer knows this activity.
            ((FiltersFragment) filtersFragment).subscribe(this);
            transaction.show(filtersFragment);
        }
        else{
            // Told whether all POIs are shown. The subscription routes onShowAllChanged to this
            // activity.
            filtersFragment = new FiltersFragment().setArguments(mState == EDataType.ALL_POIS );
            ((FiltersFragment) filtersFragment).subscribe(this);
            transaction.add(R.id.map_content, filtersFragment, FiltersFragment.class.getCanonicalName());
        }
        commitTransation(transaction, filtersFragment);

        // Neither tab is marked selected while the filters are shown.
        mapTab.setSelected(false);
        toSeeTab.setSelected(false);
        mapTabSelector.setVisibility(View.INVISIBLE);
        toSeeTabSelector.setVisibility(View.INVISIBLE);
    }

    @Override
    public HeaderListView getHeaderListView() {
        // A new list is built on each call; without a visit it stays empty.
        final HeaderListView headerListView = new HeaderListView(this);

        if(mVisit == null) {
            return headerListView;
        }

        final List quizzes = new LinkedList<>();

        // Quizzes from every step are gathered in step order into one section.
        for(PoiItem i : mVisit.getSteps()){
            quizzes.addAll(i.getQuizz());
        }

        final List sections = new LinkedList<>();
        // The single section pairs the visit title, in the device's locale, with its quizzes, as
        // QuizzAdapter expects.
        sections.add(new Pair(mVisit.getRawObject().getTitle(Helpers.getLocale(this)),quizzes));

        headerListView.setAdapter(new QuizzAdapter(this, sections));

        return headerListView;
    }
}
