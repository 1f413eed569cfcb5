/*
 * Shows recommended POIs grouped by category, or an empty-state text when there are none. The
 * adapter is made in onAttach over the mRecommendations set. onCreateView wires the list,
 * registers with RecommendedPOIsNotifier and may ask the stats manager to fetch recommendations.
 * Each recommendedPOIs callback replaces the set when it differs, notifies the adapter and
 * switches between the list and the empty text, and onDetach unregisters the observer.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.RecommendedPOIsNotifier;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.AbstractPoiAdapter;
import com.taldenor.mycity.gruyere.ui.adapter.PoisByCategoriesAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ToSeeFragment extends AbstractMyCityAnalyticsFragment implements
        RecommendedPOIsNotifier.RecommendedPOIsNotifierObserver {

    public ToSeeFragment() {
    }

    private PoisByCategoriesAdapter mAdapter;
    /**
     * Current recommendations; recommendedPOIs changes this set in place, and the adapter built
     * over it reads it.
     */
    private final Set<PoiItem> mRecommendations = new HashSet<>();
    private HeaderListView mList;
    private TextView mEmpty;

    @Override
    public void onAttach(final Activity act) {
        super.onAttach(act);
        // Made here, before any view exists, so onCreateView can set it on the list.
        mAdapter = new PoisByCategoriesAdapter(act, mRecommendations, null, null);
        mAdapter.addPoiClickListener(new AbstractPoiAdapter.OnPoiClickListener() {

            @Override
            public void onPoiClick(PoiItem poi) {
                // A tap on a POI is counted as a "more info" action for that POI's id.
                StatsManager.getInstance().getCountersHandler(act)
                        .logShowedPoi(poi.getId(), MyCityConsts.ListenedUserActions.MORE_INFO);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops callbacks once the fragment has left its activity.
        RecommendedPOIsNotifier.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        mEmpty = (TextView) v.findViewById(R.id.empty);
        mEmpty.setText(R.string.map_notosee);

        mList = (HeaderListView) v.findViewById(R.id.list);
        mList.setAdapter(mAdapter);

        // Runs before any callback, so a new view starts in the right state for the current set.
        showResults();
        RecommendedPOIsNotifier.getInstance().addObserver(this);
        // Fetches only when the stats manager reports it is needed.
        if (com.taldenor.mycity.core.StatsManager.getInstance()
                .needFetchRecommandations(getActivity())) {
            com.taldenor.mycity.core.StatsManager.getInstance().fetchRecommendations(
                    MyCityCore.getInstance().getRegionId(),
                    Helpers.getUserId(getActivity()),
                    getActivity(),
                    null, null
            );
        }

        return v;
    }

    /**
     * Only recommendations matter on this screen.
     */
    @Override
    public void filteredPOIsActive(List<PoiItem> pois, List<PoiItem> pois2) {
    }

    @Override
    public void enteredPOIs(Set<PoiItem> pois, Set<PoiItem> poisLeft) {
    }

    @Override
    public void recommendedPOIs(Set<PoiItem> pois) {
        // Returns early when nothing changes: null while the set is already empty, or a set of the
        // same size that contains all the new POIs. Null while entries exist clears them.
        if ((pois == null && mRecommendations.size() == 0)
                || (pois != null && mRecommendations.size() == pois.size() && mRecommendations
                .containsAll(pois))) {
            return;
        }

        mRecommendations.clear();

        if (pois != null)
            mRecommendations.addAll(pois);

        // The set was changed in place, so the adapter only needs to be told to redraw.
        mAdapter.notifyDataSetChanged();
        showResults();
    }

    private void showResults() {
        // An empty set removes the list from the layout (GONE) and shows the map_notosee text.
        if (mRecommendations.isEmpty()) {
            mList.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Recommendations";
    }


}
