/*
 * Wraps a parsed group object and holds its identifier and the list of object items it refers to.
 * The constructor resolves each object id through the manager that the subclass returns from
 * getObjectItemManager. It keeps only the ids that manager knows, in the raw object's order.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractTouristicGroupItem<U extends AbstractJsonStruct.AbstractObject.AbstractTouristicGroupObject<?>, V extends AbstractTouristicObjectItem> {


	protected String mIdentifier;

	protected List<V> mTouristicObjectItems;

	protected U mRawObject;

	AbstractTouristicGroupItem(final U jAbstractObject) {
		// Save freshly parsed JSON object
		mRawObject = jAbstractObject;

		mIdentifier = mRawObject.getIdentifier();

		mTouristicObjectItems = new ArrayList<>(mRawObject.getObjectIds()
				.size());

		// Populate PoiItems list with data from Objects list via Object Manager
		AbstractTouristicObjectItemManager objectsManager = getObjectItemManager();

		// getObjectItemManager runs inside this constructor, before the subclass's fields are set,
		// so implementations must not depend on them. Unknown ids are dropped without notice: ids
		// [3, 7] with only 3 known give a one-element list.
		for (Integer CID : mRawObject.getObjectIds()) {
			V tempPoiItem = (V) objectsManager.get(CID);
			if (tempPoiItem != null) mTouristicObjectItems.add(tempPoiItem);
		}
	}

	@Override
	public String toString() {
		return mIdentifier;
	}


	// Accessors

	public int getId() {
		return mRawObject.getId();
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public U getRawObject() {
		return mRawObject;
	}

	public List<V> getTouristicObjectItems() {
		return mTouristicObjectItems;
	}

	/**
	 * The title is chosen for the locale taken from the given context.
	 */
	public String getTitle(Context context) {
		return mRawObject.getTitle(Helpers.getLocale(context));
	}

	public boolean contains(V item) {
		// Membership uses the items' equals method.
		return mTouristicObjectItems.contains(item);
	}

	protected abstract AbstractTouristicObjectItemManager getObjectItemManager();
}
