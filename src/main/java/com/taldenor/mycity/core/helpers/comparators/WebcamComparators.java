/*
 * Orders webcams by title or by distance from the device. The distance order applies only while
 * the device is within 300 km of a fixed reference point; beyond that it falls back to a title
 * order.
 */
package com.taldenor.mycity.core.helpers.comparators;

import android.location.Location;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.util.Comparator;

@SuppressWarnings("WeakerAccess")
public class WebcamComparators {

    private static final int DEFAULT_EQUALITY_BEHAVIOR = -1;

    private WebcamComparators() {
    }


    public static Comparator<AbstractJsonStruct.AbstractObject.Webcam> natural() {
        return (a,b) -> {
            if (a.getId() == b.getId()) {
                return 0;
            }

            int title = a.getTitle().compareToIgnoreCase(b.getTitle());
            if (title == 0) {
                return DEFAULT_EQUALITY_BEHAVIOR;
            }

            return title;
        };
    }

    /**
     * The reference Location is rebuilt and the device distance to it checked on every comparison.
     */
    public static Comparator<AbstractJsonStruct.AbstractObject.Webcam> closeness() {
        return (a, b) -> {
            if (a.getId() == b.getId()) {
                return 0;
            }

            GPSManager gps = GPSManager.getInstance();
            Location s = new Location("");
            s.setLatitude(46.628504);
            s.setLongitude(6.603470);

            // 300 * 1000 is 300 km in meters; beyond that the order is a case-sensitive title
            // order, unlike natural().
            if (gps.getDistanceTo(s) > 300 * 1000) { // Too far from the reference point: sort by title
                return a.getTitle().compareTo(b.getTitle());
            }

            // GPSManager measures the distance in meters from the device to each webcam.
            float result = gps.getDistanceTo(a) - gps.getDistanceTo(b);
            if (result == 0) {
                // Equal distances are ordered by id: ids 7 and 3 give 4, so the webcam with id 3
                // sorts first.
                return a.getId() - b.getId();

            } else {
                return (result > 0) ? 1 : -1;
            }
        };
    }

}
