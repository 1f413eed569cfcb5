package com.taldenor.mycity.core.helpers;

import android.content.Context;
import android.location.Location;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.WeatherStationItem;
import com.taldenor.mycity.core.data.WeatherStationItemManager;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;

/**
 * This helper class is responsible for doing different kind of ranking, rating on the PoiItems
 * 
 */
public final class PoiItemOperators {

    /**
     * Ordering helpers. Every method returns a new list and leaves the input set unchanged.
     */
    public static final class Sorts {

        /**
         * This method sorts the poi with the given comparator, keeping only the poi with a positive
         * user rating.
         * 
         * @param pPois
         *            the poi
         * @param pComparator
         *            the comparator used for sorting
         * @return a sorted poi list according to the comparator.
         */
        static List<PoiItem> byComparator(Set<PoiItem> pPois, Comparator<PoiItem> pComparator) {
            // A null or empty input yields an empty list, never null.
            List<PoiItem> result = new LinkedList<PoiItem>();

            if (pPois != null && pPois.size() > 0) {
                // A TreeSet keeps only one of any POIs the comparator ranks equal (compare returns
                // 0), so equally ranked POIs can shrink the result.
                Set<PoiItem> poisSortedByPreference = new TreeSet<PoiItem>(pComparator);
                for (PoiItem poi : pPois) {
                    // POIs whose category rating is zero or negative never reach the result.
                    if (poi.getCategory().getUserRating() > 0) {
                        poisSortedByPreference.add(poi);
                    }
                }
                result.addAll(poisSortedByPreference);
            }

            return result;
        }

        /**
         * This method sorts the poi in the descending order of the user preferences.
         * 
         * @param pPois
         *            the poi
         * @return a sorted poi list according to the user preference.
         */
        public static List<PoiItem> byPreference(Set<PoiItem> pPois) {
            return byComparator(pPois, PoiItemComparators.userRating());
        }

        /**
         * This method sorts the poi according to the User Rating (in descending) and Weather (in
         * ascending)
         * 
         * @param pPois
         * @return a sorted poi list according to the User Rating and Weather
         */
        public static List<PoiItem> byPreferenceAndWeather(Set<PoiItem> pPois) {
            // This must stay a LinkedList: the selection and notification wrappers cast the result
            // to LinkedList.
            List<PoiItem> result = new LinkedList<PoiItem>();

            if (pPois != null && pPois.size() > 0) {
                // As in byComparator, POIs the comparator ranks equal collapse to a single entry.
                Set<PoiItem> poisSortedByPreference = new TreeSet<PoiItem>(
                        new PoiItemComparators.UserRatingAndWeather());
                for (PoiItem poi : pPois) {
                    if (poi.getCategory().getUserRating() > 0) {
                        poisSortedByPreference.add(poi);
                    }
                }
                result.addAll(poisSortedByPreference);
            }

            return result;
        }

        // ##
        // ## Some method wrappers used to halve the number of POIs for Selection.
        // ##
        /**
         * Use the function byPreferenceAndWeather, but keep only the more important.
         * <p>
         * We check the level of interest of the most important POI and we keep half or more POIs
         * with aa level equal or less one order of magnitude.
         * <p>
         * Example: if the most important POI is 15 we consider all the POIs between 15 - 13 and we
         * keep half.
         * 
         * @param pPois
         *            the unsorted list
         * @return the filtered list
         */
        public static List<PoiItem> byPreferenceAndWeatherForSelection(Set<PoiItem> pPois) {
            LinkedList<PoiItem> sortedPois = (LinkedList<PoiItem>)byPreferenceAndWeather(pPois);
            if (sortedPois.size() > 0) {
                // The most important POI
                int importance = sortedPois.getFirst().getCategory().getUserRating();

                int size = sortedPois.size();
                int deleted = 0; // Nothing delated already
                // possible is the count trimmed from the tail, so size - possible POIs are kept.
                int possible = size; // All POIs may be deleted
                for (PoiItem poi : sortedPois) {
                    if (possible <= 0) {
                        break;
                    } else {
                        if (poi.getCategory().getUserRating() == importance) {
                            deleted++;
                            // Each POI at the reference level shrinks the trimmable count to half
                            // of what remains, rounded up. Example: size 10 with ratings
                            // 15,15,14,13,12,...: after the two 15s possible is ceil(9/2)=5, then
                            // ceil(8/2)=4; the 14 and the 13 each subtract one, giving 2; the 12
                            // is ignored, so 8 are kept.
                            possible = (int)Math.ceil((size - deleted) / 2.0);
                        } else if (poi.getCategory().getUserRating() >= importance - 2) {
                            possible--;
                        }
                    }
                }

                // This is a view backed by sortedPois, not a copy.
                return sortedPois.subList(0, size - possible);
            } else {
                return sortedPois;
            }
        }

        /**
         * Return all POIs with same level of importance as the most important POI.
         * 
         * @param pPois
         *            the unsorted list
         * @return the filtered list
         */
        @SuppressWarnings({
            "rawtypes",
            "unchecked"
        })
        @Deprecated
        public static List<PoiItem> byPreferenceAndWeatherForNotification(Context context, Set<PoiItem> pPois, int minImportance) {
            // The raw cast is what the suppressed warnings cover; the cast holds because
            // byPreferenceAndWeather returns a LinkedList.
            LinkedList<PoiItem> sortedPois = (LinkedList)byPreferenceAndWeather(pPois);
            int size = sortedPois.size();
            if (size > 0) {
                int possible = size - 1;
                Iterator<PoiItem> pois = sortedPois.iterator();
                PoiItem poi = pois.next();
                int importance = poi.getCategory().getUserRating();
                // The first POI is always kept. The walk then keeps each next POI while its rating
                // equals the first one and is above minImportance, and stops at the first that
                // fails. If the first POI is already at or below minImportance, only that one is
                // returned. Example: ratings 5,5,3 with minImportance 2 end with possible 1, so
                // the two 5s are returned.
                while (pois.hasNext() && (poi = pois.next()).getCategory().getUserRating() == importance && poi.getCategory().getUserRating() > minImportance) {
                    possible--;
                }

                return sortedPois.subList(0, size - possible);
            } else {
                return sortedPois;
            }
        }

        /**
         * This method sorts the POI in the ascending order of the distance.
         * 
         * @param pPois
         *            the POI whose distance from the reference location is calculated..
         * @param pReference
         *            the current <code>Location</code> from which the distance is calculated.
         * @return a <code>List<PoiItem></code> holding the POI instances in the ascending order of
         *         the distance (closest first).
         */
        public static List<PoiItem> byCloseness(Set<PoiItem> pPois, Location pReference) {
            // Only the reference location is checked here; the closeness comparator needs it.
            if (pReference == null) {
                throw new IllegalArgumentException("Reference location is null");
            }
            List<PoiItem> result = new ArrayList<PoiItem>(pPois.size());
            // If the closeness comparator returns 0 for two POIs, only the first one added is
            // kept.
            Set<PoiItem> sortedSet = new TreeSet<PoiItem>(PoiItemComparators.closeness(pReference));
            sortedSet.addAll(pPois);
            result.addAll(sortedSet);
            return result;
        }

    }

    /**
     * Filters change the given set in place and return nothing.
     */
    public static final class Filters {

        /**
         * Remove the POI whose user rating is lower than the given rate
         * 
         * @param pPois
         *            the unfiltered set of POI
         * @param rate
         *            the minimum user rating
         */
        public static void byRate(Set<PoiItem> pPois, int rate) {
            // Removal goes through the iterator; removing from the set while iterating it would
            // throw ConcurrentModificationException.
            Iterator<PoiItem> it = pPois.iterator();
            while (it.hasNext()) {
                PoiItem poi = it.next();
                // A POI whose rating equals rate is kept.
                if (poi.getCategory().getUserRating() < rate) {
                    it.remove();
                }
            }
        }

        /**
         * Filter the POIs, keeping only the POIs that are within one of the selected categories.
         * <p>
         * A selected category must be at root level. If no category is selected, all POIs are
         * removed.
         * 
         * @param pPois
         *            the unfiltered set of POI
         * @param pRootCategories
         *            the set of categories the POI must be in
         */
        public static void bySelectedRootCategories(Set<PoiItem> pPois, Set<PoiCategoryItem> pRootCategories) {
            // A null or empty category set removes every POI.
            if (pRootCategories == null || pRootCategories.isEmpty()) {
                pPois.clear();
            } else {
                Iterator<PoiItem> pois = pPois.iterator();
                while (pois.hasNext()) {
                    PoiItem poi = pois.next();
                    // Membership follows the equality rules of pRootCategories, so the root
                    // category must match by that set's equals or ordering.
                    if (!pRootCategories.contains(poi.getRootCategory())) {
                        pois.remove();
                    }
                }
            }
        }

        /**
         * Filter the set of POI, keeping only open
         * 
         * @param pPois
         */
        public static void byOpening(Set<PoiItem> pPois) {
            Iterator<PoiItem> poiItemIterator = pPois.iterator();
            while (poiItemIterator.hasNext()) {
                PoiItem poi = poiItemIterator.next();
                if (!poi.isOpen()) {
                    poiItemIterator.remove();
                }
            }
        }

        /**
         * Filter the POI with weather
         * <p>
         * Removes the POI that need GOOD weather when today has a BAD weather
         * 
         * @param pPois
         *            the Poi
         */
        public static void byWeather(Set<PoiItem> pPois) {
            // kick out all bad poi
            if (pPois.size() > 0) {
                Iterator<PoiItem> itPoi = pPois.iterator();
                while (itPoi.hasNext()) {
                    PoiItem currentPoi = itPoi.next();
                    // The POI's own station is looked up by ID first; the nearest station to the
                    // POI is the fallback.
                    WeatherStationItem wstation = WeatherStationItemManager.getInstance().getWeatherStationWithID(
                                    currentPoi.getRawObject().getWeatherStation());

                    if (wstation == null) {
                        wstation = WeatherStationItemManager.getInstance().getClosestWeatherStation(currentPoi.getLocation());
                    }

                    // Without a weather station the weather is unknown
                    MyCityConsts.EWeatherStatus today;
                    try {
                        // Index 0 is taken as today. The catch turns any NullPointerException,
                        // including a missing station, into UNKNOWN.
                        today = wstation.getSimpleWeather(0);
                    } catch (NullPointerException e) {
                        today = MyCityConsts.EWeatherStatus.UNKNOWN;
                    }

                    // With UNKNOWN or NEUTRAL weather, every POI is kept.
                    if (today != MyCityConsts.EWeatherStatus.UNKNOWN && today != MyCityConsts.EWeatherStatus.NEUTRAL) {
                        if (today != MyCityConsts.EWeatherStatus.GOOD) {
                            // Today is not good and the POI can be visited
                            // only in
                            // good weather.
                            if (currentPoi.getRawObject().getIdealWeather() == MyCityConsts.EWeatherStatus.GOOD) {
                                itPoi.remove();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Given a minimum time, this method filters the POIs which are visited within that time
         * window. The POIs which last visit date fall within the threshold date, are excluded from
         * the set of POIs.
         * 
         * @param pPois
         *            the set of POIs
         * @param pVisitThreshold
         *            the threshold in milliseconds
         */
        public static void byVisitThreshold(Set<PoiItem> pPois, long pVisitThreshold) {
            if (pVisitThreshold < 0) {
                // A negative threshold is rejected; zero removes nothing, because now is never
                // before the last visit itself once that moment has passed.
                throw new IllegalArgumentException();
            } else {
                if (pPois.size() > 0) {
                    Iterator<PoiItem> itPois = pPois.iterator();
                    while (itPois.hasNext()) {
                        PoiItem currentPoi = itPois.next();
                        // The POI was visited recently then let out exclude it
                        if (currentPoi.getLastVisit() != null
                                && DateTime.now().isBefore(currentPoi.getLastVisit().plus(pVisitThreshold))) {
                            itPois.remove();
                        }
                    }
                }
            }
        }

        /**
         * Remove from the set all POIs which are not recommendable
         * 
         * @param pPois
         *            the set of POIs to clean
         */
        public static void byRecommendable(Set<PoiItem> pPois) {
            if (pPois.size() > 0) {
                Iterator<PoiItem> itPois = pPois.iterator();
                while (itPois.hasNext()) {
                    PoiItem currentPoi = itPois.next();
                    if (!currentPoi.getRawObject().isRecommendable()) {
                        itPois.remove();
                    }
                }
            }
        }
    }

    // Prevent instantiation of this final class
    private PoiItemOperators() {}
}
