/*
 * Shows a fixed presentation of living traditions. The activity adds one fragment that reuses the
 * item-details layout, fills its title and content from string resources and hides the header,
 * lead, walk details and intents sections.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.mycity.gruyere.R;

public class LivingTraditionsActivity extends AbstractGruyereActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The up-navigation label comes from the presentation's own back string.
        setNavigationUpTitle(R.string.living_traditions_presentation_action_back);

        addFragment(PlaceholderFragment.newInstance());
    }

    @Override
    @NonNull
    public String getTrackingScreenName() {
        return "Living traditions description";
    }


    public static class PlaceholderFragment extends AbstractItemDetailsFragment {
        public static PlaceholderFragment newInstance() {
            return new PlaceholderFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The super call sets viewHolder before any section is hidden or filled.
            View currentView = super.onCreateView(inflater, container, savedInstanceState);

            viewHolder.header.setVisibility(View.GONE);
            viewHolder.lead.setVisibility(View.GONE);

            viewHolder.wrapperWalkDetails.setVisibility(View.GONE);
            viewHolder.wrapperIntents.setVisibility(View.GONE);

            // Both texts are static resources, so no data lookup is needed.
            viewHolder.title.setText(R.string.living_traditions_presentation_title);
            viewHolder.content.setText(R.string.living_traditions_presentation_description);

            return currentView;
        }

        @Override
        @NonNull
        public String getTrackingScreenName() {
            return "Living traditions description";
        }
    }

}
