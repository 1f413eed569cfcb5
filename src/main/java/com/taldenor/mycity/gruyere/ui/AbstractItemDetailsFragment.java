/*
 * Base fragment for item detail screens. It inflates the shared details layout and binds its
 * header, image pager and indicator, contact texts, title, lead, content and footer into a
 * ViewHolder through ButterKnife. Subclasses fill and show these views. The holder is rebuilt each
 * time the view is created, so subclasses should read viewHolder only after onCreateView has run.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class AbstractItemDetailsFragment extends AbstractMyCityAnalyticsFragment {
    /**
     * Null until the first onCreateView, then replaced with a new holder on every call.
     */
    ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        final View myView = inflater.inflate(R.layout.fragment_itemdetails, container, false);
            viewHolder = new ViewHolder(myView);
        return myView;
    }

    class ViewHolder {
        @BindView(R.id.itemdetails_header)
        protected RelativeLayout header;
        @BindView(R.id.itemdetails_favorite_action)
        protected LinearLayoutCompat favoriteAction;
        @BindView(R.id.itemdetails_favorite_icon)
        protected ImageView favoriteIcon;
        @BindView(R.id.itemdetails_image_pager)
        protected ViewPager viewPager;
        @BindView(R.id.itemdetails_image_indicator)
        protected CirclePageIndicator sliderIndicator;
        @BindView(R.id.visit_wrapper_walk_details)
        protected LinearLayout wrapperWalkDetails;
        @BindView(R.id.poi_wrapper_intents)
        protected LinearLayout wrapperIntents;
        @BindView(R.id.poi_phone)
        protected TextView phoneText;
        @BindView(R.id.poi_website)
        protected TextView websiteText;
        @BindView(R.id.poi_email)
        protected TextView emailText;
        @BindView(R.id.itemdetails_title)
        protected TextView title;
        @BindView(R.id.poi_lead)
        protected TextView lead;
        @BindView(R.id.itemdetails_content)
        protected TextView content;
        @BindView(R.id.itemdetails_sticky_footer)
        protected LinearLayout stickyFooter;

        ViewHolder(final View view) {
            // The returned Unbinder is not kept, so these fields stay set until the holder is
            // replaced.
            ButterKnife.bind(this, view);
        }
    }
}
