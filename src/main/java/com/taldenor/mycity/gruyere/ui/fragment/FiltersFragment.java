package com.taldenor.mycity.gruyere.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.MyCityConsts.EDataType;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.MapActivity;
import com.taldenor.mycity.gruyere.ui.adapter.CategoriesAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Map filters of MapActivity: rows check or uncheck the POI categories shown on the map, and a
 * switch chooses between all POIs and the visit's POIs only, reported to the subscribers.
 */
public class FiltersFragment extends AbstractMyCityAnalyticsFragment {

    private static final String BUNDLE_KEY_SHOW_ALL = "show_all";

    public interface IFilters {
        void onShowAllChanged(boolean pAllPois);
    }

    private final Set<IFilters> mSubscribers = new LinkedHashSet<>();

    public FiltersFragment() {
    }

    /**
     * Overload of setArguments(Bundle): stores whether all POIs are shown, and returns this
     * fragment.
     */
    public FiltersFragment setArguments(boolean showAll) {
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_SHOW_ALL, showAll);
        setArguments(args);
        return this;
    }

    public void subscribe(IFilters pFilters) {
        mSubscribers.add(pFilters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filters, container, false);

        // The visit and state come from the host, which is the only one to add this fragment.
        MapActivity activity = (MapActivity) getActivity();
        final CategoriesAdapter<PoiCategoryItem> adapter = new CategoriesAdapter<>(activity,
                R.string.poicategories_title, activity.getState(), activity.getVisit(),
                PoiItemManager.getInstance().getChildCategories());
        ((HeaderListView) v.findViewById(R.id.list)).setAdapter(adapter);

        CheckBox showAll = (CheckBox) v.findViewById(R.id.filters_show_all);
        showAll.setChecked(getArguments().getBoolean(BUNDLE_KEY_SHOW_ALL));
        showAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row counts follow the new state: whole categories, or the visit's share.
                adapter.setState(isChecked ? EDataType.ALL_POIS : EDataType.VISIT);
                adapter.notifyDataSetChanged();
                for (IFilters subscriber : mSubscribers) {
                    subscriber.onShowAllChanged(isChecked);
                }
            }
        });

        return v;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Map filters";
    }
}
