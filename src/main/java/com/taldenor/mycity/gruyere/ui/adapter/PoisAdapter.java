/*
 * A concrete POI adapter that shows one category as a single section. The category's elements are
 * sorted once with the given comparator, or the natural one, and copied into a list; the
 * category's title heads the section. An empty list yields zero sections, so no header is drawn.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;

import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoisAdapter extends AbstractPoiAdapter {

    private final PoiCategoryItem mCategory;
    private final List<PoiItem> mValues;

    public PoisAdapter(Context context, PoiCategoryItem category,
                       Comparator<PoiItem> comparator) {

        super(context);

        // Comparator is checked before category, so when both are null the IllegalStateException
        // is thrown.
        if (comparator == null) {
            throw new IllegalStateException("Comparator is null");
        } else if (category == null) {
            throw new IllegalArgumentException("No values");
        }

        mCategory = category;
        // The copy fixes the rows at construction; the adapter does not read the category's
        // elements again.
        mValues = new ArrayList<>(category.getElements(comparator, true));
    }

    public PoisAdapter(Context context, PoiCategoryItem category) {
        this(context, category, PoiItemComparators.natural());
    }

    @Override
    public int numberOfSections() {
        // Zero sections for an empty list, otherwise one holding every element.
        return mValues.isEmpty() ? 0 : 1;
    }

    @Override
    public int numberOfRows(int section) {
        return mValues.size();
    }

    @Override
    public PoiItem getRowItem(int section, int row) {
        return mValues.get(row);
    }

    @Override
    public String getSectionHeaderItem(int section) {
        return mCategory.getTitle();
    }
}
