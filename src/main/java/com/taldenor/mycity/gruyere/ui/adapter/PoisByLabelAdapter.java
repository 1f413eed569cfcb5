/*
 * Shows POI sections that the caller builds in advance, each pair holding a string resource id for
 * the header and the rows beneath it. The list is kept by reference, and nothing here sorts or
 * rebuilds it.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.util.Pair;

import com.taldenor.mycity.core.data.PoiItem;

import java.util.List;

public class PoisByLabelAdapter extends AbstractPoiAdapter {

    private final List<Pair<Integer, List<PoiItem>>> mValues;

    public PoisByLabelAdapter(Context context, List<Pair<Integer, List<PoiItem>>> values) {
        super(context);
        mValues = values;
    }

    @Override
    public int numberOfSections() {
        return mValues.size();
    }

    @Override
    public int numberOfRows(int section) {
        return mValues.get(section).second.size();
    }

    @Override
    public PoiItem getRowItem(int section, int row) {
        return mValues.get(section).second.get(row);
    }

    @Override
    public String getSectionHeaderItem(int section) {
        // The header's Integer is a string resource id, resolved through the context on each call.
        return mContext.getResources().getString(mValues.get(section).first);
    }
}
