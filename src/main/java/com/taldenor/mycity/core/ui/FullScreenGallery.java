/*
 * Shows a swipeable full-screen pager of media for one POI, one visit or one media category. Which
 * one is chosen by the intent extra present, checked in that order. onCreate fills mMedias once,
 * the adapter then makes an ImageFragment per position from each raw media object, and a circle
 * indicator follows the page. Images are downloaded by URL, while mp4 and m4a entries show a video
 * drawable and open their source in an outside viewer on tap. A missing extra or an id that does
 * not resolve finishes the activity before the pager is set up.
 */
package com.taldenor.mycity.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.MediaCategoryItem;
import com.taldenor.mycity.core.data.MediaItem;
import com.taldenor.mycity.core.data.MediaItemManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class FullScreenGallery extends FragmentActivity {
    /**
     * Intent extra keys; each id is an int, and BUNDLE_CURRENT holds the zero-based page to open
     * on.
     */
    public static final String BUNDLE_MEDIA_CATEGORY = "category_id";
    public static final String BUNDLE_POI = "poi_id";
    public static final String BUNDLE_VISIT = "visit_id";
    public static final String BUNDLE_CURRENT = "current_num";
    /**
     * Filled only in onCreate, before the adapter is set, and read by position by Adapter, so its
     * order is the page order.
     */
    private final LinkedList<MediaItem> mMedias = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycity_full_gallery);

        final ViewPager mViewPager = (ViewPager) findViewById(R.id.mycity_full_gallery_viewpager);

        if (getIntent().hasExtra(BUNDLE_POI)) {
            // -1 is the default when the extra holds no int, and a null lookup result ends the
            // activity.
            final PoiItem mPoi = PoiItemManager.getInstance().get(getIntent().getIntExtra(BUNDLE_POI, -1));

            if (mPoi == null) {
                finish();
                return;
            }

            // The POI title becomes the window title; the visit and category branches leave the
            // title as it is.
            setTitle(mPoi.getTitle(this));

            for (AbstractJsonStruct.AbstractObject.Media m : mPoi.getRawObject().getMedias()) {
                mMedias.add(new MediaItem(m, null));
            }
        } else if (getIntent().hasExtra(BUNDLE_VISIT)) {
            final VisitItem mVisit = VisitItemManager.getInstance().get(getIntent().getIntExtra(BUNDLE_VISIT, -1));
            if (mVisit == null) {
                finish();
                return;
            }
            // A visit shows its own medias, the ones of the route's image pager.
            for (AbstractJsonStruct.AbstractObject.Media m : mVisit.getMedias()) {
                mMedias.add(new MediaItem(m, null));
            }
        } else if (getIntent().hasExtra(BUNDLE_MEDIA_CATEGORY)) {
            try {
                // getCategory reports failure by throwing NoSuchElementException rather than
                // returning null, which the catch below turns into finishing the activity.
                final MediaCategoryItem mMediaCategory = MediaItemManager.getInstance().getCategory(getIntent().getIntExtra(BUNDLE_MEDIA_CATEGORY, -1));

                mMedias.addAll(mMediaCategory.getElements(null, false));
            } catch (NoSuchElementException e) {
                finish();
                return;
            }
        } else {
            // None of the three extras is present, so there is nothing to show.
            finish();
            return;
        }

        final Adapter mAdapter = new Adapter();
        // The adapter is set before the starting page and the indicator, since both act on the
        // pager's pages.
        mViewPager.setAdapter(mAdapter);

        if (getIntent().hasExtra(BUNDLE_CURRENT)) {
            // Example: current_num 2 with five medias opens on the third page.
            mViewPager.setCurrentItem(getIntent().getIntExtra(BUNDLE_CURRENT, 0));
        }

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.mycity_full_gallery_indicator);
        indicator.setViewPager(mViewPager);
    }

    /**
     * One pager page: a media's image, or a video placeholder, plus its localized title as
     * caption.
     */
    public static class ImageFragment extends Fragment {
        private final static String BUNDLE_MEDIA = "media";
        private AbstractJsonStruct.AbstractObject.Media mMedia;
        private Activity mCurrentActivity;
        private RelativeLayout mView;

        /**
         * The media goes into the arguments bundle as a Serializable, so the framework can rebuild
         * the fragment with it after recreation; onCreateView reads it back from there.
         */
        public static ImageFragment newInstance(AbstractJsonStruct.AbstractObject.Media mMedia) {
            final ImageFragment fragment = new ImageFragment();
            final Bundle args = new Bundle();
            args.putSerializable(BUNDLE_MEDIA, mMedia);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Kept for the locale lookup when the caption is set in onCreateView.
            this.mCurrentActivity = activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mMedia = (AbstractJsonStruct.AbstractObject.Media) getArguments().getSerializable(BUNDLE_MEDIA);

            mView = (RelativeLayout) inflater.inflate(R.layout.mycity_image_fragment, container, false);

            final TextView desc = (TextView) mView.findViewById(R.id.mycity_image_fragment_textview);

            // Without an attached activity the caption keeps its layout text. With one, a null
            // title for the locale from Helpers hides the caption entirely.
            if (mCurrentActivity != null) {
                final String title = (mMedia.getTitle(Helpers.getLocale(mCurrentActivity)));
                if (title != null) {
                    desc.setText(title);
                } else {
                    desc.setVisibility(View.GONE);
                }
            }

            // Only mp4 and m4a are treated as video; every other mime type is loaded as an image
            // from its source URL.
            switch (mMedia.getMime()) {
                case mp4:
                case m4a:
                    loadImageFromRessource(R.drawable.video);
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mMedia.getSource()));
                            mIntent.setDataAndType(Uri.parse(mMedia.getSource()), "video/*");
                            startActivity(mIntent);
                        }
                    });
                    break;

                default:
                    loadImageFromURL(mMedia.getSource());
                    break;
            }


            return mView;
        }

        /**
         * Fills an ImageDownloader request with this page's image view, its error view, the source
         * URL and the 1080 size.
         */
        private void loadImageFromURL(String mUrl) {
            ImageView mImageView = (ImageView) mView.findViewById(R.id.mycity_image_fragment_imageview);

            final ImageDownloader.Params mImageParams = new ImageDownloader.Params();
            mImageParams.mImageView = mImageView;
            mImageParams.mErrorLoading = mView.findViewById(R.id.mycity_full_gallery_error);
            mImageParams.mUrl = mUrl;
            mImageParams.mSize = ImageDownloader.SIZE.SIZE_1080;

            try {
                // Building a URL only checks the string's syntax. A malformed source skips the
                // download and leaves the image view as the layout set it.
                new URL(mImageParams.mUrl);
                ImageDownloader.download(mImageParams);
            } catch (MalformedURLException urle) {
            }
        }

        private void loadImageFromRessource(int img) {
            // A bundled drawable needs no download, so the error view is hidden up front.
            mView.findViewById(R.id.mycity_full_gallery_error).setVisibility(View.GONE);
            ((ImageView) mView.findViewById(R.id.mycity_image_fragment_imageview)).setImageResource(img);
        }
    }

    /**
     * Pages come straight from mMedias. FragmentPagerAdapter keeps created fragments in the
     * fragment manager, so getItem runs only for positions that have no fragment yet.
     */
    private class Adapter extends FragmentPagerAdapter {
        public Adapter() {
            super(FullScreenGallery.this.getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets the raw media object rather than the MediaItem wrapper, because
            // that is what it stores in its arguments.
            return ImageFragment.newInstance(mMedias.get(position).getRawObject());
        }

        @Override
        public int getCount() {
            return mMedias.size();
        }
    }
}
