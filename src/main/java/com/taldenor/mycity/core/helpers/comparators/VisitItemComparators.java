/*
 * Orders visits by the distance to their first step, measured from a given Location or from
 * GPSManager's position when none is given. Visits with no steps sort after those with steps, and
 * equal distances fall back to a case-insensitive title order.
 */
package com.taldenor.mycity.core.helpers.comparators;

import android.location.Location;
import android.support.annotation.Nullable;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.VisitItem;

import java.util.Comparator;

@SuppressWarnings("unused")
public final class VisitItemComparators extends AbstractTouristicObjectItemsComparators<VisitItem> {

    private VisitItemComparators() {
        super();
    }

    /**
     * The lambda captures from, so the returned comparator stays bound to that point.
     */
    public static Comparator<VisitItem> closeness(@Nullable Location from) {
        return (VisitItem a,  VisitItem b) -> {
            if (a.getId() == b.getId()) {
                return 0;
            }

            // An item with no steps has no starting point and sorts after those with one; two
            // without steps go by title.
            if (a.getSteps().size() == 0 || b.getSteps().size() == 0) {
                // Boolean.compare(false, true) is -1, so when only b is empty a sorts first; when
                // both are empty it is 0 and the title decides.
                int steps = Boolean.compare(a.getSteps().isEmpty(), b.getSteps().isEmpty());
                return steps != 0 ? steps : a.getTitle().compareToIgnoreCase(b.getTitle());
            }

            // The first step serves as the visit's starting point for the distance.
            PoiItem aStartingPoint = a.getSteps().get(0), bStartingPoint = b.getSteps().get(0);

            float result;
            // With no point given, GPSManager supplies distances on every comparison.
            if (from == null) {
                GPSManager gps = GPSManager.getInstance();
                result =  gps.getDistanceToPoi(aStartingPoint) - gps.getDistanceToPoi(bStartingPoint);
            } else {
                result = from.distanceTo(aStartingPoint.getLocation()) - from.distanceTo(bStartingPoint.getLocation());
            }

            if (result == 0) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());

            } else {
                // Only the sign of the distance difference in meters is kept; for example, 50 m
                // against 200 m gives -150, so a sorts first.
                return (result > 0) ? 1 : -1;
            }
        };
    }

    /**
     * Measures from GPSManager's position by passing a null point.
     */
    public static Comparator<VisitItem> closeness() {
        return closeness(null);
    }
}
