/*
 * Reads the visits from VisitItemManager, sorted with the natural visit comparator, and shows them
 * in a one-section HeaderListView, or an empty text when there are none. VisitsAdapter draws each
 * row from the visit and, on a tap, starts VisitActivity with the visit's id.
 */
package com.taldenor.mycity.gruyere.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.helpers.comparators.VisitItemComparators;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.VisitActivity;

import java.util.List;

/**
 * Routes list of ViasActivity: every visit that is not a treasure hunt, by title. A tap opens
 * the visit's details.
 */
public class ChoiceVisitFragment extends AbstractMyCityAnalyticsFragment {

    public ChoiceVisitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment_list layout holds both the list and the empty text.
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        // Read once, when the view is created; the adapter keeps this list and never reloads it.
        List<VisitItem> visits = VisitItemManager.getInstance().get(VisitItemComparators.<VisitItem>natural());

        TextView empty = (TextView) v.findViewById(R.id.empty);
        // The empty text is set even when visits exist, since its visibility alone decides whether
        // it shows.
        empty.setText(R.string.vias_nothing);

        HeaderListView list = (HeaderListView) v.findViewById(R.id.list);
        list.setAdapter(new VisitsAdapter(getActivity(), visits));

        // Exactly one of the list and the empty text is visible.
        list.setVisibility(visits.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(visits.isEmpty() ? View.VISIBLE : View.GONE);

        return v;
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "List visits";
    }

    /**
     * One section of visits under the routes title. Rows show cover, title and length.
     */
    private static class VisitsAdapter extends SectionAdapter {

        /**
         * Used to inflate rows, read strings and start VisitActivity; it is the fragment's
         * activity.
         */
        private final Context mContext;
        private final List<VisitItem> mValues;

        VisitsAdapter(Context context, List<VisitItem> values) {
            mContext = context;
            mValues = values;
        }

        @Override
        public int numberOfSections() {
            // One section only, so each row index maps straight into mValues.
            return 1;
        }

        @Override
        public int numberOfRows(int section) {
            // An empty list gives zero rows, though the fragment then hides the list anyway.
            return mValues.size();
        }

        @Override
        public VisitItem getRowItem(int section, int row) {
            // The section argument is ignored, as there is only section 0.
            return mValues.get(row);
        }

        @Override
        public int getSectionHeaderViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            // Every section has a header, that is, the single header above all the rows.
            return true;
        }

        @Override
        public Integer getSectionHeaderItem(int section) {
            // Returns a string resource id, which getSectionHeaderView passes to setText(int).
            return R.string.hikings_navigation_up;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A recycled header view is reused as is; only its title text is set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lr_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.lr_header_title)).setText(getSectionHeaderItem(section));
            return convertView;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            // A recycled row is reused, so image, title and length are all set again on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lr_generic, parent, false);
            }
            VisitItem visit = getRowItem(section, row);

            // The cover is downloaded at size 140 into the row's image view.
            ImageDownloader.download(new ImageDownloader.Params(visit.getCover(),
                    (ImageView) convertView.findViewById(R.id.lr_generic_image), ImageDownloader.SIZE.SIZE_140));
            ((TextView) convertView.findViewById(R.id.lr_generic_title)).setText(visit.getTitle(mContext));
            ((TextView) convertView.findViewById(R.id.lr_generic_info))
                    .setText(mContext.getString(R.string.route_length, visit.getLength()));

            return convertView;
        }

        @Override
        public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
            // VisitActivity reads the visit id from the DATA_ID extra and looks it up again.
            Intent intent = new Intent(mContext, VisitActivity.class);
            intent.putExtra(MyCityConsts.EBundleKey.DATA_ID.key(), getRowItem(section, row).getRawObject().getId());
            // Started from the activity context the adapter was given, so the new screen opens in
            // the same task.
            mContext.startActivity(intent);
        }
    }
}
