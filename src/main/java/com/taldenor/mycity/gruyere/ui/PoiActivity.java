/*
 * Shows the detail screen of one point of interest, picked by the DATA_ID int extra of the
 * starting intent. The activity looks the POI up in PoiItemManager and stores it in the static
 * mPoi. It then chooses the living-traditions theme when the POI is in that category, sets up
 * sharing and adds a PlaceholderFragment. The fragment reads the same static mPoi to fill an image
 * pager, title, lead, contact rows, description, a favorite toggle and footer action rows. In
 * onResume the fragment calls back into the hosting PoiActivity to enable locating the POI.
 */
package com.taldenor.mycity.gruyere.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.adapters.ImageViewPagerAdapter;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.QuizzItem;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.gruyere.Config;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.helper.ActionRow;
import com.taldenor.mycity.gruyere.ui.helper.FixedLineTextView;
import com.taldenor.mycity.gruyere.ui.helper.HasLivingTradition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiActivity extends AbstractGruyereActivity {

    /**
     * Key used both as an intent extra and as a fragment argument; when it is true and the POI has
     * at least one quiz, the footer gets a game row, and when it is absent the value is taken as
     * false.
     */
    public static final String BUNDLE_SHOW_GAME = "show_game";

    private static final String TAG = "PoiActivity";

    /**
     * Static and shared with PlaceholderFragment. It is set each time this activity is created or
     * resumed, so it holds the POI of the screen shown.
     */
    private static PoiItem mPoi;

    /*
     * Constants
     */
    private static final double RATIO_VIEWPAGER = 1.509;

    /**
     * Order matters here: mPoi must be set before anything reads it, and the theme must be chosen
     * before super.onCreate builds the views, since layout_actionbar is already looked up a few
     * lines later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * Get current POI.
         */
        if (!getIntent().hasExtra(MyCityConsts.EBundleKey.DATA_ID.key())) {
            // Without the id there is no POI to show, so the screen refuses to start instead of
            // failing later on a null lookup.
            throw new IllegalStateException(
                    "Can not start " + this.getClass().getSimpleName() + " with no bundled POI id.");
        }
        // The extra is known to exist at this point, so the -1 default is only reached if it was
        // not stored as an int.
        int mPoiId = getIntent().getIntExtra(MyCityConsts.EBundleKey.DATA_ID.key(), -1);
        mPoi = PoiItemManager.getInstance().get(mPoiId);

        // setTheme only affects views inflated after it, which is why this check runs before
        // super.onCreate.
        boolean forLivingTraditions = false;
        if (Config.ECategories.LIVING_TRADITIONS.getIdentifier().equals(mPoi.getCategoryIdentifier())) {
            setTheme(R.style.LivingTraditionsTheme);
            forLivingTraditions = true;
        }
        super.onCreate(savedInstanceState);

        /*
         * Setup navigation & share.
         */
        setNavigationUpTitle(R.string.poi_navigation_up);
        // Plain-text share whose body is the POI title in this activity's language; enableShare
        // gets the living-traditions flag so the share control can match the theme.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mPoi.getTitle(this));
        enableShare(sendIntent, forLivingTraditions);

        Bundle b = new Bundle();
        b.putSerializable("map_type", MyCityConsts.EDataType.POI);
        b.putInt("map_id", mPoi.getRawObject().getId());

        // The theme alone does not recolor the action bar layout, so its background is set by hand
        // for living-traditions POIs.
        if (Config.ECategories.LIVING_TRADITIONS.getIdentifier().equals(mPoi.getCategoryIdentifier())) {
            LinearLayout mainActionbarLayout = (LinearLayout) findViewById(R.id.layout_actionbar);
            mainActionbarLayout.setBackgroundColor(getResources().getColor(R.color.livtra_tone5));
        }

        // getExtras is only called after hasExtra, so it is not null here.
        boolean showGame = false;
        if (getIntent().hasExtra(BUNDLE_SHOW_GAME)) {
            showGame = getIntent().getExtras().getBoolean(BUNDLE_SHOW_GAME);
        }
        // showGame travels into the fragment's arguments, which onCreateView reads to decide on
        // the game row.
        addFragment(PlaceholderFragment.newInstance(showGame));
    }

    @Override
    protected void onResume() {
        // Another POI's screen opened meanwhile has replaced mPoi: this screen's POI again, before
        // the screen and its fragment read it.
        mPoi = PoiItemManager.getInstance().get(getIntent().getIntExtra(MyCityConsts.EBundleKey.DATA_ID.key(), -1));
        super.onResume();
    }

    /**
     * Reads the static mPoi, so the name reflects the POI restored in onResume.
     */
    @Override
    @NonNull
    public String getTrackingScreenName() {
        return "Details POI " + mPoi.getId();
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends AbstractItemDetailsFragment implements HasLivingTradition {

        /**
         * The framework recreates fragments through this public no-argument constructor, so all
         * per-instance input must come from the arguments set in newInstance.
         */
        public PlaceholderFragment() {
        }

        /**
         * Storing showGame in the arguments instead of a field lets it survive when the fragment
         * is destroyed and recreated.
         */
        public static PlaceholderFragment newInstance(boolean showGame) {
            Bundle args = new Bundle();
            args.putBoolean(BUNDLE_SHOW_GAME, showGame);
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Builds on the layout from AbstractItemDetailsFragment and fills it from the static mPoi;
         * every view holder field used here comes from that superclass.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            /*
             * Inflate view.
             */
            View rootView = super.onCreateView(inflater, container, savedInstanceState);

            /*
             * Hide tabs.
             */
            viewHolder.wrapperWalkDetails.setVisibility(View.GONE);

            /*
             * LT filter.
             */
            boolean isLivingTradition = Config.ECategories.LIVING_TRADITIONS.getIdentifier()
                    .equals(mPoi.getCategoryIdentifier());
            // Theme applied below to the footer ActionRows through a ContextThemeWrapper, so both
            // rows share the POI's look.
            int actionTheme;
            if (isLivingTradition) {
                actionTheme = R.style.ActionRow_LivingTraditionsTheme;
            } else {
                actionTheme = R.style.GreenTheme;
            }
            if (isLivingTradition) {
                // Living-traditions POIs get the favorite button, its icon filter and the title
                // recolored; other POIs keep the layout defaults.
                viewHolder.favoriteAction.setBackgroundColor(getResources().getColor(R.color.livtra_tone4));
                applyActionIconLivingTraditionFilter(viewHolder.favoriteAction);
                viewHolder.title.setTextColor(getResources().getColor(R.color.livtra_tone4));
            }

            /*
             * Update UI with current POI data.
             */
            final AbstractJsonStruct.AbstractObject.Poi poi = mPoi.getRawObject();

            // The pager height follows the screen width, so images keep the same shape on every
            // device.
            Point size = new Point();
            WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            w.getDefaultDisplay().getSize(size);

            // Height is width divided by 1.509, cast down to an int; on a 1080 px wide screen that
            // is 1080 / 1.509 = 715.7, so 715 px.
            viewHolder.viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (size.x / RATIO_VIEWPAGER)));
            // Asking the parent not to intercept keeps a scrolling container from stealing
            // horizontal swipes; returning false still lets the pager handle the touch itself.
            viewHolder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
            viewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // The same request is repeated while pages scroll, since the parent may clear
                    // it between touch sequences.
                    if (viewHolder.viewPager.getParent() != null) {
                        viewHolder.viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            // One pager page per media source; with no media the pager is hidden and keeps no
            // adapter.
            List<String> imageUrls = new ArrayList<String>();
            for (AbstractJsonStruct.AbstractObject.Media media : poi.getMedias()) {
                imageUrls.add(media.getSource());
            }
            if (imageUrls.size() > 0) {
                // The bundle tells the image adapter which item type and id the images belong to.
                Bundle b = new Bundle();
                b.putSerializable(MyCityConsts.EBundleKey.DATA_TYPE.key(), MyCityConsts.EDataType.POI);
                b.putInt(MyCityConsts.EBundleKey.DATA_ID.key(), mPoi.getId());
                viewHolder.viewPager
                        .setAdapter(new ImageViewPagerAdapter(getChildFragmentManager(), imageUrls, b));
                // Keeps up to three pages on each side of the current one alive, so swiping back
                // does not reload them.
                viewHolder.viewPager.setOffscreenPageLimit(3);
                viewHolder.viewPager.setVisibility(View.VISIBLE);
            } else {
                viewHolder.viewPager.setVisibility(View.GONE);
            }

            viewHolder.title.setText(poi.getTitle(Helpers.getLocale(getActivity())));
            ((TextView) rootView.findViewById(R.id.poi_lead))
                    .setText(poi.getLead(Helpers.getLocale(getActivity())));

            LinearLayout phoneActionLayout = (LinearLayout) rootView.findViewById(R.id.poi_phone_action);
            // Each contact row (phone, email, website) works the same way: a null value hides the
            // row, otherwise its text is shown and a tap opens a chooser.
            if (poi.getPhone() != null) {
                phoneActionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent;
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call; if no app can handle it, the exception is logged and
                            // nothing else happens.
                            callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + poi.getPhone()));
                            startActivity(
                                    Intent.createChooser(callIntent, Helpers.getRString(getActivity(), R.string.poi_phone_intent)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            MyCityLog.e(TAG, e);
                        }
                    }
                });
                viewHolder.phoneText.setText(poi.getPhone());
            } else {
                phoneActionLayout.setVisibility(View.GONE);
            }

            LinearLayout emailActionLayout = (LinearLayout) rootView.findViewById(R.id.poi_email_action);
            if (poi.getEmail() != null) {
                emailActionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent emailIntent;
                        try {
                            // Uri.fromParts encodes the address as the scheme-specific part, so
                            // characters in it do not break the mailto URI.
                            emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", poi.getEmail(), null));
                            startActivity(Intent.createChooser(emailIntent, Helpers.getRString(getActivity(), R.string.poi_email_intent)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            MyCityLog.e(TAG, e);
                        }
                    }
                });
                viewHolder.emailText.setText(poi.getEmail());
            } else {
                emailActionLayout.setVisibility(View.GONE);
            }

            LinearLayout websiteActionLayout = (LinearLayout) rootView.findViewById(R.id.poi_website_action);
            if (poi.getWebsite() != null) {
                websiteActionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent;
                        try {
                            // The website string is parsed as it is, so it needs its own scheme to
                            // open in a browser.
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(poi.getWebsite()));
                            startActivity(Intent.createChooser(browserIntent,
                                    Helpers.getRString(getActivity(), R.string.poi_website_intent)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            MyCityLog.e(TAG, e);
                        }
                    }
                });
                viewHolder.websiteText.setText(poi.getWebsite());
            } else {
                websiteActionLayout.setVisibility(View.GONE);
            }

            viewHolder.content
                    .setText(mPoi.getRawObject().getDescription(Locale.getDefault()));
            // Only the "on" state is set here; a non-favorite keeps the layout's default icon.
            if (mPoi.isFavorite()) {
                viewHolder.favoriteIcon.setImageResource(Config.EIcon.FAVORITES_ON.getIconResourceId());
            }

            viewHolder.favoriteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter is cleared first so the "on" icon shows unfiltered; for
                    // living-traditions POIs it is put back only when switching to "off".
                    viewHolder.favoriteIcon.setColorFilter(null);
                    if (mPoi.isFavorite()) {
                        PoiItemManager.getInstance().removeFromFavorites(getActivity(), mPoi);
                        viewHolder.favoriteIcon.setImageResource(Config.EIcon.FAVORITES_OFF.getIconResourceId());
                        if (isLivingTradition) {
                            applyActionIconLivingTraditionFilter(viewHolder.favoriteAction);
                        }
                    } else {
                        PoiItemManager.getInstance().addToFavorites(getActivity(), mPoi);
                        viewHolder.favoriteIcon.setImageResource(Config.EIcon.FAVORITES_ON.getIconResourceId());
                    }
                }
            });
            // If the indicator rejects the pager, for example when the pager has no adapter
            // because there are no images, the exception is dropped so the rest of the screen is
            // still built.
            try {
                viewHolder.sliderIndicator.setViewPager(viewHolder.viewPager);
            } catch (IllegalStateException e) {
            }

            // Default height of one footer row, halved below when a second row shares the footer.
            int actionHeight = ActionRow.DEFAULT_LAYOUT_HEIGHT;

            /*
             * Add action to see same category elements.
             */
            ContextThemeWrapper actionThemedContext = new ContextThemeWrapper(getActivity(), actionTheme);
            // The same-category row shows no icon, only its label.
            ActionRow actionSamePoiCategory = new ActionRow(actionThemedContext);
            actionSamePoiCategory.viewHolder.icon.setVisibility(View.GONE);
            actionSamePoiCategory.viewHolder.label.setText(R.string.itemdetails_action_same_category);
            // A tap opens PoisListActivity on the POI's own category.
            actionSamePoiCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PoisListActivity.class);
                    // The category's id is passed as DATA_ID, and PoisListActivity accepts only ids
                    // of 0 or more, or -10.
                    intent.putExtra(MyCityConsts.EBundleKey.DATA_ID.key(), mPoi.getCategory().getId());
                    startActivity(intent);
                }
            });
            viewHolder.stickyFooter.addView(actionSamePoiCategory);
            /*
             * Add action to play game if one is available.
             */
            if (getArguments().getBoolean(BUNDLE_SHOW_GAME) && !mPoi.getQuizz().isEmpty()) {
                ContextThemeWrapper gameActionThemedContext = new ContextThemeWrapper(getActivity(),
                        actionTheme);
                ActionRow gameAction = new ActionRow(gameActionThemedContext);
                // With two rows each gets half of the default height, so both together fill the
                // height of one default row.
                actionSamePoiCategory.setHeight(actionHeight / 2);
                gameAction.setHeight(actionHeight / 2);
                // Only the first quiz returned by the collection's iterator is offered, even when
                // the POI has several.
                final QuizzItem quiz = mPoi.getQuizz().iterator().next();
                ImageView actionIcon = gameAction.viewHolder.icon;
                FixedLineTextView actionLabel = gameAction.viewHolder.label;

                // Picture and question quizzes start QuizzItemActivity only after checkIfInZone
                // passes; a treasure hunt starts HuntActivity with no location check; a type
                // matching none of the cases leaves the row with no icon, label or action.
                switch (quiz.getType()) {
                case PICTURE:
                    actionIcon.setImageResource(Config.EIcon.CAMERA.getIconResourceId());
                    actionLabel.setText(R.string.game_photo);
                    gameAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkIfInZone()) {
                                Intent intent = new Intent(getActivity(), QuizzItemActivity.class);
                                intent.putExtra("id_quizz", quiz.getRaw().getId());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case QUESTION:
                    actionIcon.setImageResource(Config.EIcon.THUMB_UP.getIconResourceId());
                    actionLabel.setText(R.string.game_questionnaire);
                    gameAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkIfInZone()) {
                                Intent intent = new Intent(getActivity(), QuizzItemActivity.class);
                                intent.putExtra("id_quizz", quiz.getRaw().getId());
                                startActivity(intent);
                            }
                        }
                    });
                    break;
                case TREASURE:
                    actionIcon.setImageResource(Config.EIcon.TREASURE_MAP.getIconResourceId());
                    actionLabel.setText(R.string.game_chasse);
                    gameAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), HuntActivity.class);
                            intent.putExtra("id", quiz.getRaw().getId());
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Added after the same-category row, so it appears below it in the footer.
                viewHolder.stickyFooter.addView(gameAction);
            }
            return rootView;
        }

        /**
         * The cast means this fragment must be hosted by PoiActivity; it hands the current POI and
         * its theme flag to enableLocate each time the screen resumes.
         */
        @Override
        public void onResume() {
            super.onResume();
            boolean isLivingTradition = Config.ECategories.LIVING_TRADITIONS.getIdentifier()
                    .equals(mPoi.getCategoryIdentifier());
            ((PoiActivity) getActivity()).enableLocate(mPoi, isLivingTradition);
        }

        /**
         * Avoid code duplication.
         */
        protected boolean checkIfInZone() {
            // When the user is not near the POI, a dialog with only a dismiss button explains why;
            // it does not block, so the method returns false at once and the caller simply does
            // not open the game.
            boolean inZone = mPoi.isNearUser();
            if (!inZone) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.mapgame_attention);
                alertDialogBuilder.setMessage(R.string.mapgame_notinzone);
                alertDialogBuilder.setPositiveButton(R.string.mapgame_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            return inZone;
        }

        /**
         * Same mPoi id as the activity's tracking name, with a prefix that sets the fragment
         * apart.
         */
        @Override
        @NonNull
        public String getTrackingScreenName() {
            return "Fragment for Details POI " + mPoi.getId();
        }
    }
}
