/*
 * Shows one media category, with its title, subtitle and content, under the living traditions
 * theme, plus a row that opens its medias grid. The activity reads a data id pair from its intent
 * extras and forwards only the id. The fragment stores that id in its arguments tagged as
 * MEDIA_CATEGORY, checks the type when its view is built, fills the shared item-details view
 * holder from MediaItemManager and hides the sections it does not use.
 */
package com.taldenor.mycity.gruyere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.MediaCategoryItem;
import com.taldenor.mycity.core.data.MediaItemManager;
import com.taldenor.mycity.core.helpers.Extras;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.helper.ActionRow;

import java.util.NoSuchElementException;

public class LivingTraditionDetailsActivity extends AbstractGruyereActivity
{
    private static final String TAG = PoiActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that the views inflated there use it.
        setTheme(R.style.LivingTraditionsTheme);
        super.onCreate(savedInstanceState);

        setNavigationUpTitle(R.string.poi_navigation_up);
        // The second element of the pair must be an Integer id; the first element is not read
        // here.
        final Pair dataId = Extras.getDataId(this.getIntent().getExtras());

        LinearLayout layoutActionbar = (LinearLayout) this.findViewById(R.id.layout_actionbar);
        layoutActionbar.setBackgroundColor (getResources().getColor(R.color.livtra_tone5));

        // Only the id goes on; the fragment rebuilds the pair with the MEDIA_CATEGORY type.
        addFragment(PlaceholderFragment.newInstance((Integer) dataId.second));

    }

    @Override
    @NonNull
    public String getTrackingScreenName() {
        return "Living traditions details ";
    }

    public static class PlaceholderFragment extends AbstractItemDetailsFragment
    {
        private MediaCategoryItem mMediaCategory;

        public static PlaceholderFragment newInstance(int dataId) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // Held in the fragment arguments, so the id is still available when the framework
            // recreates the fragment.
            fragment.setArguments(Extras.setDataId(MyCityConsts.EDataType.MEDIA_CATEGORY, dataId));
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The super call inflates the layout and fills viewHolder, which every line below
            // relies on.
            View currentView = super.onCreateView(inflater, container, savedInstanceState);

            Pair data = Extras.getDataId(getArguments());

            // Any type other than MEDIA_CATEGORY throws here instead of looking up the wrong kind
            // of item.
            if(data.first != MyCityConsts.EDataType.MEDIA_CATEGORY) {
                throw new IllegalArgumentException("Wrong data type");
            }

            viewHolder.header.setVisibility(View.GONE);

            try {
                // An unknown id throws NoSuchElementException: the texts stay as the base fragment
                // left them, no medias row is added, and the hiding below still runs.
                mMediaCategory = MediaItemManager.getInstance().getCategory((Integer) data.second);

                viewHolder.title.setText(mMediaCategory.getTitle());
                viewHolder.lead.setText(mMediaCategory.getSubtitle());
                viewHolder.content.setText(mMediaCategory.getContent());

                // Medias action row
                final ActionRow medias = new ActionRow(
                        new ContextThemeWrapper(getActivity(),
                        R.style.ActionRow_LivingTraditionsTheme
                ));
                medias.viewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_medias));
                medias.viewHolder.label.setText(R.string.itemdetails_action_medias);
                medias.setOnClickListener((View v) -> {
                    Intent intent = new Intent(PlaceholderFragment.this.getActivity(), MediasGridActivity.class);
                    // The grid gets the same MEDIA_CATEGORY type and this category's id.
                    intent.putExtras(Extras.setDataId(MyCityConsts.EDataType.MEDIA_CATEGORY, mMediaCategory.getId()));
                    PlaceholderFragment.this.startActivity(intent);
                });
                viewHolder.stickyFooter.addView(medias);

            } catch (NoSuchElementException e) {
                // The failure is only logged, and the screen is returned without category data.
                MyCityLog.e(TAG, e);
            }

            viewHolder.wrapperIntents.setVisibility(View.GONE);
            viewHolder.wrapperWalkDetails.setVisibility(View.GONE);
            viewHolder.wrapperIntents.setVisibility(View.GONE);

            return currentView;
        }

        @Override
        @NonNull
        public String getTrackingScreenName() {
            // Name used for this fragment in screen tracking.
            return "Fragment for Living traditions details ";
        }
    }
}
