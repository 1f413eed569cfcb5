/*
 * Shows the medias of one POI as a grid through MediasAdapter, with the POI's title as the window
 * title. The POI id comes in the int extra "id". A missing id, marked by the default -1, or an id
 * the manager returns null for finishes the activity before the grid is filled.
 */
package com.taldenor.mycity.core.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.adapters.MediasAdapter;
import com.taldenor.mycity.core.data.MediaItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;

public class MediasPoiViewer extends FragmentActivity implements AdapterView.OnItemClickListener {
	private PoiItem mPoi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallerie);

		final GridView listMedia = (GridView) findViewById(R.id.mycity_gallerie);

		final int id = getIntent().getIntExtra("id", -1);

        if (id != -1) {
			mPoi = PoiItemManager.getInstance().get(id);
			if (mPoi == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		// Reached only with a resolved POI, since both failure paths above return.
		setTitle(mPoi.getTitle(this));

		final ArrayList<MediaItem> mMediasArray = new ArrayList<MediaItem>();

		// Each raw media of the POI is wrapped in a MediaItem in list order, which becomes the
		// grid order.
		for (AbstractJsonStruct.AbstractObject.Media mediaObj : mPoi.getRawObject().getMedias()) {
			mMediasArray.add(new MediaItem(mediaObj, null));
		}
		listMedia.setAdapter(new MediasAdapter(this, mMediasArray));

		// The activity itself receives clicks on grid cells through onItemClick.
		listMedia.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
