/*
 * Builds comparators that order POIs by distance from a point, by their category's user rating, or
 * by that rating plus a weather bonus. Every comparator first returns 0 when both items have the
 * same id, so an item always equals itself. Distance comes either from a caller-supplied Location
 * or from GPSManager's position. Rating comparators put higher scores first and break ties by id,
 * so two distinct items are not reported as equal there.
 */
package com.taldenor.mycity.core.helpers.comparators;

import android.location.Location;
import android.support.annotation.Nullable;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.WeatherStationItem;
import com.taldenor.mycity.core.data.WeatherStationItemManager;

import java.util.Comparator;

@SuppressWarnings("WeakerAccess")
public final class PoiItemComparators extends AbstractTouristicObjectItemsComparators<PoiItem> {

    private PoiItemComparators() {
        super();
    }

    // Closer items come first
    public static Comparator<PoiItem> closeness(@Nullable Location from) {
        // The lambda captures from, so each call to closeness yields a comparator fixed to that
        // point, or to GPSManager when it is null.
        return (PoiItem a, PoiItem b) -> {
            if (a.getId() == b.getId()) {
                return 0;
            }

            float result;
            // With no point given, GPSManager is asked on every comparison, so sorting n items
            // queries it about n log n times.
            if (from == null) {
                GPSManager gps = GPSManager.getInstance();
                result =  gps.getDistanceToPoi(a) - gps.getDistanceToPoi(b);
            } else {
                // Location.distanceTo gives meters, so result is a difference in meters; for
                // example, 120 m against 80 m gives 40.
                result = from.distanceTo(a.getLocation()) - from.distanceTo(b.getLocation());
            }

            // Equal distances fall back to a case-insensitive title order.
            if (result == 0) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());

            } else {
                // The float difference is reduced to its sign, so 40 becomes 1 and b sorts before
                // a.
                return (result > 0) ? 1 : -1;
            }
        };
    }

    // Same closeness comparator, but with no location given, let's just trust GPSManager's last acquired position...
    public static Comparator<PoiItem> closeness() {
        return closeness(null);
    }

    /**
     * Each call returns a new comparator; the two rating reads per branch come from each item's
     * category.
     */
    public static Comparator<PoiItem> userRating() {
        return (PoiItem a, PoiItem b) -> {
            if (a.getId() == b.getId()) {
                return 0;
            }

            // A higher category rating sorts first, and equal ratings go by id.
            if (a.getCategory().getUserRating() > b.getCategory().getUserRating()) {

                return -1;

            } else if (a.getCategory().getUserRating() < b.getCategory().getUserRating()) {

                return 1;

            } else {

                return a.getId() < b.getId() ? DEFAULT_EQUALITY_BEHAVIOR : -DEFAULT_EQUALITY_BEHAVIOR;
            }
        };
    }

    /**
     * Category rating plus one bonus point when the item's ideal weather matches its station. For
     * example, 3 + 1 against 4 is a tie, which goes by the raw object ids.
     */
    public static class UserRatingAndWeather implements Comparator<PoiItem> {

        /**
         * Station lookups run on every comparison, so their cost multiplies with the size of the
         * list being sorted.
         */
        @Override
        public int compare(PoiItem a, PoiItem b) {
            // Identity here is taken from the raw objects' ids, not from the items' own getId().
            if (a.getRawObject().getId() == b.getRawObject().getId()) {
                return 0;
            }

            int aUserRating = a.getCategory().getUserRating();
            int bUserRating = b.getCategory().getUserRating();

            // Each item's station comes from the id stored on its raw object.
            WeatherStationItem aWs = WeatherStationItemManager.getInstance().getWeatherStationWithID(a.getRawObject().getWeatherStation());
            WeatherStationItem bWs = WeatherStationItemManager.getInstance().getWeatherStationWithID(b.getRawObject().getWeatherStation());

            // When that id resolves to no station, the station closest to the item's location is
            // used instead.
            if (aWs == null) {
                aWs = WeatherStationItemManager.getInstance().getClosestWeatherStation(a.getLocation());
            }

            if (bWs == null) {
                bWs = WeatherStationItemManager.getInstance().getClosestWeatherStation(b.getLocation());
            }

            // The bonus point depends on the station's simple weather at index 0 being equal to
            // the item's ideal weather.
            if (a.getRawObject().getIdealWeather() == aWs.getSimpleWeather(0)) {
                aUserRating++;
            }

            if (b.getRawObject().getIdealWeather() == bWs.getSimpleWeather(0)) {
                bUserRating++;
            }

            if (aUserRating > bUserRating) {
                return -1;
            } else if (aUserRating < bUserRating){
                return 1;
            } else {
                // The lower raw id yields -1 and so sorts first, which keeps the order
                // antisymmetric for distinct items.
                return a.getRawObject().getId() < b.getRawObject().getId() ? DEFAULT_EQUALITY_BEHAVIOR : -DEFAULT_EQUALITY_BEHAVIOR;
            }
        }
    }
}
