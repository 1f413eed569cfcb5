/*
 * Groups a set of POIs into category sections for a sectioned list, with each section a category
 * and its rows the POIs filed under it. The grouping is rebuilt from the raw set in the
 * constructor and again on every notifyDataSetChanged, so changes to the set show only after that
 * call. Sections follow the category comparator, and the item comparator is passed to
 * PoiItemManager.getCategories when grouping.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.util.Pair;

import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.comparators.PoiCategoryItemComparators;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PoisByCategoriesAdapter extends AbstractPoiAdapter {

    /**
     * Kept by reference and read again on every rebuild; the adapter does not copy it.
     */
    private final Set<PoiItem> mRawPois;
    private final Comparator<PoiCategoryItem> mPoiCategoryItemComparator;
    private final Comparator<PoiItem> mPoiItemComparator;
    /**
     * Rebuilt in place by update(), with one pair per category holding a copy of that category's
     * POIs.
     */
    private final ArrayList<Pair<PoiCategoryItem, List<PoiItem>>> mPois;

    public PoisByCategoriesAdapter(Context context, Set<PoiItem> pois, Comparator<PoiCategoryItem> poiCategoryItemComparator, Comparator<PoiItem> poiItemComparator) {
        super(context);
        this.mRawPois = pois;
        // A null comparator falls back to the natural ordering for categories; the item comparator
        // below works the same way.
        if (poiCategoryItemComparator == null) {
            this.mPoiCategoryItemComparator = PoiCategoryItemComparators.natural();
        } else {
            this.mPoiCategoryItemComparator = poiCategoryItemComparator;
        }
        if (poiItemComparator == null) {
            this.mPoiItemComparator = PoiItemComparators.natural();
        } else {
            this.mPoiItemComparator = poiItemComparator;
        }
        mPois = new ArrayList<>();
        update();
    }

    @Override
    public int numberOfSections() {
        return mPois.size();
    }

    @Override
    public int numberOfRows(int section) {
        if (mPois.get(section) != null)
            return mPois.get(section).second.size();
        else
            return 0;
    }

    @Override
    public PoiItem getRowItem(int section, int row) {
        return mPois.get(section).second.get(row);
    }

    @Override
    public String getSectionHeaderItem(int section) {
        return mPois.get(section).first.getTitle();
    }

    @Override
    public void notifyDataSetChanged() {
        // The sections are rebuilt first so the views redrawn by the super call read the new data.
        update();
        super.notifyDataSetChanged();
    }

    private void update() {
        final HashMap<PoiCategoryItem, ? extends Collection<PoiItem>> catLists = PoiItemManager.getCategories(mRawPois, this.mPoiItemComparator);
        // Sorting the keys through a TreeSet means two categories the comparator ranks equal share
        // one section, the one added first.
        final TreeSet<PoiCategoryItem> keys = new TreeSet<>(this.mPoiCategoryItemComparator);
        keys.addAll(catLists.keySet());
        // The list is cleared only once the new grouping is ready, then refilled in category
        // order.
        mPois.clear();
        for (PoiCategoryItem category : keys) {
            mPois.add(new Pair(category, new ArrayList(catLists.get(category))));
        }
    }
}
