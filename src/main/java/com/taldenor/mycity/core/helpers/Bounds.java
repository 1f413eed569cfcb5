/*
 * Represents an immutable latitude and longitude box, built directly or from a Maps LatLngBounds.
 * It gives its edges, its centre as a plain average of opposite edges, and whether a point lies
 * strictly inside.
 */
package com.taldenor.mycity.core.helpers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Bounds {

//__________________________________________________________________________________________________
// Variable definition
//__________________________________________________________________________________________________

    private final double mLatNorth;
    private final double mLatSouth;
    private final double mLongWest;
    private final double mLongEast;

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    public Bounds(double north, double south, double west, double east) {
        this.mLatNorth = north;
        this.mLatSouth = south;
        this.mLongWest = west;
        this.mLongEast = east;
    }

//__________________________________________________________________________________________________
// Business Logic
//__________________________________________________________________________________________________

    public static Bounds fromLatLngBounds(LatLngBounds bounds) {
        // The northeast corner supplies north and east, and the southwest corner supplies south
        // and west.
        return new Bounds(
                bounds.northeast.latitude,
                bounds.southwest.latitude,
                bounds.southwest.longitude,
                bounds.northeast.longitude
        );
    }

    public double north(){ return this.mLatNorth; }

    public double south(){ return this.mLatSouth; }

    public double west(){ return this.mLongWest; }

    public double east(){ return this.mLongEast; }

    public LatLng getCenter(){ return new LatLng(getCenterLat(), getCenterLong()); }

    public double getCenterLat(){
        return (this.mLatNorth + this.mLatSouth) / 2.0;
    }

    public double getCenterLong(){
        // Averages the two edges, so west 2.0 and east 4.0 give 3.0.
        return (this.mLongWest + this.mLongEast) / 2.0;
    }

    public boolean contains(Location location){
        // A null location counts as outside rather than throwing.
        if(location == null){ return false; }

        return contains(location.getLatitude(), location.getLongitude());
    }

    public boolean contains(LatLng coordinate){
        // Follows the same null rule as the Location overload.
        if(coordinate == null){ return false; }

        return contains(coordinate.latitude, coordinate.longitude);
    }

    /**
     * Comparisons are strict, so a point exactly on an edge is outside: with south 0 and north 10,
     * latitude 10 returns false. Longitude must lie numerically between west and east.
     */
    public boolean contains(double lat, double lng){
        return lat > this.mLatSouth && lat < this.mLatNorth
                && lng > mLongWest && lng < mLongEast;
    }

}
