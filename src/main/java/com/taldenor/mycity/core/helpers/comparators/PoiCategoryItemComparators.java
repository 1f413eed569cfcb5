/*
 * Publishes one shared comparator for POI categories, ordered by case-insensitive title and then
 * by id, built from the inherited natural() when the class is loaded.
 */
package com.taldenor.mycity.core.helpers.comparators;

import com.taldenor.mycity.core.data.PoiCategoryItem;

import java.util.Comparator;

@SuppressWarnings("WeakerAccess")
public final class PoiCategoryItemComparators extends AbstractTouristicObjectItemsComparators<PoiCategoryItem> {

    private PoiCategoryItemComparators() {
        super();
    }

    // Uses the inherited title-based comparator
    public static Comparator<PoiCategoryItem> natural = natural();
}
