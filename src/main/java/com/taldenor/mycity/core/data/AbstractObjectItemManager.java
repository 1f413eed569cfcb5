/*
 * Holds items in a SparseArray keyed by integer id and looks them up one at a time or as a batch.
 */
package com.taldenor.mycity.core.data;

import android.util.SparseArray;

import com.taldenor.mycity.core.helpers.MyCityLog;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractObjectItemManager<T extends AbstractItem> {


	final String TAG = this.getClass().getSimpleName();

	final SparseArray<T> mObjectItemsMap;

	protected AbstractObjectItemManager(){
		mObjectItemsMap = new SparseArray<>();
		mObjectItemsMap.clear();
	}

	public T get(final int id){
		// A missing id only logs a debug message, and the lookup then returns null.
		if(mObjectItemsMap.indexOfKey(id) < 0) MyCityLog.d(TAG, "Item not found: "+id);
		return mObjectItemsMap.get(id);
	}

	/**
	 * The result follows the order of the input collection. Because get(int) returns null for an
	 * unknown id instead of throwing, unknown ids put null entries into the list.
	 */
	public List<T> get(Collection<Integer> values) {
		List<T> ret = new LinkedList<>();
		for(int id : values){
			try{ ret.add(get(id));} catch (IndexOutOfBoundsException e){}
		}
		return ret;
	}
}
