/*
 * Narrows a set of POIs through a fixed chain of filters and returns them ordered by preference.
 * When the weather module is active, weather is added to both the filtering and the sort.
 */
package com.taldenor.mycity.core;

import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.helpers.PoiItemOperators;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecommenderFilter {
    public static List<PoiItem> filterAndSortEnteredPOIs(Set<PoiItem> entredPois, boolean withThreshold) {
    	// Empty input returns a new empty list before any filter runs.
    	if (entredPois.isEmpty())
    		return new ArrayList<PoiItem>();

        List<PoiItem> sortedEnteredPois;

        PoiItemOperators.Filters.byRecommendable(entredPois);

        // The visit threshold of 5 applies only when requested; the notifier requests it for newly
        // entered POIs.
        if (withThreshold)
            PoiItemOperators.Filters.byVisitThreshold(entredPois, 5L);
		PoiItemOperators.Filters.byOpening(entredPois);
		if (DataManager.getInstance().isModuleActive(Configuration.EModule.WEATHER)) {
			PoiItemOperators.Filters.byWeather(entredPois);
			sortedEnteredPois = PoiItemOperators.Sorts.byPreferenceAndWeather(entredPois);
		} else {
            sortedEnteredPois = PoiItemOperators.Sorts.byPreference(entredPois);
		}

        return sortedEnteredPois;
    }
}
