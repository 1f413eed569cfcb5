/*
 * Indexes group items by integer id in a SparseArray and by string identifier in a HashMap, both
 * sized from the given module list. The constructor only allocates the two collections, so
 * subclasses must fill both. Lookups by id or identifier return null when nothing matches, while
 * getItems returns an empty list instead.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.taldenor.mycity.core.helpers.Android;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

abstract class AbstractTouristicGroupItemManager<T extends AbstractJsonStruct.AbstractModule.AbstractModuleList,
		U extends AbstractJsonStruct.AbstractObject.AbstractTouristicGroupObject,
		TGI extends AbstractTouristicGroupItem,
		TOI extends AbstractTouristicObjectItem
		> extends AbstractGroupItemManager{
	HashMap<String, TGI> mTouristicObjectGroupsMap;
	SparseArray<TGI> mTouristicObjectGroupsList;

	AbstractTouristicGroupItemManager(@NonNull Context ctx, @NonNull T objects) {

		// Init PoiGroupItems collections
		mTouristicObjectGroupsMap = new HashMap<>(objects.getList()
				.size());
		mTouristicObjectGroupsList = new SparseArray<>(objects.getList().size());

	}

	public List<TGI> get(){
		return Android.asList(mTouristicObjectGroupsList);
	}

	public TGI get(final int id) {
		return mTouristicObjectGroupsList.get(id);
	}

	public TGI get(final String identifier) {
		return mTouristicObjectGroupsMap.get(identifier);
	}

	/**
	 * Unknown identifiers are skipped, so the result can be shorter than values. For example,
	 * ["a", "zz"] with only "a" known returns one group.
	 */
	public Collection<TGI> get(List<String> values) {
		ArrayList<TGI> ret = new ArrayList<>();
		for(String identifier : values){
			if(mTouristicObjectGroupsMap.containsKey(identifier)) ret.add(mTouristicObjectGroupsMap.get(identifier));
		}
		return ret;
	}

	public boolean contains(String identifier, TOI touristicObjectItem) {
		// An unknown identifier gives false; otherwise the group's own membership test decides.
		if(mTouristicObjectGroupsMap.containsKey(identifier)) return mTouristicObjectGroupsMap.get(identifier).contains(touristicObjectItem);
		return false;
	}


	public List<TOI> getItems(String identifier) {
		return getItems(this.get(identifier));
	}

	public List<TOI> getItems(int id) {
		return getItems(this.get(id));
	}

	/**
	 * A missing group yields a new empty LinkedList. Otherwise this is the group's own list, not a
	 * copy, so changes made by callers reach the group.
	 */
	private List<TOI> getItems(TGI tgi) {
		return (tgi == null)?new LinkedList<TOI>():tgi.getTouristicObjectItems();
	}
}
