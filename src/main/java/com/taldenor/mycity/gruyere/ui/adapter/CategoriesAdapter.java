/*
 * Single-section adapter listing category items in one of three fixed modes. The first constructor
 * gives CATEGORY or MEDIAS with a target Intent; a row click adds the item id to that intent's
 * extras and starts it. The second constructor gives FILTER with a data-type state and a visit;
 * rows show a POI count and a check icon, and both a row click and a tap on the icon call
 * setChecked on the category. getRowView and onRowItemClick both switch on mLayout, which is
 * final, so each adapter stays in one mode for its lifetime.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applidium.headerlistview.SectionAdapter;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.AbstractCategoryItem;
import com.taldenor.mycity.core.data.MediaCategoryItem;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.helpers.Extras;
import com.taldenor.mycity.gruyere.Config;
import com.taldenor.mycity.gruyere.R;

import java.util.List;

public class CategoriesAdapter<T extends AbstractCategoryItem> extends SectionAdapter {

    private final Context mContext;
    private final Intent mRowItemOnClickAction;
    private final ERowLayout mLayout;
    /**
     * A string resource id; getSectionHeaderItem returns it boxed, and setText unboxes it and
     * treats it as a resource id.
     */
    private final int mSectionTitle;
    private final List<T> mValues;
    /**
     * Read only in FILTER mode: VISIT counts through mVisit, any other value uses the category's
     * own size; setState can change it later.
     */
    private MyCityConsts.EDataType mState;
    private final VisitItem mVisit;

    public CategoriesAdapter(Context context, int sectionTitle,
                             List<T> data, ERowLayout layout,
                             Intent rowItemOnClickAction) {

        // FILTER is refused here because that mode reads mVisit and mState, which only the second
        // constructor sets.
        if (layout != ERowLayout.CATEGORY && layout != ERowLayout.MEDIAS) {
            throw new IllegalArgumentException("Unsupported layout");
        }

        mContext = context;
        mSectionTitle = sectionTitle;
        mState = null;
        mVisit = null;
        mValues = data;
        mLayout = layout;
        mRowItemOnClickAction = rowItemOnClickAction;
    }

    /**
     * Always FILTER mode, with no click intent; visit is read only when the state is VISIT.
     */
    public CategoriesAdapter(Context context, int sectionTitle, MyCityConsts.EDataType state,
                             VisitItem visit, List<T> data) {

        mContext = context;
        mSectionTitle = sectionTitle;
        mState = state;
        mVisit = visit;
        mValues = data;
        mLayout = ERowLayout.FILTER;
        mRowItemOnClickAction = null;
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mValues.size() == 0;
    }

    @Override
    public int numberOfRows(int section) {
        return mValues.size();
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {

        // The item is read before inflation; getRowItem ignores section, since there is one
        // section.
        final T category = getRowItem(section, row);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_generic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(category.getTitle());
        int size;

        // Because mLayout never changes, a recycled view always went through this same branch on
        // its previous bind.
        switch (mLayout) {

            case CATEGORY:
                // Only POI categories get an icon, resolved from the item's identifier through
                // Config.ECategories; other item types leave the image unchanged.
                if (category instanceof PoiCategoryItem) {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            Config.ECategories.from(category.getIdentifier()).getIconResourceId()));
                }

                holder.info.setVisibility(View.GONE);
                break;

            case MEDIAS:
                holder.image.setVisibility(View.GONE);
                // MEDIAS casts every item to MediaCategoryItem, so a list holding any other type
                // throws ClassCastException here.
                holder.info.setText(((MediaCategoryItem) category).getSubtitle());
                break;

            case FILTER:

                // Under VISIT the count is how many of this category's POIs the visit holds,
                // otherwise the category's full size; e.g. a category of 12 with 3 in the visit
                // shows the plural form for 3.
                if (mState == MyCityConsts.EDataType.VISIT) {
                    size = mVisit.size((PoiCategoryItem) category);
                } else {
                    size = category.size();
                }

                // getQuantityString picks the plural form by size and substitutes size into it.
                holder.info.setText(String.format(mContext.getResources().
                        getQuantityString(R.plurals.pois, size, size)));

                if (category instanceof PoiCategoryItem) {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            Config.ECategories.from(category.getIdentifier()).getIconResourceId()));
                }

                holder.icon.setImageResource(R.drawable.ic_check_green);
                // FILTER casts every item to PoiCategoryItem for the check state.
                holder.icon.setVisibility(((PoiCategoryItem) category)
                        .isChecked() ? View.VISIBLE : View.INVISIBLE);

                // A new listener is set on each bind so it captures this row's category, replacing
                // the one a recycled icon carried for another row.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PoiCategoryItem) category).setChecked();
                        // The icon follows isChecked() after setChecked() runs, so what it shows
                        // matches the category rather than the view's previous state.
                        v.setVisibility(((PoiCategoryItem) category).isChecked() ?
                                View.VISIBLE : View.INVISIBLE);
                    }
                });

                break;
        }

        return convertView;
    }

    @Override
    public T getRowItem(int section, int row) {
        return mValues.get(row);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        
        // convertView is ignored and a new header is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.lr_header, parent, false);
        TextView title = (TextView) v.findViewById(R.id.lr_header_title);
        title.setText(getSectionHeaderItem(section));

        return v;
    }

    @Override
    public Integer getSectionHeaderItem(int section) {
        return mSectionTitle;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section,
                               int row, long id) {

        T item = getRowItem(section, row);

        switch (mLayout) {
            case CATEGORY:
            case MEDIAS:

                Bundle bundle = new Bundle();

                // getExtras can be null for an intent with no extras, hence the guard.
                if (mRowItemOnClickAction.getExtras() != null)
                    bundle.putAll(mRowItemOnClickAction.getExtras());

                // Both CATEGORY and MEDIAS rows write the id under the MEDIA_CATEGORY data type,
                // and the same Intent instance is modified and started on every click.
                Extras.putDataId(bundle, MyCityConsts.EDataType.MEDIA_CATEGORY, item.getId());
                mRowItemOnClickAction.putExtras(bundle);

                mContext.startActivity(mRowItemOnClickAction);
                break;

            case FILTER:
                // Uses the boolean that setChecked returns for the new visibility; view is the
                // clicked row, so the icon is found inside it.
                view.findViewById(R.id.lr_generic_action_icon)
                        .setVisibility(((PoiCategoryItem) item).setChecked()
                                ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    /**
     * Takes effect only at the next getRowView; this method does not refresh rows already shown.
     */
    public void setState(MyCityConsts.EDataType mState) {
        this.mState = mState;
    }

    /**
     * Filled by ButterKnife through CategoriesAdapter$ViewHolder_ViewBinding, so the fields stay
     * package-visible.
     */
    static class ViewHolder {

        @BindView(R.id.lr_generic_image)
        ImageView image;

        @BindView(R.id.lr_generic_title)
        TextView title;

        @BindView(R.id.lr_generic_info)
        TextView info;

        @BindView(R.id.lr_generic_action_icon)
        ImageView icon;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Chooses how rows are drawn and what a click does; CATEGORY and MEDIAS need the intent
     * constructor, FILTER the visit constructor.
     */
    public enum ERowLayout {

        CATEGORY,
        FILTER,
        MEDIAS;
    }
}
