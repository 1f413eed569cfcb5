/*
 * Shows the details of one visit route. The activity resolves the visit from the intent's data id,
 * enables a plain-text share and a map locate action, then adds a fragment that fills a shared
 * item-details layout. The visit is kept in a static field that the fragment reads for images,
 * title, length, duration and description, so the activity's onCreate must run before the fragment
 * builds its view. The fragment hides the layout parts that visits do not use, sizes an image
 * pager from the screen width and stops parent views from taking over its horizontal swipes.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.adapters.ImageViewPagerAdapter;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsFragment;
import com.taldenor.mycity.gruyere.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VisitActivity extends AbstractGruyereActivity {

    // The displayed visit
    private static VisitItem smVisit;

    // Ratio for image viewpager
    private static final double RATIO_VIEWPAGER = 1.509;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNavigationUpTitle(R.string.route_navigation_up);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Beautiful route!");
        enableShare(sendIntent);

        // A missing id throws at once. The -1 default below is reached only if the extra exists
        // but is not an int.
        if (!getIntent().hasExtra(MyCityConsts.EBundleKey.DATA_ID.key()))
        {
            throw new IllegalStateException("Can not start " + this.getClass().getSimpleName() + " with no bundled POI id.");
        }
        smVisit = VisitItemManager.getInstance().get(getIntent().getIntExtra(MyCityConsts.EBundleKey.DATA_ID.key(), -1));
        Bundle mapBundle = new Bundle();
        // The map bundle names the data type and the visit id, so the locate action can show this
        // visit.
        mapBundle.putSerializable("map_type", MyCityConsts.EDataType.VISIT);
        mapBundle.putInt("map_id", smVisit.getRawObject().getId());

        enableLocate(mapBundle);

        addFragment(new PlaceholderFragment());
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Wrapper for details visit " + smVisit.getRawObject().getId();
    }


    public static class PlaceholderFragment extends AbstractMyCityAnalyticsFragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_itemdetails, container, false);

            rootView.findViewById(R.id.poi_lead).setVisibility(View.GONE);
            rootView.findViewById(R.id.itemdetails_favorite_action).setVisibility(View.GONE);
            rootView.findViewById(R.id.poi_wrapper_intents).setVisibility(View.GONE);

            Activity activity = getActivity();

            // Set the ViewPager
            final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.itemdetails_image_pager);
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Pager height follows the screen width at RATIO_VIEWPAGER. On a 1080 px wide screen,
            // 1080 / 1.509 = 715.7, which the int cast truncates to 715 px.
            int height = (int) (size.x / RATIO_VIEWPAGER);
            // RelativeLayout.LayoutParams only apply correctly when the pager's parent in this
            // layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            viewPager.setLayoutParams(params);
            viewPager.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // Telling the parent not to intercept keeps a scrolling container from taking
                    // over a horizontal swipe. Returning false still lets the pager handle the
                    // event itself.
                    if (view.getParent() != null)
                    {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            }
            );
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // The request is renewed on each scroll step, so it holds for the whole swipe
                    // and not just the first touch.
                    if (viewPager.getParent() != null)
                    {
                        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });

            // Populate the adapter with images
            List<String> imagesUrl = new ArrayList<String>();
            for (AbstractJsonStruct.AbstractObject.Media media : smVisit.getMedias())
            {
                imagesUrl.add(media.getSource());
            }
            // Without images the pager is removed from the layout entirely instead of leaving an
            // empty band.
            if (imagesUrl.size() > 0)
            {
                Bundle detailsBundle = new Bundle();
                detailsBundle.putSerializable(MyCityConsts.EBundleKey.DATA_TYPE.key(), MyCityConsts.EDataType.VISIT);
                detailsBundle.putInt(MyCityConsts.EBundleKey.DATA_ID.key(), smVisit.getRawObject().getId());
                // The adapter gets the image URLs together with the visit's type and id.
                viewPager.setAdapter(new ImageViewPagerAdapter(getChildFragmentManager(), imagesUrl, detailsBundle));
                // Keeps up to three pages on each side of the current one in memory.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setVisibility(View.VISIBLE);
            }
            else
            {
                viewPager.setVisibility(View.GONE);
            }

            TextView title = ((TextView)rootView.findViewById(R.id.itemdetails_title));
            title.setText(smVisit.getTitle());

            TextView length = ((TextView)rootView.findViewById(R.id.visit_walk_length));
            length.setText(getString(R.string.route_length, smVisit.getLength()));

            TextView time = ((TextView)rootView.findViewById(R.id.visit_walk_time));
            // The duration is formatted short before being put into the localised time template.
            time.setText(String.format(getResources().getString(R.string.route_time), Helpers.periodFormatterShort(smVisit.getDuration())));

            TextView description = ((TextView)rootView.findViewById(R.id.itemdetails_content));
            description.setText(smVisit.getDescription());

            CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.itemdetails_image_indicator);
            // setViewPager throws IllegalStateException when the pager has no adapter, which
            // happens when the visit has no images.
            try
            {
                indicator.setViewPager(viewPager);
            }
            catch (IllegalStateException ise)
            {
                // Ignored, the page indicator is then left unbound
            }

            return rootView;
        }

        @NonNull
        @Override
        public String getTrackingScreenName() {
            // Reads the static visit that the hosting activity set in its onCreate.
            return "Details visit " + smVisit.getRawObject().getId();
        }
    }
}
