/*
 * A single-section checklist of either gender or travel-mode values, chosen by the Class passed
 * in: EGender.class selects EGender, and any other class selects ETravelMode for the row count,
 * row items and header title. Rows reuse the generic row layout with the image and info hidden and
 * a check icon whose visibility reflects a set of checked row positions. A row click toggles the
 * position in that set and flips the icon on the clicked view; every bind reads the set, so
 * recycled views show the right state.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.taldenor.mycity.core.MyCityConsts.EGender;
import com.taldenor.mycity.core.MyCityConsts.ETravelMode;
import com.taldenor.mycity.core.MyCityConsts.IPersonalData;
import com.taldenor.mycity.gruyere.R;

import java.util.HashSet;
import java.util.Set;

public class PersonalDataAdapter<T extends IPersonalData> extends  SectionAdapter {

    private static final String TAG = "PersonalDataAdapter";

    private final Context mContext;
    /**
     * Compared by identity against EGender.class only, so passing ETravelMode.class or any other
     * class gives the travel-mode rows.
     */
    private final Class<T> mData;
    /**
     * Rows the user checked. Row views are reused for other rows, so each bind reads this.
     */
    private final Set<Integer> mChecked = new HashSet<>();

    public PersonalDataAdapter(Context context, Class<T> type) {

        mContext = context;
        mData = type;
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public int numberOfRows(int section) {

        if (mData == EGender.class) {
            // Only the values returned by getVisibles count as rows, so row numbers index that
            // array.
            return EGender.getVisibles().length;
        }

        return ETravelMode.getVisibles().length;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.lr_header, parent, false);
        TextView title = (TextView) v.findViewById(R.id.lr_header_title);
        // getSectionHeaderItem returns a boxed resource id, which setText unboxes and resolves as
        // a string resource.
        title.setText(getSectionHeaderItem(section));

        return v;
    }

    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_generic, parent, false);

            // The hidden info and image and the check icon are set only when the view is inflated;
            // whether the icon shows is set on each bind.
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.lr_generic_image);
            holder.title = (TextView) convertView
                    .findViewById(R.id.lr_generic_title);
            holder.info = (TextView) convertView
                    .findViewById(R.id.lr_generic_info);
            holder.actionArrow = (ImageView) convertView
                    .findViewById(R.id.lr_generic_action_icon);

            holder.info.setVisibility(View.GONE);
            holder.actionArrow.setImageResource(R.drawable.ic_check);
            holder.actionArrow.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row positions index the getVisibles() array of the chosen type.
        final IPersonalData item = getRowItem(section, row);
        holder.title.setText(item.getStringRes());
        // Set from mChecked on every bind, so a recycled view never keeps another row's check.
        holder.actionArrow.setVisibility(mChecked.contains(row) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    static class ViewHolder {

        ImageView image;
        TextView title;
        TextView info;
        ImageView actionArrow;
        CheckBox actionBox;
    }


    @Override
    public Integer getSectionHeaderItem(int section) {

        if (mData == EGender.class) {
            return EGender.getTitleRes();
        }

        return ETravelMode.getTitleRes();
    }


    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section,
                               int row, long id) {

        // A click toggles the row's check and the check icon's visibility.
        if (!mChecked.remove(row)) {
            // Set.remove boxes row and returns false when it was absent, so an unchecked row is
            // added; e.g. row 2 clicked twice is added, then removed.
            mChecked.add(row);
        }
        View arrow = view.findViewById(R.id.lr_generic_action_icon);
        // The clicked view's icon is flipped from its current visibility; it matches mChecked
        // because every bind sets it from the set.
        arrow.setVisibility(arrow.getVisibility() == View.VISIBLE ? View.INVISIBLE
                : View.VISIBLE);
    }

    @Override
    public IPersonalData getRowItem(int section, int row) {

        if (mData == EGender.class) {
            // A row outside the visible array throws ArrayIndexOutOfBoundsException.
            return EGender.getVisibles()[row];
        }

        return ETravelMode.getVisibles()[row];
    }


    public enum ERowLayout {

        CATEGORY,
        FILTER,
        MEDIAS;
    }



}
