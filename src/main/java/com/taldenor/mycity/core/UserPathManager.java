/*
 * Keeps each POI's near-user flag in step with the notifier's entered and exited sets. It tells
 * its own observers when the user leaves a POI after a long enough visit. Constructing the
 * singleton registers it with RecommendedPOIsNotifier, so the flags are maintained only once
 * getInstance has been called.
 */
package com.taldenor.mycity.core;

import com.taldenor.mycity.core.data.PoiItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class UserPathManager implements RecommendedPOIsNotifier.RecommendedPOIsNotifierObserver{
    private static UserPathManager smInstance = null;
    public static UserPathManager getInstance() {
        if (smInstance == null)
            smInstance = new UserPathManager();
        return smInstance;
    }

    /**
     * Static and shared across instances; additions are locked on the list and skip duplicates.
     */
    private static final LinkedList<UserPathManagerObserver> mObservers = new LinkedList<UserPathManagerObserver>();
    public static void addObserver(UserPathManagerObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer))
                mObservers.add(observer);
        }
    }

    private UserPathManager() {
        RecommendedPOIsNotifier.getInstance().addObserver(this);
    }

    private void outFromPOI(PoiItem exited) {
        // The threshold is getDuration()*60/2. For example, a duration of 30 gives 900, so a last
        // visit time of 900 or more notifies every observer.
        if (exited.getLastTimeVisit() >= exited.getRawObject().getDuration()*60/2)
            for (UserPathManagerObserver f : mObservers)
                f.userQuitPOI(exited);
    }

    @Override
    public synchronized void enteredPOIs(Set<PoiItem> entered, Set<PoiItem> exited) {
        for (PoiItem i : entered)
            i.setNearUser(true);
        for (PoiItem i : exited) {
            // The flag is cleared before observers hear about the exit.
            i.setNearUser(false);
            outFromPOI(i);
        }
    }

    @Override
    public void filteredPOIsActive(List<PoiItem> activePOIs, List<PoiItem> enteredPois) {

    }

    @Override
    public void recommendedPOIs(@Nullable Set<PoiItem> recommendations) {

    }

    public interface UserPathManagerObserver {
        public void userQuitPOI(PoiItem i);
    }
}
