/*
 * Lists POI categories in a single section, and each row is a slider that sets the user's rating
 * for its category from 0 to 5. Rows are inflated from lr_slider and reused through a ViewHolder.
 * Every bind points the slider at that row's category, so moving it writes straight into that
 * PoiCategoryItem. Headers are empty views and row clicks do nothing, since all input comes
 * through the slider.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.gruyere.R;

import java.util.List;

public class PrefsAdapter extends SectionAdapter {
    private final Context mContext;
    private final List<PoiCategoryItem> mValues;

    public PrefsAdapter(Context context, List<PoiCategoryItem> values) {
        mContext = context;
        mValues = values;
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public int numberOfRows(int section) {
        return mValues.size();
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        PoiCategoryItem pref = getRowItem(section, row);
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_slider, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.lr_slider_title);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.slider = (SeekBar) convertView.findViewById(R.id.lr_slider_seekbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(pref.getTitle());
        // The max is set before the progress so the rating sits on a 0 to 5 scale; the SeekBar
        // clamps a rating outside that range.
        holder.slider.setMax(5);
        holder.slider.setProgress(pref.getUserRating());
        // A fresh listener on each bind stops a reused row from writing into the category it
        // showed before.
        holder.slider.setOnSeekBarChangeListener(new OnSeekBarSetCategory(pref));
        return convertView;
    }

    @Override
    public PoiCategoryItem getRowItem(int section, int row) {
        return mValues.get(row);
    }

    @Override
    public Integer getSectionHeaderItem(int section) {
        return 0;
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        // An empty View stands in as the header, so the single section shows no title.
        return new View(mContext);
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    static class ViewHolder {
        TextView title;
        SeekBar slider;
    }

    private static class OnSeekBarSetCategory implements SeekBar.OnSeekBarChangeListener {
        private final PoiCategoryItem mCategory;

        public OnSeekBarSetCategory(PoiCategoryItem category) {
            mCategory = category;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress during a bind fires this with fromUser false while the previous listener
            // is still attached, and this check stops that call from writing the rating into the
            // wrong category.
            if (fromUser) {
                mCategory.setUserRating(progress);
            }
        }
    }
}
