/*
 * Lists the root POI categories in a sectioned HeaderListView through PrefsAdapter, and reports
 * itself to analytics as "Preferences". The list is built from PoiItemManager each time the view
 * is created.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.PrefsAdapter;

import java.util.ArrayList;
import java.util.List;

public class PrefsFragment extends AbstractMyCityAnalyticsFragment {

    public static final String TAG = "PrefsFragment";

    // ===========================================================
    // Constructors and factory
    // ===========================================================

    public PrefsFragment() {
    }

    /**
     * Factory with no arguments, since the fragment needs none.
     */
    public static PrefsFragment newInstance() {
        return new PrefsFragment();
    }

    // ===========================================================
    // Life Cycle
    // ===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prefs, container, false);

        // The root categories are copied into a new list for the adapter, so the adapter does not
        // hold the manager's own collection.
        List<PoiCategoryItem> items = new ArrayList<>();
        items.addAll(PoiItemManager.getInstance().getRootCategories());

        HeaderListView list = (HeaderListView) v.findViewById(R.id.list);
        PrefsAdapter adapter = new PrefsAdapter(getActivity(), items);

        list.setAdapter(adapter);

        return v;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Fixed name under which analytics records this screen.
        return "Preferences";
    }
}
