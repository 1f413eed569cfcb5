package com.taldenor.mycity.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.helpers.BitmapDownloader;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.ui.FullScreenGallery;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Pager adapter showing one {@link ImageFragment} per image URL.
 * <p/>
 * URLs whose image can't be downloaded are removed; if none remains, the cover of the {@link PoiItem} is used instead.
 * A click on an image opens the {@link FullScreenGallery}.
 */
public class ImageViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Contains urls of media to display
     */
    private final List<String> mUrls;

    /**
     * Bundle with all necessary objects to allow the usage of {@link com.taldenor.mycity.core.ui.FullScreenGallery}
     */
    private final Bundle mArgs;

    /**
     * Key under which each fragment receives its own URL, inside its private copy of the shared
     * arguments.
     */
    private static final String BUNDLE_KEY_URL = "url";

    /**
     * Starts one download per URL at once. The given list is kept and modified in place, so it
     * must be mutable and must not be changed elsewhere without locking on it.
     */
    public ImageViewPagerAdapter(FragmentManager fm, List<String> urls, Bundle args) {
        super(fm);
        mUrls = urls;
        mArgs = args;

        MyCityConsts.EDataType type = (MyCityConsts.EDataType) mArgs.getSerializable(MyCityConsts.EDataType.key());
        // The id defaults to 0 when it is absent. If no poi is found, poi is null and there is no
        // cover fallback.
        final int id = mArgs.getInt(MyCityConsts.EBundleKey.DATA_ID.key(), 0);

        final PoiItem poi = PoiItemManager.getInstance().get(id);

        for (final String url : mUrls) {
            // The downloaded bitmap is only used to test whether the URL works. The result is
            // discarded and each fragment downloads its image again.
            new BitmapDownloader(new BitmapDownloader.Params(url, BitmapDownloader.SIZE.SIZE_480)) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // Only a failed download (null result) changes the list. Successful ones leave
                    // it as it is.
                    if (result == null) {
                        // Creating a new Handler to execute code of the main thread
                        Handler h = new Handler(Looper.getMainLooper());
                        // Remove the URL whose image couldn't be downloaded
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                // Lock on the same list as getCount and getItem, so the pager
                                // never sees it halfway through a change.
                                synchronized (mUrls) {
                                    mUrls.remove(url);
                                    // If no URL remains, fall back to the cover
                                    if (mUrls.size() == 0 && poi != null) {
                                        mUrls.add(poi.getCover());
                                    }
                                    try {
                                        // An IllegalStateException from the refresh is swallowed,
                                        // and the list change stands.
                                        notifyDataSetChanged();
                                    } catch (IllegalStateException ignored) {
                                    }
                                }
                            }
                        });
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getCount() {
        synchronized (mUrls) {
            return mUrls.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        synchronized (mUrls) {
            Bundle args = new Bundle(mArgs);
            // The gallery opens on the tapped page.
            args.putInt(FullScreenGallery.BUNDLE_CURRENT, position);
            return ImageFragment.newInstance(mUrls.get(position), args);
        }
    }

    /**
     * The id names the page's URL as well as its position, so a page whose URL changed gets a new
     * fragment instead of the one cached for that position.
     */
    @Override
    public long getItemId(int position) {
        synchronized (mUrls) {
            return ((long) position << 32) | (String.valueOf(mUrls.get(position)).hashCode() & 0xffffffffL);
        }
    }

    /**
     * Return always {@link android.support.v4.view.PagerAdapter#POSITION_NONE} to refresh all items as we change them
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager recreate every page after a change; otherwise
        // pages for removed URLs would stay on screen.
        return POSITION_NONE;
    }

    /**
     * {@link Fragment} with only one {@link RelativeLayout} and {@link ImageView} to display in a {@link android.support.v4.view.ViewPager}
     */
    public static class ImageFragment extends Fragment {

        private Activity mActivity;

        /**
         * Return a new instance of {@link ImageFragment}
         *
         * @param url  url of the image to display
         * @param args arguments passed on to the {@link FullScreenGallery}
         * @return a new instance of {@link ImageFragment}
         */
        public static ImageFragment newInstance(String url, Bundle args) {
            ImageFragment fragment = new ImageFragment();
            // Copy the arguments so the URL put in them does not overwrite the bundle shared by
            // all fragments.
            args = new Bundle(args);
            args.putString(BUNDLE_KEY_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Kept for the click listener, which starts the gallery and logs statistics.
            mActivity = activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout rl = new RelativeLayout(getActivity());

            final ImageView iv = new ImageView(getActivity());
            RelativeLayout.LayoutParams iLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rl.addView(iv, iLayoutParams);

            final ProgressBar pb = new ProgressBar(getActivity());
            int id = getArguments().getInt(MyCityConsts.EBundleKey.RESOURCE_ID.key(), (Integer) MyCityConsts.EBundleKey.RESOURCE_ID.defaultValue());
            // The indeterminate drawable is replaced only when a resource id other than the
            // default was passed.
            if (id != (Integer) MyCityConsts.EBundleKey.RESOURCE_ID.defaultValue()) {
                pb.setIndeterminate(true);
                pb.setIndeterminateDrawable(getActivity().getResources().getDrawable(id));
            }
            RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rl.addView(pb, pbLayoutParams);

            ImageDownloader.Params imParams = new ImageDownloader.Params();
            imParams.mImageView = iv;
            imParams.mLoadingView = pb;
            // An empty default fails the URL check below, so nothing is downloaded and the
            // progress bar stays visible.
            imParams.mUrl = getArguments().getString(BUNDLE_KEY_URL, "");

            try {
                // The URL is built only to validate it. A malformed URL leaves the image empty.
                new URL(imParams.mUrl);
                ImageDownloader.download(imParams);
            } catch (MalformedURLException ignored) {
            }

            final Bundle args = getArguments();

            final MyCityConsts.EDataType type = (MyCityConsts.EDataType) getArguments().getSerializable(MyCityConsts.EBundleKey.DATA_TYPE.key());
            final int dataId = getArguments().getInt(MyCityConsts.EBundleKey.DATA_ID.key());
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, FullScreenGallery.class);
                    intent.putExtras(args);
                    // Only POI and VISIT open the gallery: POI also logs an image view and passes
                    // the id as FullScreenGallery.BUNDLE_POI, while VISIT passes it as BUNDLE_VISIT.
                    // Other types ignore the click.
                    switch (type) {
                        case POI:
                            StatsManager.getInstance().getCountersHandler(mActivity).logShowedPoi(dataId, MyCityConsts.ListenedUserActions.IMAGES);
                            intent.putExtra(FullScreenGallery.BUNDLE_POI, dataId);
                            startActivity(intent);
                            break;

                        case VISIT:
                            intent.putExtra(FullScreenGallery.BUNDLE_VISIT, dataId);
                            startActivity(intent);
                            break;
                    }
                }
            });

            return rl;
        }

    }

}
