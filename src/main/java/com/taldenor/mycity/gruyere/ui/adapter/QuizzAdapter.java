/*
 * Shows quiz items in titled sections and opens the quiz screen for an item when its row is
 * tapped. Each row holder registers with the GPSManager singleton. On every location fix it dims
 * the row and shows the distance while the item's POI is not near the user, and restores the row
 * and shows the arrow once it is. isRowEnabled and onRowItemClick use the same test: a row is live
 * for a treasure, for an item with no POI, or when its POI is near the user. In out-of-territory
 * mode, rows are numbered questions with no image and no distance.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applidium.headerlistview.SectionAdapter;
import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.QuizzItem;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.model.LevelType;
import com.taldenor.mycity.gruyere.ui.QuizzItemActivity;

import java.util.List;

public class QuizzAdapter extends SectionAdapter {
    private final Context mContext;
    private final List<Pair<String, List<QuizzItem>>> mQuizzItems;
    /**
     * Fixed at construction; when true, every row hides its image and distance and takes its title
     * from its position in the section.
     */
    private final Boolean mHorsTerritoire;

    public QuizzAdapter(Context context, List<Pair<String, List<QuizzItem>>> quizzItems) {
        this(context, quizzItems, false);
    }

    /**
     * The two-argument constructor passes false.
     */
    public QuizzAdapter(Context context, List<Pair<String, List<QuizzItem>>> quizzItems, boolean hortDuTerritoire) {
        mContext = context;
        mQuizzItems = quizzItems;
        mHorsTerritoire = hortDuTerritoire;
    }

    @Override
    public int numberOfSections() {
        return mQuizzItems.size();
    }

    @Override
    public int numberOfRows(int section) {
        return mQuizzItems.get(section).second.size();
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        QuizzItem item = getRowItem(section, row);
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_generic, parent, false);
            ViewRowHolder holder = new ViewRowHolder(convertView);
            // Link and icon colors come from the level of the item this view is inflated for, and
            // they are set only here when the view is created; a null level type leaves the
            // layout's own colors.
            LevelType levelType = LevelType.getFromLevelIdentifier(item.getRaw().getLevel().getIdentifier());
            if (levelType != null) {
                int linkColor = mContext.getResources().getColor(levelType.getColors().mLinks);
                int pictoColor = mContext.getResources().getColor(levelType.getColors().mPictos);
                holder.mImage.setColorFilter(pictoColor, PorterDuff.Mode.SRC_ATOP);
                holder.mTitle.setTextColor(linkColor);
                holder.mInfos.setTextColor(linkColor);
                holder.mArrow.setColorFilter(linkColor, PorterDuff.Mode.SRC_ATOP);
            }
            convertView.setTag(holder);
        }
        ViewRowHolder holder = (ViewRowHolder) convertView.getTag();

        if (mHorsTerritoire) {
            holder.mImage.setVisibility(View.GONE);
            // Rows are numbered from one, so row 0 shows the question text followed by 1.
            holder.mTitle.setText(mContext.getString(R.string.game_question) + " " + (row + 1));
        } else {
            // Outside out-of-territory mode, the icon and title follow the item type.
            switch (item.getType()) {
                case QUESTION:
                    holder.mImage.setImageResource(R.drawable.ic_quizz_icon_out_of_zone);
                    holder.mTitle.setText(R.string.game_questionnaire);
                    break;
                case PICTURE:
                    holder.mImage.setImageResource(R.drawable.ic_camera_icon_out_of_zone);
                    holder.mTitle.setText(R.string.game_photo);
                    break;
                case TREASURE:
                    holder.mImage.setImageResource(R.drawable.ic_treasure_icon_out_of_zone);
                    holder.mTitle.setText(R.string.game_chasse);
                    break;
            }
        }


        // A reused view goes back to full opacity and drops its previous POI before it is bound
        // again, so a fix arriving now no longer restyles it for the old item.
        convertView.setAlpha(1);
        holder.mPoiItem = null;
        // Treasure rows and out-of-territory rows never show a distance; only the other rows pass
        // their POI to the holder, which location fixes can then update.
        if (mHorsTerritoire || item.getType() == QuizzItem.QUIZZ_TYPE.TREASURE) {
            holder.mInfos.setVisibility(View.GONE);
        } else {
            holder.setPoi(item.getPoi());
        }
        return convertView;
    }

    @Override
    public QuizzItem getRowItem(int section, int row) {
        return mQuizzItems.get(section).second.get(row);
    }

    @Override
    public String getSectionHeaderItem(int section) {
        return mQuizzItems.get(section).first;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        QuizzItem item = getRowItem(section, row);
        // Same test as onRowItemClick: the row is enabled for a treasure, for an item with no POI,
        // or when the POI is near the user, and a null item disables it.
        return item != null && (item.getType() == QuizzItem.QUIZZ_TYPE.TREASURE || item.getPoi() == null || item.getPoi().isNearUser());
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_header, parent, false);
            ViewHeaderHolder holder = new ViewHeaderHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHeaderHolder holder = (ViewHeaderHolder) convertView.getTag();
        holder.mTitle.setText(getSectionHeaderItem(section));
        return convertView;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
        QuizzItem item = getRowItem(section, row);
        if (item != null && (item.getType() == QuizzItem.QUIZZ_TYPE.TREASURE || item.getPoi() == null || item.getPoi().isNearUser())) {
            Intent i = new Intent(mContext, QuizzItemActivity.class);
            // The quiz activity receives only the raw item id, under the key id_quizz.
            i.putExtra("id_quizz", item.getRaw().getId());
            mContext.startActivity(i);
        }
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasSectionHeaderView(int section) {
        return true;
    }

    /**
     * Holds a row's views and tracks the POI it shows. Because the constructor registers it, every
     * holder created keeps receiving location fixes. Updates reach the views through the main
     * looper, since fixes may arrive on another thread.
     */
    protected static class ViewRowHolder implements GPSManager.GPSManagerObserver {

        /**
         * Opacity for the title and info text of a row whose POI is not yet near the user.
         */
        private static final float ALPHA_OFF = 0.6f;

        @BindView(R.id.lr_generic_title)
        public TextView mTitle;

        @BindView(R.id.lr_generic_info)
        public TextView mInfos;

        @BindView(R.id.lr_generic_image)
        public ImageView mImage;

        @BindView(R.id.lr_generic_action_icon)
        public ImageView mArrow;

        /**
         * Set on the main thread as the row is bound, read by the fix's thread.
         */
        private volatile PoiItem mPoiItem;


        public ViewRowHolder(View view) {
            ButterKnife.bind(this, view);
            GPSManager.getInstance().addObserver(this);
        }

        public void setPoi(PoiItem item) {
            mPoiItem = item;
            // A far POI dims the row at once instead of waiting for the next fix; a near or null
            // POI leaves the title and info as they are until a fix arrives.
            if (mPoiItem != null && !mPoiItem.isNearUser()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ViewRowHolder.this.mArrow.setVisibility(View.GONE);
                        ViewRowHolder.this.mInfos.setVisibility(View.GONE);
                        ViewRowHolder.this.mTitle.setAlpha(ALPHA_OFF);
                        ViewRowHolder.this.mInfos.setAlpha(ALPHA_OFF);
                    }
                });
            }
        }


        @Override
        public void locationReceived(final Location newLocation) {
            // Read once: the row may be bound to another item, or to none, before the update runs.
            final PoiItem poi = mPoiItem;
            if (poi != null) {
                // When the POI is far and both locations are known, the row shows the
                // straight-line distance in metres, truncated to an int before formatting, so
                // 1234.9 m becomes 1234.
                if (!poi.isNearUser() && poi.getLocation() != null && newLocation != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewRowHolder.this.mArrow.setVisibility(View.GONE);
                            ViewRowHolder.this.mTitle.setAlpha(ALPHA_OFF);
                            ViewRowHolder.this.mInfos.setAlpha(ALPHA_OFF);
                            ViewRowHolder.this.mInfos.setText(Helpers.distanceFormatter(mImage.getContext(),
                                    (int)poi.getLocation().distanceTo(newLocation)));
                            ViewRowHolder.this.mInfos.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // For a near POI, or when either location is missing, the row returns to full
                    // opacity, hides the distance and shows the arrow again.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ViewRowHolder.this.mTitle.setAlpha(1f);
                            ViewRowHolder.this.mInfos.setAlpha(1f);
                            ViewRowHolder.this.mInfos.setVisibility(View.GONE);
                            ViewRowHolder.this.mArrow.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        /**
         * Only fixes change the row; disabled-service and bearing callbacks are ignored, so the
         * row keeps its last styling.
         */
        @Override
        public void locationServiceDisabled() {

        }

        @Override
        public void bearingUpdate(Location newLocation, float bearing) {

        }
    }

    /**
     * Holder for a section header; its title view is looked up once, when the header view is
     * inflated.
     */
    protected static class ViewHeaderHolder {
        @BindView(R.id.lr_header_title)
        public TextView mTitle;

        public ViewHeaderHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
