/*
 * Shows the media items of one category in a grid, where a video opens in an external viewer and
 * any other item opens the full-screen gallery. The activity reads a (data type, id) pair from its
 * launching intent's extras, rejects anything not typed MEDIA_CATEGORY, and passes the id to
 * PlaceholderFragment.newInstance, which stores it again as a pair in the fragment arguments. The
 * fragment reads that pair back when it builds its view, loads the category's elements from
 * MediaItemManager into a MediasAdapter, and handles clicks itself.
 */
package com.taldenor.mycity.gruyere.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.adapters.MediasAdapter;
import com.taldenor.mycity.core.data.MediaCategoryItem;
import com.taldenor.mycity.core.data.MediaItem;
import com.taldenor.mycity.core.data.MediaItemManager;
import com.taldenor.mycity.core.helpers.EMimeType;
import com.taldenor.mycity.core.helpers.Extras;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.ui.FullScreenGallery;
import com.taldenor.mycity.gruyere.R;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * MediasGridActivity is an activity containing a Fullscreen gallery when the grid is clicked.
 */

public class MediasGridActivity extends AbstractGruyereActivity {
    /**
     * Main Activity containing a PlaceholderFragment.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // On qualifie l'activité par son titre.
        setNavigationUpTitle(R.string.media_navigation_up);

        // Extras.getDataId decodes the pair written by Extras.setDataId; an intent for any other
        // kind of data fails here with IllegalArgumentException instead of showing the wrong list.
        Pair<MyCityConsts.EDataType, Integer> mediaCategoryId =
                Extras.getDataId(getIntent().getExtras());

        if(mediaCategoryId.first != MyCityConsts.EDataType.MEDIA_CATEGORY) {
            throw new IllegalArgumentException("Wrong data type");
        }

        addFragment(PlaceholderFragment.newInstance(mediaCategoryId.second));
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "List medias";
    }

    /**
     * PlaceholderFragment are {@link android.support.v4.app.Fragment} presenting grid of items.
     */
    public static class PlaceholderFragment extends Fragment implements AdapterView.OnItemClickListener {

        /**
         * Log tag used when the category lookup fails.
         */
        private static final String TAG = "MediasGridActivity$PlaceholderFragment";

        /**
         * Filled from the arguments in onCreateView; holds the data type and the category id.
         */
        private Pair<MyCityConsts.EDataType, Integer> mMediaCategoryId;

        /**
         * The id goes into the arguments bundle rather than a constructor, so it is still there
         * when the system recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int mediaCategoryId) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.setArguments(Extras.setDataId(MyCityConsts.EDataType.MEDIA_CATEGORY, mediaCategoryId));
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_media, container, false);
            FragmentActivity context = getActivity();

            if (getArguments() != null) {
                mMediaCategoryId = Extras.getDataId(getArguments());
            }

            // Repeats the activity's check because the fragment reads its own arguments and does
            // not rely on the activity having validated them.
            if (mMediaCategoryId.first != MyCityConsts.EDataType.MEDIA_CATEGORY) {
                throw new IllegalArgumentException("Wrong data type");
            }

            GridView grid = (GridView) rootView.findViewById(R.id.media_grid);

            try {
                // A NoSuchElementException from the lookups in this block is logged below, and the
                // view is returned with the grid left without an adapter or click listener, so it
                // shows nothing.
                MediaCategoryItem category = MediaItemManager.getInstance().getCategory(mMediaCategoryId.second);
                // The category's elements are copied into a new list before they are handed to the
                // adapter.
                List<MediaItem> items = new ArrayList<MediaItem>(category.getElements(null, false));
                grid.setAdapter(new MediasAdapter(context, items));

                // Registered only after the adapter is set, so clicks are handled only when the
                // category loaded.
                grid.setOnItemClickListener(this);

            } catch (NoSuchElementException exception) {
                MyCityLog.e(TAG, exception);
            }

            return rootView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Resolved through the grid's adapter; anything that is not a MediaItem is ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) item;
                EMimeType mediaType = mediaItem.getRawObject().getMime().getType();
                // Videos go to whatever app handles ACTION_VIEW for the source URI. Every other
                // MIME type opens FullScreenGallery at the clicked position.
                if (mediaType == EMimeType.VIDEO) {
                    Uri videoURI = Uri.parse(mediaItem.getRawObject().getSource());
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, videoURI);
                        // setDataAndType sets the URI and its MIME content type together, so the
                        // system looks for an app registered for that type.
                        i.setDataAndType(videoURI, ((MediaItem) item).getRawObject().getMime().contentType);
                        this.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // If no app accepts that content type, the intent is retried with the URI
                        // alone and no type.
                        startActivity(
                                new Intent(Intent.ACTION_VIEW, videoURI)
                        );
                    }
                }
                else {
                    Intent intent = new Intent(PlaceholderFragment.this.getActivity(), FullScreenGallery.class);
                    // The id is read again from the arguments rather than from mMediaCategoryId,
                    // and the grid position becomes the gallery's starting index: tapping the
                    // third cell sends current_num 2.
                    intent.putExtra("category_id", Extras.getDataId(getArguments()).second);
                    intent.putExtra("current_num", position);
                    startActivity(intent);
                }
            }

        }
    }
}
