/*
 * Shows the events agenda as a list with section headers. The inherited setup titles the screen
 * and adds a ListPlaceholderFragment, which asks this activity for its list. The list is built
 * from events grouped by ESchedules window, one header per window label, each followed by that
 * window's items.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;
import com.taldenor.mycity.core.helpers.comparators.ScheduleComparators;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.model.ESchedules;
import com.taldenor.mycity.gruyere.ui.adapter.PoisByLabelAdapter;
import com.taldenor.mycity.gruyere.ui.helper.ListPlaceholderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EventsListActivity extends AbstractGruyereActivity
        implements ListPlaceholderFragment.ListPlaceholderFragmentProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationUpTitle(R.string.agenda_navigation_up);

        addFragment(new ListPlaceholderFragment());
    }

    /**
     * Builds a new list and adapter on each call from the current event data.
     */
    @Override
    public HeaderListView getHeaderListView() {

        TreeMap<ESchedules, Set<PoiItem>> eventMap = PoiItemManager.getInstance().getEventsLegacy(
                ESchedules.class,
                ScheduleComparators.startDate(true),
                PoiItemComparators.natural(),
                true);
        // Order event list on the headers, then on the event startDate.
        ArrayList<Pair<Integer, List<PoiItem>>> headerListContainer = new ArrayList<>();
        // Headers follow the map's key order, and only windows present in the map get a header.
        for (Map.Entry<ESchedules, Set<PoiItem>> entry : eventMap.entrySet()) {
            // The header is the window's label string resource; the items are copied in their set
            // iteration order.
            headerListContainer.add(new Pair<>(entry.getKey().getLabel(),
                    new ArrayList<>(entry.getValue())));
        }

        HeaderListView headerListView = new HeaderListView(this);
        PoisByLabelAdapter adapter = new PoisByLabelAdapter(this, headerListContainer);
        headerListView.setAdapter(adapter);
        return headerListView;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Fixed screen name reported to analytics.
        return "Agenda";
    }
}
