/*
 * Builds and holds the app's visits from a JSON visit list, and tracks which visit is running. The
 * constructor first rebuilds the category tree, then creates one VisitItem per entry and files it
 * by id, by category identifier, and as treasure hunt or not. The get methods copy these sets into
 * freshly sorted lists. start and stop log the running visit through StatsManager and notify
 * listeners. checkCloseness flags the steps near a location and writes a stats row when the user
 * leaves a step.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.util.SparseArray;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.taldenor.mycity.core.helpers.comparators.VisitItemComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitItemManager
		extends AbstractTouristicObjectItemManager<VisitItem, VisitCategoryItem, VisitItemComparators>
{
	private static final String TAG = "VisitItemManager";
	
	public interface VisitItemManagerListener
	{
		void onStartedVisit(VisitItem item);

		void onStoppedVisit();
	}
	
	/**
	 * Replaced on every setInstance call and read by getInstance, which throws until it has been
	 * set.
	 */
	private static VisitItemManager smInstance;
	
	private final Set<VisitItem> mVisits;
	private final Set<VisitItem> mVisitsTreasureHunts;
	private final Set<VisitItem> mVisitsNonTreasureHunts;
	private final HashMap<String, Set<VisitItem>> mVisitsCategories;
	/**
	 * Keyed by category id and filled by extractCategories; syncWithVisits reads it to attach each
	 * visit's category, so it must be filled first.
	 */
	private final SparseArray<VisitCategoryItem> mVisitsCategoriesId;
	/**
	 * Overwritten by each sorted get call, and the list returned to the caller is this same
	 * object.
	 */
	private List<VisitItem> mVisitsSorted;
	private final CategoryHandler mCategoryHandler;
	private final Set<VisitItemManagerListener> mListeners;
	/**
	 * first is the running visit and second is the row id returned by logStartVisit; null means no
	 * visit is running.
	 */
	private Pair<VisitItem, Long> mVisitCurrent;

    /**
     * Constructor
     */
    private VisitItemManager(@NonNull final Context context, @NonNull final AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visitsList)
    {
		mVisits = new TreeSet<>();
		mVisitsTreasureHunts = new TreeSet<>();
		mVisitsNonTreasureHunts = new TreeSet<>();
		mVisitCurrent = null;
		mVisitsCategories = new HashMap<>();
		mVisitsCategoriesId = new SparseArray<>();
		mCategoryHandler = CategoryHandler.getInstance(context);
		VisitFavoritesHandler.getInstance(context); // init instance for favorites database
		mListeners = new HashSet<>();
		// A null or empty list leaves every collection empty, but favorites are still synced
		// below.
		if (visitsList.getList() != null && !visitsList.getList().isEmpty())
		{
			/* Extract categories and subcategories */
			extractCategories(visitsList, context);
			/* Extract and sync visits */
			syncWithVisits(visitsList);
		}
		
		/* Sync favorites */
		syncFavorites(context);
    }
    
	static VisitItemManager setInstance(
			@NonNull final Context context,
			@NonNull final AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visitsList)
	{
		// A new manager is built each time, so listeners and the running visit held by the
		// previous instance are dropped.
		smInstance = new VisitItemManager(context, visitsList);
		return smInstance;
	}
    
    /**
     * @return the singleton instance of the visit manager
     */
    public static VisitItemManager getInstance()
    {
    	if (smInstance==null)
    		throw new IllegalStateException("Manager is not initialized");
        return smInstance;
    }
    
	public Set<VisitItem> get() {
		return new TreeSet<>(mVisits);
	}
    
	/**
	 * Only non-treasure-hunt visits are returned. Because a TreeSet is used, visits the comparator
	 * ranks as equal collapse into one entry.
	 */
	public List<VisitItem> get(final Comparator<VisitItem> comparator)
    {
    	/* Fallback in case we don't want to specify a comparator */
    	final Comparator<VisitItem> usedComparator = (comparator == null) ? VisitItemComparators.natural() : comparator;
    	
    	/* Empty set to provide incremental sorted set */
    	final Set<VisitItem> allVisits = new TreeSet<>(usedComparator);
    	
    	/* Populate & sort with given field */
    	allVisits.addAll(mVisitsNonTreasureHunts);
    	
    	mVisitsSorted = new ArrayList<>(allVisits);
        return mVisitsSorted;
    }
	
	public List<VisitItem> get(final AbstractCategoryItem.IDENTIFIER identifier, final Comparator<VisitItem> comparator)
	{
		final Comparator<VisitItem> usedComparator = (comparator == null) ? VisitItemComparators.natural() : comparator;
		final Set<VisitItem> allVisits = new TreeSet<>(usedComparator);
		
		// An unknown identifier or an empty category returns a new empty list and leaves
		// mVisitsSorted unchanged.
		if (mVisitsCategories.get(identifier.getIdentifier()) != null && mVisitsCategories.get(identifier.getIdentifier()).size() > 0)
		{
			allVisits.addAll(mVisitsCategories.get(identifier.getIdentifier()));
			mVisitsSorted = new ArrayList<>(allVisits);
			return mVisitsSorted;
		}
		return new ArrayList<>();
	}

	public List<VisitItem> getWithSteps(final AbstractCategoryItem.IDENTIFIER identifier, final Comparator<VisitItem> comparator)
	{
		final Comparator<VisitItem> usedComparator = (comparator == null) ? VisitItemComparators.natural() : comparator;
		final Set<VisitItem> allVisits = new TreeSet<>(usedComparator);

		if (mVisitsCategories.get(identifier.getIdentifier()) != null && mVisitsCategories.get(identifier.getIdentifier()).size() > 0)
		{
			for (VisitItem visitItem : mVisitsCategories.get(identifier.getIdentifier()))
			{
				// Visits without any step are skipped.
				if (visitItem.getSteps().size() > 0)
				{
					allVisits.add(visitItem);
				}
			}
			mVisitsSorted = new ArrayList<>(allVisits);
			return mVisitsSorted;
		}
		return new ArrayList<>();
	}

	public Set<PoiItem> checkCloseness(
			final Context context,
			final VisitItem visit,
			final Location location,
			final Comparator<PoiItem> comparator)
	{
		// With a null comparator the TreeSet falls back to PoiItem's natural ordering.
		final Set<PoiItem> frozenPoiItems = new TreeSet<>(comparator);
		for (PoiItem poiItem : visit.getSteps())
		{
			if (poiItem.contains(location))
			{
				frozenPoiItems.add(poiItem);
				poiItem.setNearUser(true);
			}
			else
			{
				// A stats row is written only when setNearUser(false) returns true, which the code
				// treats as the user leaving the step; steps already marked not near write
				// nothing.
				if (poiItem.setNearUser(false))
				{
					//user leaves the step poiItem
					JSONObject poiObject = null;
					try
					{
						// The record merges the step's stats JSON, the user id, the entry and exit
						// times formatted as "yyyy-MM-dd HH:mm:ss", the weather code on entry, and
						// the category data.
						poiObject = new JSONObject(poiItem.toJsonStats());
						Helpers.merge(poiObject, Helpers.GSON.toJson(new SerializationFormatters.JsonIdVisitor(Helpers.getUserId(context))));
						final JSONObject visitObject = new JSONObject();
						visitObject.put("start_time", poiItem.getUserEntry().toString("yyyy-MM-dd HH:mm:ss"));
						visitObject.put("stop_time", poiItem.getLastVisit().toString("yyyy-MM-dd HH:mm:ss"));
						visitObject.put("weather", poiItem.getWeatherCodeOnEnter());

						Helpers.merge(poiObject, visitObject.toString());
						Helpers.merge(poiObject, mCategoryHandler.getAllForJson());
						// While a visit runs, its log id tags the row so the step is tied to that
						// visit; otherwise the row is inserted untagged.
						if (mVisitCurrent != null)
						{
							StatsManager.getInstance().getVisitedPoiHandler(context).insert(
									poiItem.getRawObject().getId(),
									poiObject.toString(),
									mVisitCurrent.second);
						}
						else
						{
							StatsManager.getInstance().getVisitedPoiHandler(context).insert(
									poiItem.getRawObject().getId(),
									poiObject.toString()
							);
						}
					}
					catch (JSONException e)
					{
						// A JSON failure skips the insert for this step only, and the loop
						// continues with the next step.
						e.printStackTrace();
					}
				}
			}
		}
		return frozenPoiItems;
	}

	public VisitItem getSelectedVisit()
	{
		return (mVisitCurrent != null) ? mVisitCurrent.first : null;
	}

	public VisitItem getVisitSelected()
	{
		return (mVisitCurrent != null) ? mVisitCurrent.first : null;
	}

	public boolean isVisitRunning()
	{
		return (mVisitCurrent != null);
	}

	public List<VisitItem> getTreasureHunts(final Comparator<VisitItem> comparator)
	{
		final Comparator<VisitItem> usedComparator = (comparator == null) ? VisitItemComparators.natural() : comparator;
		final Set<VisitItem> allVisits = new TreeSet<>(usedComparator);
		allVisits.addAll(mVisitsTreasureHunts);
		return new ArrayList<>(allVisits);
	}

	/**
	 * A running visit is stopped first, so its stop is logged and onStoppedVisit fires before the
	 * new visit starts. A null location is logged as a null position.
	 */
	public void start(final Context context, final VisitItem visit, final Location startLocation)
	{
		/* If we already have a running visit, stop it before starting the new one */
		if (mVisitCurrent != null)
			stop(context, startLocation);

		/* Provided position */
		final LatLng position = (startLocation != null) ? new LatLng(startLocation.getLatitude(), startLocation.getLongitude()) : null;

		/* Prepare the current visit */
		/* Log visit */
		/* Check if started from position or not */
		final long id = StatsManager.getInstance().getFollowedVisitsHandler(context).logStartVisit(visit, position);
		// This must be set before broadcasting, because broadcastOnStartedVisit reads
		// mVisitCurrent.first.
		mVisitCurrent = new Pair<>(visit, id);

		/* Send event */
		broadcastOnStartedVisit();
	}

	public void stop(final Context context, final Location stopLocation)
	{
		final LatLng stopPosition = (stopLocation != null) ? new LatLng(stopLocation.getLatitude(), stopLocation.getLongitude()) : null;
		// All logged visits are stopped, not only the current one. This runs, and onStoppedVisit
		// fires, even when no visit was running.
		StatsManager.getInstance().getFollowedVisitsHandler(context).stopAllVisits(stopPosition);
		mVisitCurrent = null;
		broadcastOnStoppedVisit();
	}
	
	private void broadcastOnStartedVisit()
	{
		for (VisitItemManagerListener listener : mListeners)
			listener.onStartedVisit(mVisitCurrent.first);
	}
	
	private void broadcastOnStoppedVisit()
	{
		for (VisitItemManagerListener listener : mListeners)
			listener.onStoppedVisit();
	}
	
	/**
	 * Extract and save all categories for visits.
	 */
	private void extractCategories(final AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visitsList, final Context context)
	{
		// For each visit of the list...
		for (AbstractJsonStruct.AbstractObject.Visit aVisit : visitsList.getList())
		{
			// Category and subcategories
			AbstractJsonStruct.AbstractObject.Category recursiveCategory = aVisit.getCategory();
			// Keep track of subcategory
			VisitCategoryItem recursiveSubcategory = null;

			// While we didn't go up the tree to the top. When we reach the top, current category is null
			while (recursiveCategory != null)
			{
				// Category not seen yet
				VisitCategoryItem currentCategory;
				// Walks from the visit's category up through its parents. For example, with
				// category C under P under root R, the first visit creates C, P and R, adds C to P
				// and P to R, and adds a null subcategory to C. A later visit in C2 under P
				// creates C2, finds P already stored, adds C2 to P and stops climbing, since P's
				// ancestors are already linked.
				if (mVisitsCategoriesId.get(recursiveCategory.getId()) == null)
				{
					// Category created & save
					currentCategory = new VisitCategoryItem(context, recursiveCategory);
					mVisitsCategoriesId.put(recursiveCategory.getId(), currentCategory);
					// Go to the next level
					recursiveCategory = recursiveCategory.getParent();
				}
				// Category already seen.
				else
				{
					// Just retrieved it
					currentCategory = mVisitsCategoriesId.get(recursiveCategory.getId());
					// Finished categories extraction, we already know all the others
					recursiveCategory = null;
				}

				// Add current category to its subcategory
				currentCategory.addSubcategory(recursiveSubcategory);
				// Current category will be subcategory to next level
				recursiveSubcategory = currentCategory;
			}
		}
	}

	/**
	 * Extract and sync visits... Quite self-explanatory
	 */
	private void syncWithVisits(final AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visitsList)
	{
		// Only the main set is cleared. The category, id and treasure-hunt collections are added
		// to without clearing.
		mVisits.clear();
		for (AbstractJsonStruct.AbstractObject.Visit aVisit : visitsList.getList())
		{
			// The category comes from mVisitsCategoriesId, which extractCategories has already
			// filled for every visit's category id.
			final VisitItem item = new VisitItem(
					aVisit,
					mVisitsCategoriesId.get(aVisit.getCategory().getId()));
			// Add in list
			mVisits.add(item);
			// For quick access by ID
			mObjectItemsMap.put(aVisit.getId(), item);
			// Sort by category
			final String identifier = item.getCategoryIdentifier();
			// A bucket is created the first time an identifier is seen, so each visit lands in
			// exactly one category bucket.
			if (!mVisitsCategories.containsKey(identifier))
				mVisitsCategories.put(identifier, new HashSet<VisitItem>());
			mVisitsCategories.get(identifier).add(item);


			// Sort by treasure hunts and others
			if (item.getRawObject().isTreasureHunt())
			{
				mVisitsTreasureHunts.add(item);
			}
			else
			{
				mVisitsNonTreasureHunts.add(item);
			}
		}
	}
	
	/**
	 * Supplies the visit favorites handler that the constructor initialised with a context.
	 */
	@Override
	AbstractFavoritesHandler getFavoritesHandler()
	{
		return VisitFavoritesHandler.getInstance();
	}

	/**
	 * The favorite entry is removed first, then the visit's downloaded file.
	 */
	@Override
	public void removeFromFavorites(final Context context, final VisitItem itemToRemove)
	{
		super.removeFromFavorites(context, itemToRemove);
		/* Delete associated file */
		final File vdtFile = Helpers.getFilePath(DataManager.getOtherChannelDir(context, Configuration.EModule.VISITS), itemToRemove);
		// Step files are deleted only if the visit file was actually removed. Steps that are
		// themselves favorites keep their files.
		if (vdtFile.delete())
		{
			/* Current visit deleted: check POIs in it */
			for (PoiItem step : itemToRemove.getSteps())
			{
				/* Do not delete steps that are in favorites */
				if (step.isFavorite())
					continue;

				/* Step is not linked in favorites: delete associated file */
				final File file = Helpers.getFilePath(
						DataManager.getOtherChannelDir(context, Configuration.EModule.POIS),
						step);

				// The result is ignored, so a step file that cannot be deleted is neither logged
				// nor retried.
				file.delete();
			}
		}
		else
		{
			// On failure the steps' files are left untouched.
			MyCityLog.e(TAG, "Unable to remove file '" + vdtFile.getPath() + "'");
		}
	}
}
