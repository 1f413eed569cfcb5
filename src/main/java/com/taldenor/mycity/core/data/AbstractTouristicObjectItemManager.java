/*
 * Extends the categorized item manager with an in-memory set of favorite items, stored through a
 * favorites database handler that the subclass supplies, and with a query for items open within a
 * time range. Adding a favorite marks the item, logs a counter for PoiItem instances and inserts a
 * row, but only when the item was not already in the set. Removing unsets the flag, deletes the
 * row and removes the item from the set, even if the item was not a favorite. syncFavorites reads
 * the stored ids and calls addToFavorites for each id present in the item map.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;

import com.taldenor.mycity.core.helpers.comparators.AbstractTouristicObjectItemsComparators;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;

public abstract class AbstractTouristicObjectItemManager<T extends AbstractTouristicObjectItem,
		U extends AbstractCategoryItem,
		V extends AbstractTouristicObjectItemsComparators>
		extends AbstractCategorizedObjectItemManager<T, U, V> {

	private final Set<T> mFavorites;

	protected AbstractTouristicObjectItemManager() {
		mFavorites = new HashSet<>();
	}

	// TODO: modify so they take a generic Long Enum & IsSchedule in parameter
	public Set<T> get(DateTime start, DateTime end) {
		// A TreeSet without a comparator uses natural ordering, so items must implement Comparable
		// or add throws ClassCastException. Items that compare as equal are kept only once.
		Set<T> ret = new TreeSet<>();
		for (int i = 0; i < mObjectItemsMap.size(); i++) {
			// The keys do not have to be contiguous.
			T tmp = mObjectItemsMap.get(mObjectItemsMap.keyAt(i));
			if (tmp.isOpenIn(start, end)) ret.add(tmp);
		}
		return ret;
	}


	public void addToFavorites(Context ctx, T poiItem){
		// HashSet.add returns false for an item already present, so adding it again skips the
		// flag, the counter and the insert.
		if(mFavorites.add(poiItem)) {
			poiItem.setFavorite();

			// Increment stats favorite counter
			if (poiItem instanceof PoiItem) {
				StatsManager.getInstance().getCountersHandler(ctx)
						.logAddFavorite((PoiItem) poiItem);
			}
			getFavoritesHandler().insert(poiItem);
		}
	}
	public void addToFavorites(Context ctx, Collection<T> items){
		for(T tmp : items)addToFavorites(ctx, tmp);
	}
	public void removeFromFavorites(Context ctx, T item){
		item.unsetFavorite();
		getFavoritesHandler().delete(item);
		mFavorites.remove(item);
	}
	public void removeFromFavorites(Context ctx, Collection<T> items){
		for(T tmp : items)removeFromFavorites(ctx, tmp);
	}
	public void clearFavorites(){
		// Drops the stored favorites through the handler, then empties the in-memory set.
		getFavoritesHandler().drop();
		mFavorites.clear();
	}

	abstract AbstractFavoritesHandler getFavoritesHandler();

	public Set<T> getFavorites(){
		// Returns the live set, not a copy.
		return mFavorites;
	}

	void syncFavorites(Context ctx) {
		AbstractFavoritesHandler dbHandler = getFavoritesHandler();
		List<Integer> ids = dbHandler.getIdsOfFavorites();
		for(int id : ids){
			// Stored ids with no loaded item are skipped.
			if(mObjectItemsMap.get(id) != null) {
				addToFavorites(ctx, mObjectItemsMap.get(id));
			}
		}
	}

	boolean toogleFavorite(Context ctx, final T assetItem) {
		if(assetItem.isFavorite()) {
			removeFromFavorites(ctx, assetItem);
		} else {
			addToFavorites(ctx, assetItem);
		}
		// Returns the new state: true after adding, false after removing.
		return assetItem.isFavorite();
	}

	// Builds a TreeSet ordered by cmp, or by fail_safe when cmp is null
	protected static <T> TreeSet<T> initTree(Comparator<T> cmp, Comparator<T> fail_safe) {
		Comparator<T> cmpTemp = fail_safe;
		if (cmp != null) cmpTemp = cmp;

		return new TreeSet<>(cmpTemp);

	}

}
