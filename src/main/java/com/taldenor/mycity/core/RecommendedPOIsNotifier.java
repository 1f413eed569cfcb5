/*
 * Tracks which POIs the user is inside and which are recommended, and passes both to registered
 * observers. On each location fix, locationReceived runs on a background thread and compares every
 * POI's containment of the fix with its near-user flag. It then updates the shared active set,
 * runs RecommenderFilter twice, and posts the results to the main thread. There, observers get the
 * filtered lists first and the raw entered/exited sets second. The near-user flag is not set here;
 * an observer such as UserPathManager sets it in enteredPOIs. onChangedRecommendations maps
 * recommendation ids to POIs, updates their recommended flags and replaces the last-recommended
 * set.
 */
package com.taldenor.mycity.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class RecommendedPOIsNotifier implements GPSManager.GPSManagerObserver, StatsManager.RecommendationsListener {
    private static RecommendedPOIsNotifier mInstance = null;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RecommendedPOIsNotifier getInstance() {
        if (mInstance == null)
            mInstance = new RecommendedPOIsNotifier();
        return mInstance;
    }
    private RecommendedPOIsNotifier() { }

    /**
     * POIs the user is currently inside, in insertion order; locationReceived changes and copies
     * it only while holding its lock.
     */
    private final Set<PoiItem> mActivePois = new LinkedHashSet<PoiItem>();
    /**
     * POIs flagged recommended by the last non-null update, kept so their flag can be cleared when
     * a later update drops them.
     */
    private final Set<PoiItem> mLastNotifyRecommended = new LinkedHashSet<PoiItem>();
    private final List<RecommendedPOIsNotifierObserver> mObservers = new LinkedList<RecommendedPOIsNotifierObserver>();

    @Override public void locationServiceDisabled() { }
    @Override public void bearingUpdate(Location location, float bearing) { }

    @Override
    public void locationReceived(final Location location) {
        // Each fix spawns its own thread. mActivePois is changed and copied there under its lock,
        // so fixes arriving close together do not corrupt it.
        new Thread(new Runnable() {
            @Override
            public void run() {
	            final List<PoiItem> entredPois = new ArrayList<PoiItem>();
	            final List<PoiItem> exitedPois = new ArrayList<PoiItem>();

	            boolean anyChanges = false;
	            // A POI whose area contains the fix but is not yet flagged near goes to entered;
	            // one flagged near that no longer contains it goes to exited; unchanged POIs are
	            // skipped.
	            for (PoiItem poi: PoiItemManager.getInstance().get()) {
	                boolean contains = poi.contains(location);
	                if (contains && !poi.isNearUser()) {
	                    entredPois.add(poi);
	                    anyChanges = true;
	                } else if (!contains && poi.isNearUser()) {
	                    exitedPois.add(poi);
	                    anyChanges = true;
	                }
	            }
	
	            // With no transitions, nothing is filtered and no observer is called.
	            if (!anyChanges)
	                return;
		    
		    final Set<PoiItem> active;
		    // The copy is taken inside the lock, so the filters below work on a snapshot rather
		    // than on mActivePois itself.
		    synchronized (mActivePois) {
		        mActivePois.addAll(entredPois);
		        mActivePois.removeAll(exitedPois);
		        active = new LinkedHashSet<PoiItem>(mActivePois);
		    }
		
		    final Set<PoiItem> entred = new LinkedHashSet<PoiItem>(entredPois);
		    // Newly entered POIs are filtered with the visit threshold; the full active set is
		    // filtered without it.
		    final List<PoiItem> sortedEnteredPois = RecommenderFilter.filterAndSortEnteredPOIs(entred, true);
		    final List<PoiItem> sortedActivePois = RecommenderFilter.filterAndSortEnteredPOIs(active, false);
		    // Observers run on the main looper: first the filtered lists, then fresh copies of the
		    // raw entered and exited sets.
		    new Handler(Looper.getMainLooper()).post(new Runnable() {
		    	@Override
		    	public void run() {
		       		notifyObserversWithAlgorithms(sortedActivePois, sortedEnteredPois);		
		        	notifyObserversWithoutAlgorithms(new LinkedHashSet<PoiItem>(entredPois), new LinkedHashSet<PoiItem>(exitedPois));
		    	}
		    });
            }
        }).start();
    }

    @Override
    public void onChangedRecommendations(@Nullable List<AbstractJsonStruct.AbstractObject.Recommendation> recommendation) {
        // StatsManager passes null when the request fails; null is forwarded as-is, and no flags
        // or stored set are changed.
        if (recommendation != null) {
            Set<PoiItem> recommendations = new LinkedHashSet<PoiItem>();

            // Ids with no matching POI are logged and skipped.
            for (AbstractJsonStruct.AbstractObject.Recommendation r : recommendation) {
                PoiItem i = PoiItemManager.getInstance().get(r.getId());
                if (i != null) {
                    i.setIsRecommended(true);
                    recommendations.add(i);
                } else
                    Log.d("Recommendations", "POI " + r.getId() + " doesn't exist...");
            }



            synchronized (mLastNotifyRecommended) {
                // Removing the new POIs first means only dropped POIs lose their flag. For
                // example, with previous {A,B} and new {B,C}, only A is cleared, and the set
                // becomes {B,C}.
                mLastNotifyRecommended.removeAll(recommendations);
                for (PoiItem i : mLastNotifyRecommended)
                    i.setIsRecommended(false);
                mLastNotifyRecommended.clear();

                mLastNotifyRecommended.addAll(recommendations);
            }
            notifyObserversRecommendedPOIs(recommendations);
        } else notifyObserversRecommendedPOIs(null);
    }

    public interface RecommendedPOIsNotifierObserver {
        public void enteredPOIs(Set<PoiItem> entered, Set<PoiItem> exited);
        public void filteredPOIsActive(List<PoiItem> activePOIs, List<PoiItem> enteredPois);
        public void recommendedPOIs(@Nullable Set<PoiItem> recommendations);
    }
    /**
     * Null and duplicate observers are ignored. Every call immediately pushes the current
     * recommendations, passing mLastNotifyRecommended itself rather than a copy.
     */
    public void addObserver(RecommendedPOIsNotifierObserver observer) {
        if (observer == null) return;
        if (!mObservers.contains(observer))
            mObservers.add(observer);
        observer.recommendedPOIs(mLastNotifyRecommended);
    }
    public void removeObserver(RecommendedPOIsNotifierObserver observer) {
        mObservers.remove(observer);
    }
    public void notifyObserversWithoutAlgorithms(Set<PoiItem> entered, Set<PoiItem> exited) {
        for (RecommendedPOIsNotifierObserver observer : mObservers) {
            observer.enteredPOIs(entered, exited);
        }
    }
    public void notifyObserversWithAlgorithms(List<PoiItem> active, List<PoiItem> entered) {

        for (RecommendedPOIsNotifierObserver observer : mObservers) {
            observer.filteredPOIsActive(active, entered);
        }
    }
    public void notifyObserversRecommendedPOIs(Set<PoiItem> pois) {
        for (RecommendedPOIsNotifierObserver observer : mObservers) {
            observer.recommendedPOIs(pois);
        }
    }

    /**
     * Returns a copy taken under the set's lock.
     */
    public Set<PoiItem> getLastRecommendedPOIs() {
        synchronized (mLastNotifyRecommended) {
            return new LinkedHashSet<PoiItem>(mLastNotifyRecommended);
        }
    }

    public Set<PoiItem> getActivePOIs() {
        return mActivePois;
    }
}
