/*
 * Shows the POIs of one category. The category id comes from the DATA_ID extra, and the value -10
 * selects the favorites category made by PoiCategoriesActivity. getHeaderListView builds the list
 * and its adapter. getEmptyView supplies a single reused TextView, which is also set as the list's
 * empty view.
 */
package com.taldenor.mycity.gruyere.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.gruyere.R;
import com.taldenor.mycity.gruyere.ui.adapter.PoisAdapter;
import com.taldenor.mycity.gruyere.ui.helper.ListPlaceholderFragment;

import java.util.NoSuchElementException;

public class PoisListActivity extends AbstractGruyereActivity implements ListPlaceholderFragment.ListPlaceholderFragmentProvider,
        ListPlaceholderFragment.ListPlaceholderFragmentProviderEmptyView {

	/**
	 * Built on first use in getEmptyView and reused after that.
	 */
	private TextView mTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setNavigationUpTitle(R.string.pois_navigation_up);

		// Only on a fresh start; after recreation the restored fragment is already in the
		// container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ListPlaceholderFragment()).commit();
		}
	}

	@Override
	public HeaderListView getHeaderListView() {
		// A missing extra yields -1, which fits neither accepted case and ends in the
		// IllegalStateException below.
		int id = getIntent().getIntExtra(MyCityConsts.EBundleKey.DATA_ID.key(), -1);
		PoiCategoryItem category = null;

		HeaderListView headerListView = new HeaderListView(this);

		/*
		 * Set adapter; -10 is the volatile favorites category.
		 */
		if (-1 < id) {
			try {
				// Any id of 0 or more is looked up as a real category.
				category = PoiItemManager.getInstance().getCategory(id);
				PoisAdapter adapter = new PoisAdapter(this, category);
				headerListView.setAdapter(adapter);
			} catch (NoSuchElementException e) {
				// An unknown id is logged and the list is returned without an adapter.
				MyCityLog.e(TAG, e);
			}
		} else if (-10 == id) {
			// The favorites category is made on each call, so its contents reflect
			// PoiItemManager's favorites at that time.
			PoisAdapter adapter = new PoisAdapter(this, PoiCategoriesActivity.getFavoriteCategory(this));
			headerListView.setAdapter(adapter);
		} else {
			// Reached for -1 (no extra) and for any other negative id except -10.
			throw new IllegalStateException("Can not start " + this.getClass().getSimpleName()
					+ " with no bundled Category id.");
		}

		/*
		 * Empty view (in case of empty data).
		 */
		headerListView.getListView().setEmptyView(mTextView);

		return headerListView;
	}

	@Override
	public View getEmptyView() {
		// Created once, so every caller gets the same view.
		if (mTextView == null) {
			mTextView = new TextView(this);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			// setPadding takes pixels, so this padding does not scale with screen density, unlike
			// the 18 sp text size.
			mTextView.setPadding(20, 20, 20, 20);
			mTextView.setText(R.string.listpois_nothing);
		}
		return mTextView;
	}

	@Override
	@NonNull
	public String getTrackingScreenName() {
		return "List POI";
	}
}
