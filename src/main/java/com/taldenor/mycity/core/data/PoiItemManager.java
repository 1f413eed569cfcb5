/*
 * Builds and holds, as a process-wide singleton, the in-memory model of points of interest from a
 * downloaded Pois list. It first turns the raw categories into PoiCategoryItem objects persisted
 * through CategoryHandler, then wraps each usable Poi in a PoiItem and sorts it into events,
 * non-events per category, active and sponsored sets. Queries then filter these collections by
 * location, time window or schedule enum. The manager is also the listener of each category item
 * it creates, so rating and check changes are written back through CategoryHandler and then passed
 * on to subscribed PoiItemManagerListener instances.
 */
package com.taldenor.mycity.core.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Category;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Poi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.DateTime;

public final class PoiItemManager extends AbstractTouristicObjectItemManager<PoiItem, PoiCategoryItem, PoiItemComparators> implements PoiCategoryItem.PoiCategoryItemListener {
	private final static String TAG = "PoiItemManager";
	
	/**
	 * Fifteen minutes in milliseconds (15 × 60 × 1000 = 900000); getActive rebuilds its set once
	 * the current time is past mPoisActiveLastUpdate by more than this.
	 */
	private static final long UPDATE_THERSHOLD = 15 * 60 * 1000;
	
	private final CategoryHandler mCategoryHandler;
	
    private final List<PoiItem> mPoiItems = new LinkedList<PoiItem>();
	/**
	 * Non-event POIs grouped by their category; filled by syncWithPois and handed out as is by
	 * get(Iterable).
	 */
	private final HashMap<PoiCategoryItem, Set<PoiItem>> mNonEvents = new HashMap<PoiCategoryItem, Set<PoiItem>>();
	/**
	 * POIs whose category type is TYPE_EVENT; every getEvents variant reads from this set.
	 */
	private final Set<PoiItem> mEvents = new HashSet<PoiItem>();


	private static PoiItemManager smInstance;
	
	private final DateTime mPoisActiveLastUpdate;
	/**
	 * Ordered by PoiItemComparators.natural(), so two POIs that comparator ranks equal are kept
	 * once.
	 */
	private final Set<PoiItem> mPoisActive = new TreeSet<PoiItem>(PoiItemComparators.natural());

	private final Set<PoiItem> mPoisSponsored = new HashSet<PoiItem>();
	/**
	 * Last result of contains(), passed to listeners as this one shared set rather than a copy for
	 * each.
	 */
	private final Set<PoiItem> mPoisInRange = new HashSet<PoiItem>();

	/**
	 * Rejects a null or empty POI list with IllegalStateException before building anything. The
	 * steps run in a fixed order: categories must be loaded into mChildCategoryIds before
	 * syncWithPois looks each POI's category up there, and leaf counts are written only after
	 * every POI has been added to its category.
	 */
	@SuppressLint("UseSparseArrays")
	private PoiItemManager(@NonNull Context context, @NonNull Pois pois) {
		super();
		this.mCategoryHandler = CategoryHandler.getInstance(context);
		this.mPoisActiveLastUpdate = new DateTime(0);
		PoiFavoritesHandler.getInstance(context);

		this.mListeners = new HashSet<PoiItemManagerListener>();
		

		if(pois.getList() == null || pois.getList().isEmpty()) {
			final String msg = pois.getList() == null 
							   ? "pois.getPoisList() == null"
							   : "pois.getPoisList().isEmpty() == true";
			throw new IllegalStateException(msg);
		}
		buildCategories(context, pois);
		syncWithPois(pois);
		updateLeavesCount();
		syncFavorites(context);
	}
	
	/**
	 * Replaces any previous instance with a fresh one built from pois; it is package-private, so
	 * only code in this package can load the data, and getInstance throws IllegalStateException
	 * until this has run once.
	 */
	static PoiItemManager setInstance(@NonNull Context context, @NonNull Pois pois) {
		smInstance = new PoiItemManager(context, pois);
		return smInstance;
	}

	public static PoiItemManager getInstance() {
		if(smInstance == null) {
			throw new IllegalStateException("Manager is not initialized");
		}
		return smInstance;
	}

	public static boolean isInit() {
		return smInstance != null;
	}


// ###########################################
// Static tools
// ###########################################
	/**
	 * Order POIs by categories
	 * @param pois Set of POIs
	 * @param comparator Comparator to use, if null use default comparator
	 * by closeness
	 * @return a hashmap with Categories for key and set of POIs for value
	 */
	public static HashMap<PoiCategoryItem, TreeSet<PoiItem>> getCategories(Set<PoiItem> pois, Comparator<PoiItem> comparator) {
		if(comparator == null) {
			comparator = PoiItemComparators.closeness();
		}
		final HashMap<PoiCategoryItem, TreeSet<PoiItem>> categories 
			= new HashMap<PoiCategoryItem, TreeSet<PoiItem>>();
			
		// A category gets its TreeSet the first time one of its POIs is met, so categories with no
		// POI in the input never appear as keys; POIs the comparator ranks equal collapse into one
		// entry.
		for(final PoiItem poi : pois) {
			if(!categories.containsKey(poi.getCategory())) {
				categories.put(poi.getCategory(), new TreeSet<PoiItem>(comparator));
			}
			categories.get(poi.getCategory()).add(poi);
		}
		return categories;
	}
// ###########################################
// Functional
// ###########################################
	/**
	 * Get POIs that a position 'location' is inside
	 * @param location Current location
	 * @param comparator Comparator to order POIs
	 * @return a Set of PoiItem using comparator as ordering
	 */
	public Set<PoiItem> contains(Location location, Comparator<PoiItem> comparator) {
		// Scans every loaded POI; each call also replaces mPoisInRange and notifies all listeners,
		// even when the result is empty or unchanged.
		final Set<PoiItem> ret = new TreeSet<PoiItem>(comparator);
		for(final PoiItem poi : mPoiItems) {
			if(poi.contains(location)) {
				ret.add(poi);
			}
		}
		broadcastInRangePois(ret);
		return ret;
	}

	/**
	 * Walks each POI's category up its parent chain, creating one PoiCategoryItem per category id
	 * and linking each as a subcategory of its parent. The walk stops at the first id already
	 * seen, since its ancestors were linked then. Example: a POI in C (parent B, parent A) creates
	 * C, B and A; a later POI in D under B creates D, finds B, adds D to it and stops. On the
	 * first step child is null, so addSubcategory receives null.
	 */
	@SuppressLint("UseSparseArrays")
    @NonNull
	private Set<PoiCategoryItem> extractCategories(Pois pois, Context context){
		final HashMap<Integer, PoiCategoryItem> cats = new HashMap<Integer, PoiCategoryItem>();
		for(final Poi poi : pois.getList()) {
			Category category = poi.getCategory();
			PoiCategoryItem child = null;
			while(category != null) {
				final PoiCategoryItem current;
				if(!cats.containsKey(category.getId())) {
					current = new PoiCategoryItem(category, this, context);
					cats.put(category.getId(), current);
					category = category.getParent();
				} else {
					current = cats.get(category.getId());
					category = null;
				}
				current.addSubcategory(child);
				child = current;
			}
		}
		
		return new HashSet<PoiCategoryItem>(cats.values());
	}	

	/**
	 * @warning This method is not implemented, it returns all non-event POIs
	 */
	public HashMap<PoiCategoryItem, Set<PoiItem>> get(Iterable<PoiCategoryItem> categories) {
		for (final PoiCategoryItem category : categories) {
		}
		return this.mNonEvents;
	}

	public Set<PoiItem> getActivePois() {
		return getActive();
	}

	/**
	 * Rebuilds mPoisActive from the POIs whose isDoable() is true when now is past
	 * mPoisActiveLastUpdate plus UPDATE_THERSHOLD, otherwise leaves it untouched. The returned set
	 * is the manager's own, not a copy.
	 */
	public Set<PoiItem> getActive() {
		if(DateTime.now().isAfter(this.mPoisActiveLastUpdate.plus(UPDATE_THERSHOLD))) {
			this.mPoisActive.clear();
			for( final PoiItem poi : this.mPoiItems) {
				if(poi.isDoable()){
					this.mPoisActive.add(poi);
				}
			}
		}
		return this.mPoisActive;
	}

	public Collection<PoiCategoryItem> getRootCategories() {
		return this.mRootCategoryIds.values();
	}
	/**
	 * Keeps only root categories whose isChecked() is true, ordered by PoiCategoryItem's natural
	 * ordering.
	 */
	public Set<PoiCategoryItem> getRootCategoriesChecked() {
		Set<PoiCategoryItem> ret = new TreeSet<PoiCategoryItem>();
		for (final PoiCategoryItem category : this.mRootCategoryIds.values()) {
			if(category.isChecked()) {
				ret.add(category);
			}
		}
		return ret;
	}

	/**
	 * Scans only non-root categories, so checked roots are left out here.
	 */
	public Set<PoiCategoryItem> getCategoriesChecked() {
		Set<PoiCategoryItem> ret = new TreeSet<PoiCategoryItem>();
		for (final PoiCategoryItem category : this.mChildCategoryIds.values()) {
			if(category.isChecked()) {
				ret.add(category);
			}
		}
		return ret;
	}

	/**
	 * Copy in the HashSet's iteration order, so no particular order is promised.
	 */
	public List<PoiItem> getEvents() {
		return new ArrayList<PoiItem>(this.mEvents);
	}

	/**
	 * Events the comparator ranks equal are collapsed by the TreeSet before copying.
	 */
	public List<PoiItem> getEvents(Comparator<PoiItem> comparator) {
		Set<PoiItem> ordered = new TreeSet<PoiItem>(comparator);
		ordered.addAll(this.mEvents);
		return new ArrayList<PoiItem>(ordered);
	}

	/**
	 * Keeps events with both timestamps set that end after the start of today and, when from is
	 * given, start before it; a null from drops the start bound. An event that ended earlier today
	 * still passes, because now is the day's start, not the current instant.
	 */
	public List<PoiItem> getEvents(final Long from) {
		final long now = new DateTime().withTimeAtStartOfDay().getMillis();
		List<PoiItem> ret = new LinkedList<PoiItem>();
		for (final PoiItem poi : this.mEvents) {
			if(poi.getStartTimestamp() != null &&
			   poi.getEndTimestamp() != null &&
			   (from == null || 
			   poi.getStartTimestamp() < from) &&
			   poi.getEndTimestamp() > now
			   ) {

				ret.add(poi);
			}
		}
		return ret;
	}

	/**
	 * Buckets active events under each schedule constant whose window the POI is open in, trying
	 * constants in enum declaration order; without firstMatch a POI lands in every matching
	 * constant. Constants with no event get no key, and keys are ordered by scheduleComparator.
	 */
	public <T extends Enum<T> & IsSchedule & Comparator<IsSchedule>> TreeMap<T, Set<PoiItem>> getEvents(
		Class<T> clazz, 
		Comparator<IsSchedule> scheduleComparator, 
		Comparator<PoiItem> eventComparator,
		boolean firstMatch) {

		TreeMap<T, Set<PoiItem>> ret = new TreeMap<T, Set<PoiItem>>(scheduleComparator);
		for (final PoiItem poi : this.mEvents) {
			if(!poi.isActive()) {
				continue;
			}
			// with firstMatch, a POI is only put in the first schedule it is open in
			boolean found = false;
			for (final T schedule : clazz.getEnumConstants()) {
				if(firstMatch && found) {
					break;
				}
				if(poi.isOpenIn(schedule)) {
					Set<PoiItem> items = ret.get(schedule); 
					if(items == null) {
						items = new TreeSet<PoiItem>(eventComparator);
						ret.put(schedule, items);
					}
					items.add(poi);
					found = true;
				}
			}
		}
		return ret;
	}


	/**
	 * Same bucketing as getEvents but from raw dates: each schedule's start and end offsets are
	 * added to the start of today, and an event matches when that window starts before the event
	 * ends and ends after it starts. Unlike getEvents, inactive events are not skipped.
	 */
	public <T extends Enum<T> & IsSchedule & Comparator<IsSchedule>> TreeMap<T, Set<PoiItem>> getEventsLegacy(
		Class<T> clazz, 
		Comparator<IsSchedule> scheduleComparator, 
		Comparator<PoiItem> eventComparator,
		boolean firstMatch) {
		TreeMap<T, Set<PoiItem>> ret = new TreeMap<T, Set<PoiItem>>(scheduleComparator);
		DateTime monday = new DateTime().withTimeAtStartOfDay();
		for (final PoiItem poi : this.mEvents) {
			final Poi poiRaw = poi.getRawObject();
			boolean found = false;
			for (final T schedule : clazz.getEnumConstants()) {
				if(firstMatch && found) {
					break;
				}
				// An event with neither date set is placed in no bucket at all.
				if(poiRaw.getDateEnd() == null && poiRaw.getDateStart() == null){
					break;
				}
				if(monday.plus(schedule.getStart()).isBefore(poiRaw.getDateEnd())
				&& monday.plus(schedule.getEnd()).isAfter(poiRaw.getDateStart())) {
					Set<PoiItem> items = ret.get(schedule); 
					if(items == null) {
						items = new TreeSet<PoiItem>(eventComparator);
						ret.put(schedule, items);
					}
					items.add(poi);
					found = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Reloads the category split from CategoryHandler: roots go to mRootCategoryIds, all others to
	 * mChildCategoryIds, both keyed by id. Both maps are cleared first, so a null or empty result
	 * leaves them empty.
	 */
	private void loadCategories() {
		final Set<PoiCategoryItem> categories = this.mCategoryHandler.getAll(this);
		this.mChildCategoryIds.clear();
		this.mRootCategoryIds.clear();
		if( categories==null || categories.isEmpty()) {
			return;
		}
		for(final PoiCategoryItem category : categories) {
			if(category.isRoot()) {
				this.mRootCategoryIds.put(category.getId(), category);
			} else {
				this.mChildCategoryIds.put(category.getId(), category);
			}
		}
	}
	
	/**
	 * Persists the categories extracted from this POI list, then reads them back through
	 * loadCategories to fill the id maps.
	 */
	private void buildCategories(Context context, Pois pois) {
        this.mCategoryHandler.refresh(extractCategories(pois, context));
		loadCategories();
	}
	
	/**
	 * Each CategoryHandler write is bracketed by openW() and close(), as in every writing method
	 * of this class.
	 */
	public void resetCategoriesRatings() {
		this.mCategoryHandler.openW();
		this.mCategoryHandler.resetUserRatings();
		this.mCategoryHandler.close();
	}

	/**
	 * Skips POIs with no marker (logged as an error), POIs whose end date has passed, and
	 * non-event POIs whose start date is still ahead; events that have not begun are kept. Each
	 * kept POI is indexed by id, appended to mPoiItems, added to its category and to either
	 * mEvents or its category's set in mNonEvents, plus mPoisActive when doable and mPoisSponsored
	 * when sponsored.
	 */
	private void syncWithPois(Pois pois) {
		for(final Poi poi: pois.getList()){
			if(poi.getMarkers() == null || poi.getMarkers().isEmpty()) {
				MyCityLog.e(TAG+"#syncWithPois", "Poi "+poi.getId()+" does not have any marker");
				continue;
			}
			final DateTime end = poi.getDateEnd();
			if(end != null && end.isBeforeNow()){
				Log.d(TAG+"#syncWithPois", "Poi "+poi.toString()+" is outdated");
				continue;
			}
			if(poi.getCategory().getType() != AbstractCategoryItem.TYPE_EVENT) {
				final DateTime begin = poi.getDateStart();
				if(begin != null && begin.isAfterNow()){
					Log.d(TAG+"#syncWithPois", "Poi "+poi.toString()+" has not begun");
					continue;
				}
			}
			// The category is looked up among non-root categories only, which is why
			// loadCategories must have run first.
			final PoiItem poiItem = new PoiItem(poi, this.mChildCategoryIds.get(poi.getCategory().getId()));
			this.mObjectItemsMap.put(poi.getId(), poiItem);
			this.mPoiItems.add(poiItem);
			final PoiCategoryItem category = poiItem.getCategory();
			category.addElement(poiItem);
			if(category.getType() == AbstractCategoryItem.TYPE_EVENT) {
				this.mEvents.add(poiItem);
			} else {
				if(!this.mNonEvents.containsKey(category)) {
					this.mNonEvents.put(category, new TreeSet<PoiItem>());
				}
				this.mNonEvents.get(category).add(poiItem);
			}
			if(poiItem.isDoable()) {
				this.mPoisActive.add(poiItem);
			}
			if(poiItem.getRawObject().isSponsored()) {
				mPoisSponsored.add(poiItem);
			}

		}
	}

	/**
	 * Calls updateLeavesCount for each non-root category inside one openW/close session, after
	 * syncWithPois has given every category its POIs.
	 */
	private void updateLeavesCount() {
		final Iterator<PoiCategoryItem> it = this.mChildCategoryIds.values().iterator();
		this.mCategoryHandler.openW();
		while(it.hasNext()) {
			final PoiCategoryItem leaf = it.next();
			this.mCategoryHandler.updateLeavesCount(leaf);
		}
		this.mCategoryHandler.close();
	}

	/**
	 * inRangePoisChanged is fired from contains(); the two category callbacks follow a persisted
	 * rating or check change.
	 */
	public interface PoiItemManagerListener {
		void inRangePoisChanged(Set<PoiItem> poisInRange);
		void onChangedRecommendedPois();
		void onChangedPois();
		void onChangedCategoryRating(PoiCategoryItem category);
		void onChangedCategoryChecked(PoiCategoryItem category);
	}

	/**
	 * A HashSet, so subscribing the same listener twice registers it once.
	 */
	private final Set<PoiItemManagerListener> mListeners;

	public void subscribe(PoiItemManagerListener listener) {
		this.mListeners.add(listener);
	}
	
	public void unsubscribe(PoiItemManagerListener listener) {
		this.mListeners.remove(listener);
	}
	
	public String getAllCategoriesForJson() {
		return this.mCategoryHandler.getAllForJson();
	}

	/**
	 * Called back by PoiCategoryItem instances that were given this manager as listener; the
	 * rating is saved before any listener is notified.
	 */
	public void onChangedCategoryRating(PoiCategoryItem cat) {
		this.mCategoryHandler.openW();
		this.mCategoryHandler.updateUserRating(cat);
		this.mCategoryHandler.close();
		broadcastOnChangedCategoryRating(cat);
	}

	public void onChangedCategoryChecked(PoiCategoryItem cat) {
		this.mCategoryHandler.openW();
		this.mCategoryHandler.setChecked(cat);
		this.mCategoryHandler.close();
		broadcastOnChangedCategoryChecked(cat);
	}

	private void broadcastOnChangedCategoryRating(PoiCategoryItem cat) {
		for (final PoiItemManagerListener listener : this.mListeners) {
			listener.onChangedCategoryRating(cat);
		}
	}

	private void broadcastOnChangedCategoryChecked(PoiCategoryItem cat) {
		for (final PoiItemManagerListener listener : this.mListeners) {
			listener.onChangedCategoryChecked(cat);
		}
	}

	/**
	 * Listeners receive mPoisInRange itself, which the next contains() call clears and refills.
	 */
	private void broadcastInRangePois(Set<PoiItem> pois) {
		this.mPoisInRange.clear();
		this.mPoisInRange.addAll(pois);
		for (final PoiItemManagerListener listener : this.mListeners) {
			listener.inRangePoisChanged(this.mPoisInRange);
		}
	}
// ###########################################
// Getters
// ###########################################
	public Set<PoiItem> get() {
	    // Fresh TreeSet copy using PoiItem's natural ordering.
	    return new TreeSet<PoiItem>(mPoiItems);
	}
	
	/**
	 * Ids follow the load order of mPoiItems.
	 */
	public List<Integer> getIds() {
		List<Integer> ids = new LinkedList<Integer>();
		for(final PoiItem item : mPoiItems) {
			ids.add(item.getId());
		}
		return ids;
	}

	/**
	 * Compares each POI's category identifier with that of id, so only POIs directly in that
	 * category match, not those of its subcategories.
	 */
	public List<PoiItem> getPois(AbstractCategoryItem.HasIdentifier id) {
		LinkedList<PoiItem> pois = new LinkedList<PoiItem>();
		for(final PoiItem item : mPoiItems) {
			if(item.getCategory().getIdentifier().equals(id.getIdentifier())) {
				pois.add(item);
			}
		}
		return pois;
	}

	@Override
	AbstractFavoritesHandler getFavoritesHandler() {
		return PoiFavoritesHandler.getInstance();
	}

	/**
	 * After the base removal, also deletes the cached JSON for this POI under the app's private
	 * data directory; a failed delete, including a missing file, is only logged.
	 */
	@Override
	public void removeFromFavorites(Context context, PoiItem current) {
		super.removeFromFavorites(context, current);
		final File cacheFile = new File(context.getDir("data", Context.MODE_PRIVATE), 
			"modules-"+Configuration.EModule.POIS.getIdentifier()+"-otherchannel"+File.separator+"id_"+current.getId()+".json");
	
		if(!cacheFile.delete()) {
			MyCityLog.e(TAG+"#removeFromFavorites", "Unable to remove file '"+cacheFile.getPath()+"'");
		}
	}

}
