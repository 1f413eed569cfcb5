/*
 * Base section adapter for point-of-interest lists: subclasses supply section and row counts, row
 * items and header titles, while this class inflates and recycles header and row views and handles
 * row clicks. Each row is filled with the item's cover image, title and GPS distance. A click
 * first notifies every registered listener that is still reachable, then opens PoiActivity with
 * the item's raw object id in the extras. Listeners sit behind weak references in a concurrent
 * queue, so registering does not keep a listener alive, and iterating the queue tolerates adds
 * made at the same time.
 */
package com.taldenor.mycity.gruyere.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.PoiActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractPoiAdapter extends SectionAdapter {

    protected final Context mContext;
    /**
     * Cleared references are skipped at click time; this class never removes entries from the
     * queue.
     */
    protected final ConcurrentLinkedQueue<WeakReference<OnPoiClickListener>> mListener;

    AbstractPoiAdapter(Context context) {
        mListener = new ConcurrentLinkedQueue<>();
        mContext = context;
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
    public View getSectionHeaderView(final int section, View convertView,
                                     ViewGroup parent) {

        // The holder is created only when a view is inflated and is stored as its tag, so the cast
        // below relies on convertView having come from this method.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_header, parent, false);
            convertView.setTag(new ViewHeaderHolder(convertView));
        }

        ViewHeaderHolder holder = (ViewHeaderHolder) convertView.getTag();
        // Subclasses return a String here, so the text is set directly rather than as a resource
        // id.
        holder.mTitle.setText(getSectionHeaderItem(section));

        return convertView;
    }

    @Override
    public View getRowView(int section, int row, View convertView,
                           ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lr_generic, parent, false);
            convertView.setTag(new ViewRowHolder(convertView));
        }

        ViewRowHolder holder = (ViewRowHolder) convertView.getTag();
        PoiItem item = getRowItem(section, row);

        // The cover is requested on every bind, including recycled views, so the image view is
        // pointed at the current item's cover; the image view is looked up by id because the row
        // holder has no field for it.
        loadPoiCover(mContext, item, convertView);
        holder.mTitle.setText(item.getTitle(mContext));
        setInfoDistance(mContext, holder.mInfos, item);

        return convertView;
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int section,
                               int row, long id) {

        PoiItem item = getRowItem(section, row);

        // All listeners run before the activity is started, in the order they were added.
        for (WeakReference<OnPoiClickListener> ref : mListener) {
            OnPoiClickListener listener = ref.get();

            if (listener != null) {
                listener.onPoiClick(item);
            }
        }

        Bundle bundle = new Bundle();
        // PoiActivity receives only the numeric id under the DATA_ID key, not the PoiItem itself.
        bundle.putInt(MyCityConsts.EBundleKey.DATA_ID.key(), item.getRawObject().getId());
        Intent intent = new Intent(mContext, PoiActivity.class);
        intent.putExtras(bundle);

        mContext.startActivity(intent);
    }

    protected void setInfoDistance(Context context, TextView view, PoiItem item) {

        // The distance is truncated to int before the check, e.g. 1234.7 becomes 1234 and is
        // formatted and shown; a value still below zero hides the info view instead.
        int distance = (int) GPSManager.getInstance().getDistanceToPoi(item);

        if (distance >= 0) {
            view.setText(Helpers.distanceFormatter(context, distance));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    protected void loadPoiCover(Context context, PoiItem item, View view) {
        // The image view is found by id in the row, and the cover is fetched at SIZE_140.
        ImageDownloader.download(new ImageDownloader.Params(item.getRawObject().getCover(),
                (ImageView) view.findViewById(R.id.lr_generic_image), ImageDownloader.SIZE.SIZE_140));
    }

    public void addPoiClickListener(OnPoiClickListener listener) {
        // No duplicate check: adding the same listener twice makes it fire twice per click.
        mListener.add(new WeakReference<>(listener));
    }

    public interface OnPoiClickListener {

        void onPoiClick(PoiItem poi);
    }

    /**
     * Narrowed to PoiItem so getRowView and onRowItemClick can read title, cover and id without
     * casting.
     */
    @Override
    public abstract PoiItem getRowItem(int section, int row);

    @Override
    public abstract String getSectionHeaderItem(int section);

    protected static class ViewRowHolder {

        @BindView(R.id.lr_generic_title)
        public TextView mTitle;

        @BindView(R.id.lr_generic_info)
        public TextView mInfos;

        public ViewRowHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    protected static class ViewHeaderHolder {

        @BindView(R.id.lr_header_title)
        public TextView mTitle;


        public ViewHeaderHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
