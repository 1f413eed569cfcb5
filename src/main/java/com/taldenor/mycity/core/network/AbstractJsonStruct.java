package com.taldenor.mycity.core.network;

import android.graphics.Color;
import android.location.Location;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.QuizzItem;
import com.taldenor.mycity.core.helpers.Bounds;
import com.taldenor.mycity.core.helpers.EMime;
import com.taldenor.mycity.core.helpers.EPoiMediaMime;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Abstract classes and group of abstract classes.
 */
public abstract class AbstractJsonStruct implements Serializable {

    /**
     * generated serial version uid
     */
    private static final long serialVersionUID = -2991242721672060276L;

    /**
     * json array identifier tag
     */
    public final static String JSON_ARRAY_IDENTIFIER_TAG = "list";

    /**
     * id of weather bad
     */
    private static final int WEATHER_ID_BAD = 1;

    /**
     * id of weather neutral
     */
    private static final int WEATHER_ID_NEUTRAL = 2;

    /**
     * id of weather good
     */
    private static final int WEATHER_ID_GOOD = 3;

    /**
     * id of weather unknown
     */
    private static final int WEATHER_ID_UNKNOWN = 0;

    /**
     * Base abstract class of all median objects. This object represents a single object an abstract concept for
     * inheritage between multiple given objects from the server
     */
    public abstract static class AbstractObject extends AbstractJsonStruct {

        /**
         * generated serial version uid
         */
        private static final long serialVersionUID = -1201016347497924280L;

        /**
         * object's identifier Used to match object to database
         */
        @SerializedName("id")
        private int mId;

        /**
         * @return the object's identifier
         */
        public int getId() {
            return mId;
        }

        @Override
        public boolean equals(final Object o) {
            // Equality is by id alone, across subclasses, so a Poi with id 5 equals a Visit with
            // id 5. The module lists' deduplication depends on this.
            return o instanceof AbstractObject && ((AbstractObject) o).mId == mId;
        }

        /**
         * Base interface of every surface shape
         */
        public interface ISurface {

            /**
             * Check if a position is in the surface
             *
             * @param location {@link GeoPoint} to check
             * @return true if the position is in the surface, false otherwise
             */
            boolean isIn(GeoPoint location);
        }

        /**
         * Base class of all object with positions (objects located in the ground)
         */
        public static class Position extends AbstractObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 4362159368328048896L;

            /**
             * Latitude
             */
            @SerializedName("latitude")
            private double mLatitude;

            /**
             * Longitude
             */
            @SerializedName("longitude")
            private double mLongitude;

            /**
             * @return the latitude
             */
            public double getLatitude() {
                return mLatitude;
            }

            /**
             * @return the longitude
             */
            public double getLongitude() {
                return mLongitude;
            }

            /**
             * @return the position as GeoPoint
             */
            public GeoPoint getPoint() {
                return new GeoPoint(mLatitude, mLongitude);
            }

            public Location getLocation() {
                // Only latitude and longitude are set; time, accuracy and the other Location
                // attributes keep their defaults.
                final Location loc = new Location("");
                loc.setLatitude(mLatitude);
                loc.setLongitude(mLongitude);
                return loc;
            }
        }

        /**
         * Represents a weather station
         */
        public static class WeatherStation extends AbstractLabeledObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -6753730763121500549L;

            /**
             * Latitude
             */
            @SerializedName("latitude")
            private float latitude;

            /**
             * Longitude
             */
            @SerializedName("longitude")
            private float longitude;

            /**
             * The name of the weather provider
             */
            @SerializedName("dtype")
            private String weatherProvider;

            /**
             * @return the weather station latitude
             */
            public float getLatitude() {
                return latitude;
            }

            /**
             * @return the weather station longitude
             */
            public float getLongitude() {
                return longitude;
            }

            /**
             * @return the weather provider name
             */
            public String getWeatherProvider() {
                return weatherProvider;
            }

            /**
             * @return the position of the weather station as a location
             */
            public Location getLocation() {
                // Built from the float coordinates, so precision is limited to that of a float.
                final Location loc = new Location("");
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                return loc;
            }
        }


        /**
         * Represents a weblink object
         */
        public static class Weblink extends AbstractObject {


            /**
             * The Constant serialVersionUID.
             */
            private static final long serialVersionUID = 3190745745139258127L;

            /**
             * This represents the weblink name.
             */
            @SerializedName("name")
            private String mName;

            /**
             * This represents the weblink url.
             */
            @SerializedName("url")
            private String mUrl;

            /**
             * The weblink identifier
             */
            @SerializedName("identifier")
            private String mIdentifier;


            /**
             * @return the mName
             */
            public String getName() {
                return mName;
            }

            /**
             * @return the mUrl
             */
            public String getUrl() {
                return mUrl;
            }

            /**
             * @return the mIdentifier (unique weblink identifier)
             */
            public String getIdentifier() {
                return mIdentifier;
            }

        }


        /**
         * Represents a webcam (extends a position)
         */
        public static class Webcam extends Position implements Comparable<Webcam>, HasAddedRegionId {

            /**
             * serial version UID
             */
            private static final long serialVersionUID = 6607400305726337681L;

            /**
             * Region id
             */
            private int mRegionId;

            /**
             * webcam name
             */
            @SerializedName("name")
            private String mName;

            /**
             * webcam image
             */
            @SerializedName("url")
            private String mUrl;

            /**
             * Video link
             */
            @SerializedName("link")
            private String mLink;

            /**
             * Modified date
             */
            @SerializedName("updated")
            private DateTime mUpdated;

            /**
             * Creation date
             */
            @SerializedName("created")
            private DateTime mCreated;

            @Override
            public int getRegionId() {
                return mRegionId;
            }

            @Override
            public void setRegionId(final int regionId) {
                this.mRegionId = regionId;
            }

            /**
             * @return the title
             */
            public String getTitle() {
                return mName;
            }

            /**
             * @return the image url
             */
            public String getUrl() {
                return mUrl;
            }

            /**
             * @return the video link
             */
            public String getLink() {
                return mLink;
            }

            /**
             * @return the creation date
             */
            public DateTime getCreation() {
                return mCreated;
            }

            /**
             * @return the date of the last update
             */
            public DateTime getUpdate() {
                return mUpdated;
            }

            @Override
            public int compareTo(@NonNull final Webcam other) {
                // Uses case-sensitive natural String order, so uppercase sorts before lowercase:
                // "Zermatt" comes before "alpine". Titles are compared, not ids.
                return this.getTitle().compareTo(other.getTitle());
            }
        }

        /**
         * Represents a weather status
         */
        public static class WeatherV2 extends AbstractJsonStruct {

            /**
             * serial version UID
             */
            private static final long serialVersionUID = 4884913780672864241L;

            /**
             * Weather data for today
             */
            @SerializedName("now")
            private WeatherDataV2 now;

            /**
             * Forecast data
             */
            @SerializedName("forecast")
            private List<WeatherDataV2> forecast;


            /**
             * @return The weather data for today.
             */
            public WeatherDataV2 getTodayWeather() {
                return now;
            }

            /**
             * @return The weather forecast.
             */
            public List<WeatherDataV2> getWeatherForecast() {
                return forecast;
            }

        }


        /**
         * Represents a weather status V2
         */
        public static class WeatherDataV2 extends AbstractJsonStruct {

            /**
             * serial version UID
             */
            private static final long serialVersionUID = 1912835137780072510L;

            /**
             * weather code to be used for translation code
             */
            @SerializedName("code")
            private String code;

            /**
             * Description, to be used in fallback only.
             */
            @SerializedName("description")
            private String description;

            /**
             * The weather condition code
             */
            @SerializedName("condition")
            private int condition;

            /**
             * The provider code
             */
            @SerializedName("provider_code")
            private int providerCode;

            /**
             * Temperature information
             */
            @SerializedName("temperature_range")
            private Temperature temperature;

            /**
             * Wind information
             */
            @SerializedName("wind")
            private Wind wind;

            /**
             * @return The weather code. Use only in fallback
             */
            public String getCode() {
                return code;
            }

            /**
             * @return The weather description. Use only in fallback
             */
            public String getDescription() {
                return description;
            }

            /**
             * @return The weather condition code
             */
            public int getCondition() {
                return condition;
            }

            /**
             * @return The provider code
             */
            public int getProviderCode() {
                return providerCode;
            }

            /**
             * @return A {@link Temperature} object that can have minima and maxima.
             */
            public Temperature getTemperature() {
                return temperature;
            }

            /**
             * @return A {@link Wind} object that can have direction and speed
             */
            public Wind getWind() {
                return wind;
            }

            /**
             * Temperature information
             */
            public static class Temperature extends AbstractJsonStruct {

                /**
                 * serial version UID
                 */
                private static final long serialVersionUID = -8964553402849349244L;

                /**
                 * The actual temperature
                 */
                @SerializedName("actual")
                private double mActual;

                /**
                 * The minima of the temperature range.
                 */
                @SerializedName("min")
                private double mMin;

                /**
                 * The maxima of the temperature range.
                 */
                @SerializedName("max")
                private double mMax;

                /**
                 * @return The actual temperature
                 */
                public double getActual() {
                    return mActual;
                }

                /**
                 * @return The detailed minima (if available)
                 */
                public double getRealMinima() {
                    return mMin;
                }

                /**
                 * @return The minima (with float truncated) (if available)
                 */
                public int getMinima() {
                    // Truncates toward zero rather than rounding: 3.9 gives 3, and -2.7 gives -2.
                    // A missing min reads as 0.
                    return (int) mMin;
                }

                /**
                 * @return The detailed maxima (if available)
                 */
                public double getRealMaxima() {
                    return mMax;
                }

                /**
                 * @return The maxima (with float truncated) (if available)
                 */
                public int getMaxima() {
                    // Same truncation as getMinima: 24.8 gives 24, and -0.5 gives 0.
                    return (int) mMax;
                }

            }

            /**
             * Wind information V2
             */
            public static class Wind extends AbstractJsonStruct {

                /**
                 * serial version UID
                 */
                private static final long serialVersionUID = 8813941640366133509L;

                /**
                 * The direction of the wind
                 */
                @SerializedName("direction")
                private double mDirection;

                /**
                 * The speed of the wind
                 */
                @SerializedName("speed")
                private double mSpeed;

                /**
                 * @return The direction of the wind
                 */
                public double getDirection() {
                    return mDirection;
                }

                /**
                 * @return The speed of the wind
                 */
                public double getSpeed() {
                    return mSpeed;
                }

            }
        }

        /**
         * Object link (POI IN GROUP)
         */
        public static class ObjectLink extends AbstractObject implements HasAddedRegionId {

            /**
             * serial version UID
             */
            private static final long serialVersionUID = -4L;

            /**
             * The types of different object links
             */
            public static enum ObjectLinkType {

                /**
                 * POI type
                 */
                Poi,

                /**
                 * POI GROUP type
                 */
                PoiGroup,

                /**
                 * VISIT type
                 */
                Visit,

                /**
                 * VISIT GROUP type
                 */
                VisitGroup,

                /**
                 * Other type
                 */
                Unknown
            }

            /**
             * ID
             */
            @SerializedName("object_id")
            private int mObjectId;

            /**
             * Region id
             */
            private int mRegionId;

            /**
             * Class
             */
            @SerializedName("object_class")
            private int codeClass;

            /**
             * The object link identifier that is backend independent
             */
            @SerializedName("identifier")
            private String mIdentifier;

            /**
             * @return the objectId
             */
            public int getObjectId() {
                return mObjectId;
            }

            @Override
            public int getRegionId() {
                return mRegionId;
            }

            @Override
            public void setRegionId(final int regionId) {
                this.mRegionId = regionId;
            }

            /**
             * Get the object link identifier
             *
             * @return the mIdentifier
             */
            public String getIdentifier() {
                return mIdentifier;
            }

            /**
             * Get the object link type
             *
             * @return type of the object link
             */
            public ObjectLinkType getType() {
                // Codes 1 to 4 map to types. 0, which the int keeps when object_class is missing
                // from the JSON, and any other value give Unknown.
                switch (codeClass) {
                    case 1:
                        return ObjectLinkType.Poi;
                    case 2:
                        return ObjectLinkType.PoiGroup;
                    case 3:
                        return ObjectLinkType.Visit;
                    case 4:
                        return ObjectLinkType.VisitGroup;
                    default:
                        return ObjectLinkType.Unknown;
                }
            }

        }

        /**
         * Represents a circle surface
         */
        public static class Circle extends Position implements ISurface {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -2726869890611935198L;

            /**
             * Object radius in meters
             */
            @SerializedName("radius")
            private double mRadius;

            /**
             * @return the radius
             */
            public double getRadius() {
                return mRadius;
            }

            @Override
            public boolean isIn(final GeoPoint location) {
                // The osmdroid distance is in meters and is compared with mRadius in meters. A
                // point exactly at the radius counts as inside.
                return new GeoPoint(getLatitude(), getLongitude()).distanceToAsDouble(location) <= this.mRadius;
            }
        }

        /**
         * Vertex object. Used to be included in abstract polygon
         */
        public static class Vertex extends Position {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 5788412623254284022L;

            /**
             * @return the latitude in E6
             */
            public int getLatitudeE6() {
                // The cast truncates toward zero rather than rounding: 46.5123459 gives 46512345,
                // and -0.0000009 gives 0. Anything finer than a millionth of a degree is lost.
                return (int) (this.getLatitude() * 1E6);
            }

            /**
             * @return the longitude in E6
             */
            public int getLongitudeE6() {
                return (int) (this.getLongitude() * 1E6);
            }

        }

        /**
         * Polygon object.
         */
        public static class Polygon extends AbstractObject implements ISurface {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -5973873159472820549L;

            /**
             * List of vertices
             */
            @SerializedName("polygon_points")
            private List<Vertex> mVertices;

            /**
             * @return list of vertices
             */
            public List<Vertex> getVertices() {
                return mVertices;
            }

            /**
             * Return true if a given coordinates is in the polygon
             *
             * @param x Longitude in E6
             * @param y Latitude in E6
             *
             * @return true if location is in polygon, false otherwise
             */
            public boolean isIn(final int x, final int y) {
                // x is the longitude and y the latitude, both as degrees times 1,000,000 in ints,
                // the same units as Vertex.getLatitudeE6 and getLongitudeE6.
                if (this.mVertices == null) {
                    return false;
                }
                boolean isIn = false;
                int i;
                // j trails i by one and starts at the last vertex, so the first edge closes the
                // ring from the last vertex back to the first. The vertex list therefore needs no
                // repeated closing point. An empty list skips the loop and gives false, the same
                // as a null list.
                int j = this.mVertices.size() - 1;
                for (i = 0; i < this.mVertices.size(); i++) {
                    // Even-odd ray casting: each edge from vertex j to vertex i that straddles
                    // latitude y is cut by that horizontal line, and every cut lying west of x
                    // flips isIn. Pairing a strict "<" with ">=" counts a vertex lying exactly on
                    // latitude y for one of its two edges only. It also guarantees the two
                    // latitudes differ, so the divisor below is never zero.
                    if (((this.mVertices.get(i).getLatitudeE6() < y)
                            && (this.mVertices.get(j).getLatitudeE6() >= y))
                            || ((this.mVertices.get(j).getLatitudeE6() < y)
                            && (this.mVertices.get(i).getLatitudeE6() >= y))) {
                        // Longitude where the edge meets latitude y. The cast to double keeps the
                        // fraction from becoming integer division. Example with corners (lat, lon)
                        // in E6 of (0,0), (0,10), (10,10), (10,0) and the point x=5, y=5: the edge
                        // from (10,0) to (0,0) is cut at lon 0, which is below 5, so isIn flips.
                        // The edge from (0,10) to (10,10) is cut at lon 10, which is not below 5.
                        // The result is true. For x=15 both cuts are west, isIn flips twice, and
                        // the result is false.
                        if (this.mVertices.get(i).getLongitudeE6()
                                + (double) (y - this.mVertices.get(i).getLatitudeE6())
                                / (this.mVertices.get(j).getLatitudeE6() - this.mVertices.get(i).getLatitudeE6())
                                * (this.mVertices.get(j).getLongitudeE6() - this.mVertices.get(i).getLongitudeE6()) < x) {
                            isIn = !isIn;
                        }
                    }
                    j = i;
                }
                return isIn;
            }

            @Override
            public boolean isIn(final GeoPoint location) {
                // Passes longitude as x and latitude as y, matching isIn(int, int).
                return this.isIn(location.getLongitudeE6(), location.getLatitudeE6());
            }

            /**
             * Check if a location is in the polygon
             *
             * @param location
             *            Location to check
             * @return true if the location is in the polygon, false otherwise
             */
            public boolean isIn(final Location location) {
                // Degrees are scaled and truncated exactly as in Vertex, so a location and a
                // vertex with identical coordinates produce identical integers.
                return this.isIn((int) (location.getLongitude() * 1E6), (int) (location.getLatitude() * 1E6));
            }
        }

        /**
         * Represents a rectangle
         */
        public static class Rectangle extends AbstractObject implements ISurface {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 2340687003585903544L;

            /**
             * West side
             */
            @SerializedName("west")
            private double mWest;

            /**
             * North side
             */
            @SerializedName("north")
            private double mNorth;

            /**
             * South side
             */
            @SerializedName("south")
            private double mSouth;

            /**
             * East side
             */
            @SerializedName("east")
            private double mEast;

            /**
             * @return the mEast
             */
            public double getEast() {
                return mEast;
            }

            /**
             * @return the mNorth
             */
            public double getNorth() {
                return mNorth;
            }

            /**
             * @return the mSouth
             */
            public double getSouth() {
                return mSouth;
            }

            /**
             * @return the mWest
             */
            public double getWest() {
                return mWest;
            }

            @Override
            public boolean isIn(final GeoPoint location) {
                // Comparisons are strict, so a point lying on any side is outside. This assumes
                // south is below north and west below east; if mWest exceeds mEast, no longitude
                // passes.
                return (location.getLatitude() > mSouth) && (location.getLatitude() < mNorth)
                        && (location.getLongitude() > mWest) && (location.getLongitude() < mEast);
            }

        }

        /**
         * POI surface defined by a polygon
         */
        public static class PolygonPoi extends AbstractObject {

            /**
             * The Constant serialVersionUID.
             */
            private static final long serialVersionUID = 1823210480611768094L;

            /**
             * The polygon
             */
            @SerializedName("polygon")
            private Polygon mPolygon;

            /**
             * @return mPolygon
             */
            public Polygon getPolygon() {
                return mPolygon;
            }
        }

        /**
         * Point of interest
         */
        public static class Poi extends AbstractTouristicObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -5270197089055526410L;

            /**
             * List of circles associated to the poi.
             */
            @SerializedName("circles")
            private List<Circle> mCircles;

            /**
             * Web site
             */
            @SerializedName("website")
            private String mWebsite;

            /**
             * price
             */
            @SerializedName("price")
            private float mPrice;

            /**
             * Start date
             */
            @SerializedName("start_date")
            private DateTime mStartDate;

            /**
             * End date
             */
            @SerializedName("end_date")
            private DateTime mEndDate;

            /**
             * Zip
             */
            @SerializedName("zip")
            private String mZip;

            /**
             * The weather station of the POI
             */
            @SerializedName("weatherStation")
            private int mWeatherStation;

            /**
             * The region
             */
            @SerializedName("region")
            private int mRegion;

            /**
             * Medias copied from the raw list on first access
             */
            private List<Media> mMedias;

            /**
             * The weather code that best match this {@link Poi} object
             */
            @SerializedName("weather")
            private int mWeatherCode;

            /**
             * * List of markers
             */
            @SerializedName("markers")
            private List<Marker> mMarkers;

            /**
             * Raw list of medias
             */
            @SerializedName("medias")
            private List<Media> mMediasRaw;

            /**
             * List of polygons associated to the poi.
             */
            @SerializedName("polygon_p_o_is")
            private List<PolygonPoi> mPolygons;

            /**
             * List of rectangles associated to the poi.
             */
            @SerializedName("rectangles")
            private List<Rectangle> mRectangles;

            /**
             * Phone
             */
            @SerializedName("phone")
            private String mPhone;

            /**
             * Country
             */
            @SerializedName("country")
            private String mCountry;

            /**
             * Sponsor
             */
            @SerializedName("sponsored")
            private boolean mIsSponsored;

            /**
             * A flag to know whether this poi is used in recommendations
             */
            @SerializedName("recommendable")
            private boolean mRecommendable;

            /**
             * The cover of the product specified
             */
            @SerializedName("cover_image")
            private String mCoverImage;

            /**
             * Address
             */
            @SerializedName("address")
            private String mAddress;

            /**
             * Address City
             */
            @SerializedName("city")
            private String mCity;

            /**
             * Address Email
             */
            @SerializedName("email")
            private String mEmail;

            /**
             * Returns the designated value.
             *
             * @return getAddress the address
             */
            public String getAddress() {
                return mAddress;
            }

            /**
             * Return the Poi's city.
             *
             * @return the city
             */
            public String getCity() {
                return mCity;
            }

            /**
             * Return the Poi's zip.
             *
             * @return the zip
             */
            public String getZip() {
                return mZip;
            }

            /**
             * Return the Poi's country.
             *
             * @return the country
             */
            public String getCountry() {
                return mCountry;
            }

            /**
             * @return getCircles the circles list
             */
            public List<Circle> getCircles() {
                return mCircles;
            }

            /**
             * Return the Poi's mail.
             *
             * @return the email
             */
            public String getEmail() {
                return mEmail;
            }

            /**
             * Get the end date.
             *
             * @return the DateTime of the end date object.
             */
            @Nullable
            public DateTime getDateEnd() {
                return mEndDate;
            }

            /**
             * Returns the designated value.
             *
             * @return getMarkers the explicit points of the POI
             */
            public List<Marker> getMarkers() {
                return mMarkers;
            }

            /**
             * Returns the designated value.
             *
             * @return mWeatherStation the weatherStation stored as Id POI
             */
            public int getWeatherStation() {
                return mWeatherStation;
            }

            public List<Media> getMedias() {
                // The copy is made once, on the first call. Later changes to mMediasRaw are not
                // reflected. Changes made to the returned list persist across calls and leave
                // mMediasRaw untouched.
                if (mMedias == null) {
                    mMedias = new ArrayList<>();

                    for (Media m : mMediasRaw) {
                        mMedias.add(m);
                    }
                }

                return mMedias;
            }

            /**
             * The telephone number.
             *
             * @return the telephone number
             */
            public String getPhone() {
                // Strips surrounding whitespace. Null stays null, and a blank number becomes "".
                if (mPhone != null) {
                    return mPhone.trim();
                }
                return null;
            }

            /**
             * Returns the designated value.
             *
             * @return getPolygons the polygons of the POI
             */
            public List<PolygonPoi> getPolygons() {
                return mPolygons;
            }

            /**
             * Returns the designated value of the first marker, used for building the single position of the gmap
             * marker
             *
             * @return the position of type {@link Marker}
             */
            public Marker getPosition() {
                // With no markers this logs an error and returns a fresh Marker whose coordinates
                // and id are all 0. It never returns null, so a caller placing a map pin gets 0,0.
                if(mMarkers.size() == 0){
                    MyCityLog.e("POI_NO_MARKER", "Poi " + this.getId() + " don't have any marker!");
                    return new Marker();
                }

                return mMarkers.get(0);
            }

            /**
             * Returns the designated value.
             *
             * @return getRectangles the POI surface.
             */
            public List<Rectangle> getRectangles() {
                return mRectangles;
            }

            /**
             * Get the start date.
             *
             * @return the DateTime of the start date object.
             */
            @Nullable
            public DateTime getDateStart() {
                return mStartDate;
            }

            /**
             * @return mRecommendable the flag (getter)
             */
            public boolean isRecommendable() {
                return mRecommendable;
            }

            /**
             * @return {@link MyCityConsts.EWeatherStatus} the way the temperature is
             */
            public MyCityConsts.EWeatherStatus getIdealWeather() {
                return MyCityConsts.EWeatherStatus.valueOf(mWeatherCode);
            }

            /**
             * @return web site get value
             */
            public String getWebsite() {
                return mWebsite;
            }

            /**
             * Price of the POI.
             *
             * @return price
             */
            public float getPrice() {
                return mPrice;
            }

            /**
             * Return sponsored information.
             *
             * @return the sponsor
             */
            public boolean isSponsored() {
                return mIsSponsored;
            }

            /**
             * Returns the mCoverImage
             *
             * @return the mCoverImage
             */
            public String getCover() {
                return mCoverImage;
            }

            /**
             * Checks if is contained.
             *
             * @param location
             *            the location
             * @return true, if is contained
             */
            public boolean contains(final Location location) {
                return this.contains(new GeoPoint(location.getLatitude(), location.getLongitude()));
            }

            /**
             * @param location
             *            the location
             * @return true is location is contained in the Poi surface
             */
            public boolean contains(final GeoPoint location) {
                // Shapes are tested in the order circles, rectangles, polygons, and the first hit
                // returns. Null lists are skipped, so a POI with no shapes contains no location.
                // Boundaries differ by shape: a circle includes its edge, a rectangle excludes its
                // sides, and a polygon uses the half-open rule of Polygon.isIn.
                boolean isContained = false;

                // Check all circles for position match
                if (mCircles != null) {
                    for (final Circle circle : mCircles) {
                        if (circle.isIn(location)) {
                            isContained = true;
                            break;
                        }
                    }

                    if (isContained) {
                        return true;
                    }
                }

                // Check all rectangles for position match
                if (mRectangles != null) {
                    for (final Rectangle rectangle : mRectangles) {
                        if (rectangle.isIn(location)) {
                            isContained = true;
                            break;
                        }
                    }

                    if (isContained) {
                        return true;
                    }
                }

                // Check all polygons for position match
                if (mPolygons != null) {
                    for (final PolygonPoi polygonObject : mPolygons) {
                        if (polygonObject.getPolygon().isIn(location)) {
                            isContained = true;
                            break;
                        }
                    }

                    if (isContained) {
                        return true;
                    }
                }

                return false;
            }

            /**
             * @return the region of the poi
             */
            public int getRegion() {
                return mRegion;
            }

            @Override
            public String toString() {
                return this.getId() + ":" + this.getDefaultTitle() + "[" + this.getCategory() + "]";
            }
        }

        /**
         * Represents an opening period on a list of schedules on a specific day.
         */
        public static class Period extends AbstractObject {

            /**
             * Start date
             */
            @SerializedName("start_date")
            private DateTime mStartDate;

            /**
             * End date
             */
            @SerializedName("end_date")
            private DateTime mEndDate;

            /**
             * List of the schedules associated to the period
             */
            @SerializedName("schedules")
            private List<Schedule> mSchedules;

            /**
             * @return StartDate for the period
             */
            public DateTime getStartDate() {
                return mStartDate;
            }

            /**
             * @return DateEnd for the period
             */
            public DateTime getEndDate() {
                return mEndDate;
            }

            /**
             * @return The list of schedules
             */
            public List<Schedule> getSchedules() {
                return mSchedules;
            }
        }

        /**
         * Represents a messages
         */
        public static class Message extends AbstractObject {

            /**
             * Creation date
             */
            @SerializedName("date")
            private DateTime mDate;

            /**
             * message content
             */
            @SerializedName("content")
            private String mContent;

            /**
             * message data as a JSON string
             */
            @SerializedName("data")
            private String mData;

            /**
             * @return the date as a DateTime
             */
            @Nullable
            public DateTime getDate() {
                return mDate;
            }

            /**
             * @param mDate
             *            the creation date
             * @param mContent
             *            the message content
             * @param mData
             *            the message data
             */
            public Message(final DateTime mDate, final String mContent, final String mData) {
                this.mDate = mDate;
                this.mContent = mContent;
                this.mData = mData;
            }

            /**
             * @return mContent
             */
            public String getContent() {
                // Never returns null; missing content comes back as "".
                return mContent != null ? mContent : "";
            }

            /**
             * @return mData
             */
            @Nullable
            public JSONObject getData() {
                // The data is parsed afresh on every call, so changes to the returned object are
                // not kept. Any exception while parsing yields null instead of propagating.
                try {
                    return new JSONObject(this.mData);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        /**
         * Media data
         */
        public static class Media extends AbstractCategorizedObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -2339792297119833034L;

            /**
             * media source
             */
            @SerializedName("source")
            private String mSource;

            /**
             * media mime type
             */
            @SerializedName("mime")
            private String mMimeType;

            /**
             * media content
             */
            @SerializedName("content")
            private String mContent;

            @Deprecated
            public String getMimeType() {
                return mMimeType;
            }

            /**
             * @return the media mime type
             */
            public EMime getMime() {
                return EMime.getFromString(mMimeType);
            }

            /**
             * @return this POI's media mime
             */
            public EPoiMediaMime getPoiMime() {
                try {
                    // The mime string must equal an EPoiMediaMime constant name exactly, including
                    // case. An unknown name gives null.
                    return EPoiMediaMime.valueOf(mMimeType);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }

            /**
             * @return the media source
             */
            public String getSource() {
                return mSource;
            }

            /**
             * @return the media content
             */
            public String getContent() {
                return mContent;
            }

            /**
             * Set media category.
             *
             * @param cat
             *            the new category
             */
            public void setCategory(final Category cat) {
                // Replaces the category reference on this media only. The Category object itself
                // is not altered.
                this.mCategory = cat;
            }

        }

        /**
         * Represents a mobile application
         */
        public static class MobileApp extends AbstractLabeledObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -1283675735526952377L;

            /**
             * The url
             */
            @SerializedName("url")
            private String mUrl;

            /**
             * The application icon
             */
            @SerializedName("icon")
            private String mIcon;

            /**
             * @return url
             */
            public String getUrl() {
                return mUrl;
            }

            /**
             * @return icon
             */
            public String getIcon() {
                return mIcon;
            }
        }

        /**
         * Module descriptor (does not descripe the module headers or comments)
         */
        public static class ModuleDescriptor extends AbstractObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -995372296298154520L;

            /**
             * name of the module
             */
            @SerializedName("name")
            private String mName;

            /**
             * The module's identifier
             */
            @SerializedName("identifier")
            private String mIdentifier;

            /**
             * Version of the module
             */
            @SerializedName("version")
            public long mVersion;

            /**
             * @return the identifier
             */
            public String getIdentifier() {
                return mIdentifier;
            }

            /**
             * @return mName of given module
             */
            public String getName() {
                return mName;
            }

            /**
             * @return version of the modules description
             */
            public long getVersion() {
                return mVersion;
            }

            @Override
            public String toString() {
                return this.getName() + "(" + this.getId() + "." + this.getIdentifier() + ")";
            }
        }

        /**
         * Represents a map layer
         */
        public static class Layer extends AbstractLabeledObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 8889172177214671726L;

            /**
             * The WMS server
             */
            @SerializedName("wms_server")
            private String mWmsServer;

            /**
             * @return the mWmsServer
             */
            public String getWmsServer() {
                return mWmsServer;
            }
        }

        /**
         * Represents a language
         */
        public static class Language extends AbstractLabeledObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -449637155808128423L;

            /**
             * Code identifier of the language ("en", "it"...)
             */
            @SerializedName("code")
            private String mCode;

            /**
             * @return the code
             */
            public String getCode() {
                return mCode;
            }
        }

        /**
         * Represents a region
         */
        public static class Region extends AbstractLabeledObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -1283675735526952377L;

            /**
             * The region's languages objects
             */
            @SerializedName("languages")
            private List<Language> mLanguages;

            /**
             * The region's modules key (only keys) object
             */
            @SerializedName("modules")
            private List<ModuleDescriptor> mModules;

            /**
             * Visibility
             */
            @SerializedName("visibility")
            private boolean mIsVisible;

            /**
             * Outline polygon of the region
             */
            @SerializedName("polygon")
            private Polygon mPolygon;

            /**
             * Region's map zoom level
             */
            @SerializedName("zoomLevel")
            private int mZoomLevel;

            /**
             * @return mLanguages
             */
            public List<Language> getLanguages() {
                return mLanguages;
            }

            /**
             * @return mModules
             */
            public List<ModuleDescriptor> getModules() {
                return mModules;
            }

            /**
             * @return the mIsVisible
             */
            public boolean isVisible() {
                return mIsVisible;
            }

            /**
             * @return the mPolygon
             */
            public Polygon getPolygon() {
                return mPolygon;
            }

            /**
             * @return the zoomLevel
             */
            public int getZoomLevel() {
                return mZoomLevel;
            }

        }

        /**
         * Represents an application
         */
        public static class Application extends AbstractLabeledObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 3395603344163613672L;

            /**
             * The version of the android app instance registered on the backend
             */
            @SerializedName("android_version")
            private String mVersion;

            /**
             * The app instance ID.
             */
            @SerializedName("android_app_id")
            private String mAppId;

            /**
             * The url
             */
            @SerializedName("url")
            private String mUrl;

            /**
             * The Android application icon
             */
            @SerializedName("icon")
            private String mIcon;

            /**
             * Visibility
             */
            @SerializedName("visibility")
            private boolean mIsVisible;

            /**
             * Outline polygon of the application
             */
            @SerializedName("polygon")
            private Polygon mArea;

            /**
             * Push notification key for app Android
             */
            @SerializedName("push_key_android")
            private String mPushKey;

            /**
             * @return mPushKey
             */
            public String getPushKey() {
                return mPushKey;
            }

            /**
             * @return the mArea
             */
            public Polygon getArea() {
                return mArea;
            }

            /**
             * @return the mUrl
             */
            public String getUrl() {
                return mUrl;
            }

            /**
             * @return the mIcon
             */
            public String getIcon() {
                return mIcon;
            }

            /**
             * @return true if this application is visible
             */
            public boolean isVisible() {
                return mIsVisible;
            }

            /**
             * @return the mAppId
             */
            public String getAppId() {
                return mAppId;
            }

            /**
             * @return the mVersion, or -1 if missing or not a number
             */
            public int getVersion() {
                // Returns -1 for null or blank. The untrimmed string is parsed, so " 12" also
                // gives -1. "42" gives 42, while "4.2" and values beyond the int range give -1.
                if ((mVersion == null) || mVersion.trim().isEmpty()) {
                    return -1;
                }
                try {
                    return Integer.valueOf(mVersion);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }

        /**
         * Represents a marker or a region of interest
         */
        public static class Marker extends Position {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 1137682670492054969L;

            /**
             * Marker's source
             */
            @SerializedName("source")
            private String mSource;

            /**
             * @return the source
             */
            public String getSource() {
                return mSource;
            }

        }

        /**
         * A group of visits
         */
        public static class VisitGroup extends AbstractTouristicGroupObject<Visit> {
            /**
             * list of visits
             */
            @SerializedName("visits")
            private List<Visit> mVisits;

            @Override
            public List<Integer> getObjectIds() {
                // Ids are filled lazily on the first call, in visit order, with duplicates kept.
                // With no visits the list stays empty and this check runs again on each call. The
                // returned list is the cached field itself, so a caller that modifies it changes
                // every later result.
                if (mObjectIds.isEmpty()) {
                    for (Visit visit : mVisits) {
                        mObjectIds.add(visit.getId());
                    }
                }
                return mObjectIds;
            }

            /**
             * @return the list of visits
             */
            public List<Visit> getVisits() {
                return mVisits;
            }
        }

        /**
         * A group of POIs
         */
        public static class PoiGroup extends AbstractTouristicGroupObject<Poi> {
            /**
             * list of pois
             */
            @SerializedName("pois")
            private List<Poi> mPois;

            @Override
            public List<Integer> getObjectIds() {
                // Same lazy fill as VisitGroup: ids are taken in POI order on the first call. The
                // cached list itself is returned, so changes made by callers persist.
                if (mObjectIds.isEmpty()) {
                    for (Poi poi : mPois) {
                        mObjectIds.add(poi.getId());
                    }
                }
                return mObjectIds;
            }

            /**
             * @return the list of pois
             */
            public List<Poi> getPois() {
                return mPois;
            }
        }

        /**
         * Abstract class for grouped touristic objects
         *
         * @param <T>
         *            the touristic object type
         */
        public abstract static class AbstractTouristicGroupObject<T extends AbstractTouristicObject>
                extends AbstractTranslatedObject {

            /**
             * Object identifier
             */
            @SerializedName("identifier")
            protected String mIdentifier;

            /**
             * Group description
             */
            @SerializedName("description")
            protected String mDescription;

            /**
             * The url of the group cover
             */
            @SerializedName("cover_image")
            String mCover;

            /**
             * List of every object id
             */
            List<Integer> mObjectIds = new LinkedList<>();

            /**
             * @return the mIdentifier
             */
            public String getIdentifier() {
                return mIdentifier;
            }

            /**
             * @return Object ID list
             */
            public abstract List<Integer> getObjectIds();

            /**
             * @return The url to the cover image of the group
             */
            public String getCover() {
                return mCover;
            }

        }

        /**
         * A quiz
         */
        public static class Quizz extends AbstractTranslatedObject {

            /**
             * Whether this quizz is a team building one
             */
            @SerializedName("teambuilding")
            private boolean mIsTeamBuilding;

            /**
             * Points
             */
            @SerializedName("points")
            private int mPoints;

            /**
             * level
             */
            @SerializedName("level")
            private QuizzLevel mLevel;

            /**
             * Poi
             */
            @SerializedName("poi")
            private Poi mPoiID;

            /**
             * Type
             */
            @SerializedName("type")
            private int mType;

            /**
             * Image
             */
            @SerializedName("image_url")
            private String mImageUrl;

            /**
             * Updated
             */
            @SerializedName("updated")
            private DateTime mUpdated;

            /**
             * Created
             */
            @SerializedName("created")
            private DateTime mCreated;

            /**
             * Question
             */
            @SerializedName("question")
            private QuizzQuestion mQuestion;

            /**
             * Description
             */
            @SerializedName("description")
            private String mDescription;

            /**
             * The text to display when the quiz is complete
             */
            @SerializedName("end_text")
            private String mEndText;

            /**
             * @return the type
             */
            public QuizzItem.QUIZZ_TYPE getType() {
                return QuizzItem.QUIZZ_TYPE.get(this.mType);
            }

            /**
             * @return the level
             */
            public QuizzLevel getLevel() {
                return mLevel;
            }

            /**
             * @return the poiID
             */
            @Nullable
            public Integer getPoiID() {
                // Only the id of the nested POI is exposed. The result is null when the JSON
                // carries no poi.
                return mPoiID == null ? null : mPoiID.getId();
            }

            /**
             * @return the points
             */
            public int getPoints() {
                return mPoints;
            }

            /**
             * @return the ImageUrl
             */
            public String getImageUrl() {
                return mImageUrl;
            }

            /**
             * Description
             *
             * @param locale
             *            the locale
             * @return the description
             */
            public String getDescription(final Locale locale) {
                return super.findTranslation("description", locale, mDescription);
            }

            /**
             * The text to display when the quiz is complete
             *
             * @param locale the locale
             * @return the end text
             */
            public String getEndText(final Locale locale) {
                // The translation field is "endText", which differs from the JSON name end_text of
                // the default value.
                return super.findTranslation("endText", locale, mEndText);
            }

            /**
             * Returns the designated value.
             *
             * @return mQuestion the question
             */
            public QuizzQuestion getQuestion() {
                return mQuestion;
            }

            /**
             * @return mIsTeamBuilding
             */
            public boolean isIsTeamBuilding() {
                return mIsTeamBuilding;
            }
        }

        /**
         * Represents a quizz level
         */
        public static class QuizzLevel extends AbstractLabeledObject {

            /**
             * Identifier
             */
            @SerializedName("identifier")
            private String mIdentifier;

            /**
             * @return the mIdentifier
             */
            public String getIdentifier() {
                return mIdentifier;
            }

            @Override
            public String toString() {
                return mIdentifier;
            }
        }

        /**
         * Represents a quizz question
         */
        public static class QuizzQuestion extends AbstractTranslatedObject {

            /**
             * Question
             */
            @SerializedName("question")
            private String mQuestion;

            /**
             * List of possible responses
             */
            @SerializedName("responses")
            private List<QuizzResponse> mResponses;

            /**
             * Question title
             *
             * @param locale
             *            the locale
             * @return the question text
             */
            public String getTitleQuestion(final Locale locale) {
                return super.findTranslation("question", locale, mQuestion);
            }

            /**
             * @return the responses
             */
            public List<QuizzResponse> getResponses() {
                return mResponses;
            }

            /**
             * @return CorrectResponse
             */
            public QuizzResponse getCorrectResponse() {
                // Returns the first response, in list order, whose valid flag is true, or null
                // when none is.
                for (final QuizzResponse response : this.mResponses) {
                    if (response.isValid()) {
                        return response;
                    }
                }
                return null;
            }
        }

        /**
         * Represents a quizz response
         */
        public static class QuizzResponse extends AbstractTranslatedObject {

            /**
             * response
             */
            @SerializedName("response")
            private String mResponse;

            /**
             * Is valid
             */
            @SerializedName("valid")
            private Boolean mIsValid;

            /**
             * Getter
             */
            public String getText(final Locale locale) {
                return super.findTranslation("response", locale, mResponse);
            }

            /**
             * Getter
             */
            public Boolean isValid() {
                return mIsValid;
            }
        }

        /**
         * Represents a POI category
         */
        public static class Category extends AbstractTranslatedObject implements Comparable<Category> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -694728828681219096L;

            /**
             * The category's parent
             */
            @SerializedName("parent")
            private Category mParent;

            /**
             * Type
             */
            @SerializedName("type")
            private int mType;

            /**
             * Category's identifier
             */
            @SerializedName("identifier")
            private java.lang.String mIdentifier;

            /**
             * @return mParent
             */
            public Category getParent() {
                return mParent;
            }

            /**
             * @return mType
             */
            public int getType() {
                return mType;
            }

            /**
             * @return mIdentifier
             */
            public String getIdentifier() {
                return mIdentifier;
            }

            @Override
            public int compareTo(@NotNull Category another) {
                // Orders by default title ignoring case, so "alpine" and "Alpine" compare as
                // equal.
                return this.getDefaultTitle().compareToIgnoreCase(another.getDefaultTitle());
            }
        }

        /**
         * An offer proposed by a POI
         */
        public static class Offer extends AbstractJsonStruct.AbstractObject {
            /**
             * The poi_id owning the offer
             */
            @SerializedName("poi_id")
            protected Integer mPoiId;

            /**
             * The date from which this offer is active
             */
            @SerializedName("start_date")
            protected DateTime mStart;

            /**
             * The date from which this offer is not anymore active
             */
            @SerializedName("end_date")
            protected DateTime mEnd;

            /**
             * A hashtable of translations; indexed by locale and then by field
             */
            @SerializedName("translations")
            protected HashMap<java.lang.String, HashMap<java.lang.String,
                    java.lang.String>> mTranslations;

            /**
             * The discounts associated with this offer
             */
            @SerializedName("discounts")
            protected List<Discount> mDiscounts;

            /**
             * @param locale
             *            the locale
             * @return the title for the requested locale
             */
            public String getTitle(final Locale locale) {
                // Looks up the field "title"; the result can be null if the chosen language lacks
                // it.
                return findTranslation("title", locale);
            }

            /**
             * @return the id associated with the POI owning the offer
             */
            public Integer getPoiId() {
                return mPoiId;
            }

            /**
             * @param locale
             *            the locale
             * @return the description for the requested locale
             */
            public String getDescription(final Locale locale) {
                return findTranslation("description", locale);
            }

            /**
             * Return the start date
             *
             * @return the start date
             */
            @Nullable
            public DateTime getStart() {
                return mStart;
            }

            /**
             * Return the end date
             *
             * @return the end date
             */
            @Nullable
            public DateTime getEnd() {
                return mEnd;
            }

            /**
             * Return the associated discounts
             * @return the list of discounts
             */
            public List<Discount> getDiscounts() {
                // The empty list is created anew on each call and not stored, so anything added to
                // it is lost.
                return mDiscounts != null ? mDiscounts : new ArrayList<Discount>();
            }

            /**
             * Find a translation in one of the translation fields
             *
             * @param field
             *            the field to look for translation
             * @param locale
             *            The locale
             * @return {@link String} of the field translation or null
             */
            protected String findTranslation(final String field, final Locale locale) {
                String resp = "";
                // Keys of mTranslations are language codes looked up exactly (case-sensitive)
                // against locale.getLanguage(). A null or empty map gives "". A present language
                // whose map lacks the field gives null.
                if ((mTranslations == null) || mTranslations.isEmpty()) {
                    return resp;
                }
                final HashMap<String, String> respMap = mTranslations.get(locale.getLanguage());
                // When the language is missing, the fallback takes the first inner map in HashMap
                // iteration order, which does not follow insertion order. That map may lack the
                // field as well, giving null.
                if (respMap != null) {
                    return respMap.get(field);
                }

                // We took a random language, as the requested
                // language was not found
                return mTranslations.values().iterator().next().get(field);
            }
            /** Discount **/
            public static class Discount extends AbstractObject {
                /**
                 * A hashtable of translations; indexed by locale and then by field
                 */
                @SerializedName("translations")
                protected HashMap<java.lang.String, HashMap<java.lang.String,
                        java.lang.String>> mTranslations;

                /**
                 * Find a translation in one of the translation fields
                 *
                 * @param field
                 *            the field to look for translation
                 * @param l
                 *            The locale
                 * @return {@link String} of the field translation or null
                 */
                protected String findTranslation(final String field, final Locale l) {
                    String resp = "";
                    // Same rules as Offer.findTranslation: a null or empty map gives "", and a
                    // language code is matched exactly. A present language without the field gives
                    // null.
                    if ((mTranslations == null) || mTranslations.isEmpty()) {
                        return resp;
                    }
                    final HashMap<String, String> respMap = mTranslations.get(l.getLanguage());
                    // A missing language falls back to the first inner map in HashMap iteration
                    // order, which may also lack the field.
                    if (respMap != null) {
                        return respMap.get(field);
                    }

                    // We took a random language, as the requested
                    // language was not found
                    return mTranslations.values().iterator().next().get(field);
                }

                /**
                 * @param locale
                 *            the locale
                 * @return the title for the requested locale
                 */
                public String getTitle(final Locale locale) {
                    return findTranslation("title", locale);
                }
                /**
                 * @param locale
                 *            the locale
                 * @return the description for the requested locale
                 */
                public String getDescription(final Locale locale) {
                    return findTranslation("description", locale);
                }
            }

        }

        /**
         * A media associated to a category
         */
        public static class CategoryMedia extends AbstractCategorizedObject {

            /**
             * The media associated to the category
             */
            @SerializedName("media")
            private Media mMedia;

            /**
             * The subtitle displayed on the media overlay
             */
            @SerializedName("subtitle")
            private String mSubtitle;

            /**
             * The content
             */
            @SerializedName("content")
            private String mContent;

            /**
             * @return mMedia
             */
            public Media getMedia() {
                return mMedia;
            }

            /**
             * Get the subtitle displayed on the media overlay
             *
             * @return the subtitle statically set on server
             */
            public String getSubtitle() {
                return this.mSubtitle;
            }

            /**
             * @return getContent
             */
            public String getContent() {
                return mContent;
            }
        }

        /**
         * Represents a touristic object (Visit, POI, ...)
         */
        public static abstract class AbstractTouristicObject extends AbstractCategorizedObject {

            /**
             * Object duration
             */
            @SerializedName("duration")
            private int mDuration;

            /**
             * Lead
             */
            @SerializedName("lead")
            private String mLead;

            /**
             * Content
             */
            @SerializedName("content")
            private String mContent;

            /**
             * Practical
             */
            @SerializedName("practical")
            private String mPractical;

            /**
             * List of the object's periods
             */
            @SerializedName("periods")
            private List<Period> mPeriodsList;

            /**
             * @param locale
             *            the locale
             * @return the lead description
             */
            public String getLead(final Locale locale) {
                // A translation takes precedence over the plain field, which is used only when the
                // translation is null; an empty translation still wins. The second lookup is
                // served from the cache when the first one found a value.
                return super.findTranslation(LABEL_LEAD, locale) == null ? mLead : super.findTranslation(LABEL_LEAD,
                        locale);
            }

            /**
             * Get the description
             *
             * @param locale
             *            the locale
             * @return the POI's description
             */
            public String getDescription(final Locale locale) {
                // Same precedence as getLead, using the "content" translation field.
                return super.findTranslation(LABEL_CONTENT, locale) == null ? mContent : super.findTranslation(
                        LABEL_CONTENT, locale);
            }

            /**
             * Returns the designated value.
             *
             * @param locale
             *            the locale
             * @return mPractical the practical information
             */
            public String getPractical(final Locale locale) {
                // Same precedence as getLead, using the "practical" translation field.
                return super.findTranslation("practical", locale) == null ? mPractical : super.findTranslation(
                        "practical", locale);
            }

            /**
             * @return mDuration of the object
             */
            public int getDuration() {
                return mDuration;
            }

            /**
             * Returns the designated value.
             *
             * @return the periods
             */
            public List<Period> getPeriodsList() {
                return mPeriodsList;
            }
        }

        /**
         * A step of a visit
         */
        public static class Step extends AbstractObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -867838089856783152L;

            /**
             * The POI associated to the step
             */
            @SerializedName("poi")
            private Poi mPoi;

            /**
             * The position within the Visit list
             */
            @SerializedName("position")
            private int mPosition;

            /**
             * A boolean stating whether this step is the start
             */
            @SerializedName("is_start")
            private boolean mIsStart = false;

            /**
             * @return mPoi
             */
            public Poi getPoi() {
                return mPoi;
            }

            /**
             * Returns the designated value.
             *
             * @return mPosition the step number from
             */
            public int getPosition() {
                return mPosition;
            }

            /**
             * Returns this step's is_start flag
             *
             * @return mIsStart the flagging
             */
            public boolean isStart() {
                return mIsStart;
            }
        }

        /**
         * A point of a path
         */
        public static class Line extends Position {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -148865396886947521L;

            /**
             * A ligne index
             */
            @SerializedName("position")
            private int mPosition;

            /**
             * Elevation of the ligne
             */
            @SerializedName("elevation")
            private float mElevation;

            /**
             * Is a path
             */
            @SerializedName("path")
            private Path mPath;

            /**
             * @return mElevation
             */
            public float getElevation() {
                return mElevation;
            }

            /**
             * Returns the designated value.
             *
             * @return mPath the line paths
             */
            public Path getPath() {
                return mPath;
            }

            /**
             * Returns the designated value.
             *
             * @return mPosition the lign's position
             */
            public int getPosition() {
                return mPosition;
            }

            @Override
            public String toString() {
                return this.mPosition + " - " + this.getLocation();
            }
        }

        /**
         * A visit is a thematic tour that makes use of paths and POIs to build a series of steps. The process of
         * touring itself is described in Steps.
         */
        public static class Visit extends AbstractTouristicObject {

            /**
             * Generated serial version UID
             */
            private static final long serialVersionUID = -4044741086869678472L;

            /**
             * Color
             */
            @SerializedName("color")
            private String mColor;

            /**
             * The cover of the product specified
             */
            @SerializedName("cover_image")
            private String mCover;

            /**
             * Length
             */
            @SerializedName("length")
            private float mLength;

            /**
             * List of paths
             */
            @SerializedName("paths")
            private List<Path> mPathsList;

            /**
             * Steps of the visit
             */
            @SerializedName("steps")
            private List<Step> mStepsList;

            /**
             * If this visit is hunt a treasure.
             */
            @SerializedName("hunt_treasure")
            private boolean mIsTreasureHunt;

            /**
             * Medias
             */
            @SerializedName("medias")
            private List<Media> mMedias;

            /**
             * Position of the visit
             */
            @SerializedName("position")
            private float mPosition;

            /**
             * If this visit is a game.
             */
            @SerializedName("is_game")
            private boolean mIsGame;

            /**
             * Groups
             */
            @SerializedName("groups")
            private List<VisitGroup> mGroups;

            /**
             * This will add indicators
             */
            @SerializedName("indicators")
            private List<Indicator> mIndicators;

            /**
             * Address
             */
            @SerializedName("contact_address")
            private String mAddress;

            /**
             * Address City
             */
            @SerializedName("contact_city")
            private String mCity;

            /**
             * Address Email
             */
            @SerializedName("contact_email")
            private String mEmail;

            /**
             * Address Phone
             */
            @SerializedName("contact_phone")
            private String mPhone;

            /**
             * Difficulty level
             */
            @SerializedName("difficulty")
            private int mDifficulty;

            /**
             * Positive and negative height difference
             */
            @SerializedName("positive_height_difference")
            private float mClimbs;

            @SerializedName("negative_height_difference")
            private float mDescent;

            /**
             * @return VisitGroups
             */
            public List<VisitGroup> getGroups() {
                return mGroups;
            }

            /**
             * @return Indicators
             */
            public List<Indicator> getIndicators() {
                return mIndicators;
            }

            /**
             * @return the color corresponding to the visit color, black if it can't be parsed
             */
            @ColorInt
            public int getColor() {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of color names, and
                // throws for anything else. Catching Exception also covers a null mColor. The
                // fallback retries a value without "#" by prefixing it, so "FF0000" gives red. A
                // null value, or an unparseable value already starting with "#", gives black.
                try {
                    return Color.parseColor(mColor);
                } catch (Exception e1) {
                    if (mColor == null || mColor.startsWith("#")) {
                        return Color.BLACK;
                    } else {
                        try {
                            return Color.parseColor("#" + mColor);
                        } catch (IllegalArgumentException e) {
                            Log.d("VISIT_COLOR", e.getMessage());
                            return Color.BLACK;
                        }
                    }
                }
            }

            /**
             * @param color
             *            The color integer
             */
            public void setColor(@ColorInt int color) {
                // Format the hexadecimal string with hexadecimal formatter
                mColor = String.format("#%06X", (0xFFFFFF & color));
            }

            /**
             * Returns the designated value.
             *
             * @return mCover the cover
             */
            public String getCover() {
                return mCover;
            }

            /**
             * Returns the designated value.
             *
             * @return mLength the length
             */
            public float getLength() {
                return mLength;
            }

            /**
             * Returns the designated value.
             *
             * @return mPaths the pathlist
             */
            public List<Path> getPaths() {
                return mPathsList;
            }

            /**
             * Returns the designated value.
             *
             * @return the POIs of the steps
             */
            public List<Poi> getPois() {
                List<Poi> pois = new ArrayList<>();
                // One entry per step, in step order. Repeated POIs and steps without a POI (null)
                // are kept as they are.
                for (Step step : mStepsList) {
                    pois.add(step.getPoi());
                }

                return pois;
            }

            /**
             * Returns the designated value.
             *
             * @return mSteps the steps
             */
            public List<Step> getSteps() {
                return mStepsList;
            }

            /**
             * See if it is a treasure hunt.
             *
             * @return if it is a treasure hunt
             */
            public boolean isTreasureHunt() {
                return mIsTreasureHunt;
            }

            /**
             * Returns the designated value.
             *
             * @return true, if is game
             */
            public boolean isGame() {
                return mIsGame;
            }

            /**
             * Returns the designated value.
             *
             * @return the medias (can be null)
             */
            public List<Media> getMedias() {
                return mMedias;
            }

            /**
             * @return the position of the visit
             */
            public float getPosition() {
                return mPosition;
            }

            /**
             * @return the address
             */
            public String getAddress() {
                return mAddress;
            }

            /**
             * @return the city
             */
            public String getCity() {
                return mCity;
            }

            /**
             * @return the email
             */
            public String getEmail() {
                return mEmail;
            }

            /**
             * @return the phone
             */
            public String getPhone() {
                return mPhone;
            }

            /**
             * @return the climbs
             */
            public float getClimbs() {
                return mClimbs;
            }

            /**
             * @return the mDescent
             */
            public float getDescent() {
                return mDescent;
            }

            /**
             * @return the mDifficulty
             */
            public int getDifficulty() {
                return mDifficulty;
            }
        }

        /**
         * A path made of lines
         */
        public static class Path extends AbstractObject {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -1657304256251402979L;

            /**
             * Lines list
             */
            @SerializedName("lines")
            private List<Line> mLines;

            /**
             * @return mLines sorted by position.
             */
            public Set<Line> getLines() {
                // Builds a new set on every call, ordered by ascending position. TreeSet treats a
                // comparator result of 0 as a duplicate, so of several lines sharing a position
                // only the first one in mLines is kept. For positions 3, 1, 3 the set holds the
                // line at 1 and the first line at 3.
                final Set<Line> set = new TreeSet<>(new Comparator<Line>() {

                    @Override
                    public int compare(final Line object1, final Line object2) {
                        return object1.getPosition() - object2.getPosition();
                    }
                });

                set.addAll(mLines);

                return set;
            }
        }

        /**
         * Module's object representing a translation set.
         */
        public static class Translation extends AbstractObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -6199220939187010878L;

            /**
             * Translation's locale
             */
            @SerializedName("locale")
            private java.lang.String mLocale;

            /**
             * Field name
             */
            @SerializedName("field")
            private java.lang.String mField;

            /**
             * Translation content
             */
            @SerializedName("content")
            private java.lang.String mContent;

            /**
             * Query a translation's value
             *
             * @param pField
             *            the field name
             * @param pLocal
             *            queried locale
             * @return value fetch
             */
            public java.lang.String get(final java.lang.String pField, final java.util.Locale pLocal) {
                // Matches on language only, ignoring case and country: locale fr_CH matches an
                // entry whose locale is "fr" or "FR". The field name also ignores case. Any
                // mismatch returns null so the caller moves on to the next entry.
                if (this.mLocale.equalsIgnoreCase(pLocal.getLanguage()) && this.mField.equalsIgnoreCase(pField)) {
                    return mContent;
                }
                return null;
            }
        }

        /**
         * Schedule object. a scheduler is an information set starting and stopping at a defined time every week
         */
        public static class Schedule extends AbstractObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 7281841298245318221L;

            /**
             * Start time
             */
            @SerializedName("start_time")
            private DateTime mStartTime;

            /**
             * Stop time
             */
            @SerializedName("stop_time")
            private DateTime mStopTime;

            /**
             * Weekday entry
             */
            @SerializedName("day")
            private int mDayNumber;

            /**
             * @return mDay
             */
            public int getDay() {
                return mDayNumber;
            }

            /**
             * @return opening
             */
            public LocalTime getOpening() {
                // Only the time of day is kept, in the time zone carried by the DateTime; the date
                // part is dropped.
                return this.mStartTime.toLocalTime();
            }

            /**
             * @return closing
             */
            public LocalTime getClosing() {
                // Same as getOpening: the date part is dropped and only the stop time of day is
                // kept.
                return this.mStopTime.toLocalTime();
            }

        }

        /**
         * A geolocated indicator displayed with a pictogram
         */
        public static class Indicator extends AbstractTranslatedObject
                implements ClusterItem, Comparable<Indicator> {

            /**
             * Latitude
             */
            @SerializedName("latitude")
            private float mLatitude;

            /** Longitude */
            @SerializedName("longitude")
            private float mLongitude;

            /**
             * Indicator pictogram identifier
             */
            @SerializedName("pictogram")
            private String mPictoIdentifier;

            /**
             * Every different type of icon
             */
            public enum PictogramType {
                unknown, electricity, tourist_activity, bus_stop, local_producer, dangerous_crossroad, wine_cellar,
                big_slope, railway_station, hotel, tourist_info, monument, museum, level_crossing, slippery_path,
                playground, picnic_place, point_of_view, restaurant, wc;
            }

            public String getPictoIdentifier() {
                return mPictoIdentifier;
            }

            public PictogramType getPictoType() {
                // Matches are exact and case-sensitive, and anything unmatched falls through to
                // unknown. A new pictogram needs both an enum constant and a branch here.
                if (mPictoIdentifier.equals("indic_voe_hotel")) {
                    return PictogramType.hotel;
                } else if (mPictoIdentifier.equals("indic_voe_info_tourisme")) {
                    return PictogramType.tourist_info;
                } else if (mPictoIdentifier.equals("indic_voe_monument_historique")) {
                    return PictogramType.monument;
                } else if (mPictoIdentifier.equals("indic_voe_musee")) {
                    return PictogramType.museum;
                } else if (mPictoIdentifier.equals("indic_voe_passage_a_niveau")) {
                    return PictogramType.level_crossing;
                } else if (mPictoIdentifier.equals("indic_voe_passage_glissant")) {
                    return PictogramType.slippery_path;
                } else if (mPictoIdentifier.equals("indic_voe_place_de_jeux")) {
                    return PictogramType.playground;
                } else if (mPictoIdentifier.equals("indic_voe_place_de_piquenique")) {
                    return PictogramType.picnic_place;
                } else if (mPictoIdentifier.equals("indic_voe_point_de_vue")) {
                    return PictogramType.point_of_view;
                } else if (mPictoIdentifier.equals("indic_voe_restaurant")) {
                    return PictogramType.restaurant;
                } else if (mPictoIdentifier.equals("indic_voe_acces_electricite")) {
                    return PictogramType.electricity;
                } else if (mPictoIdentifier.equals("indic_voe_wc")) {
                    return PictogramType.wc;

                } else if (mPictoIdentifier.equals("indic_voe_activite_touristique")) {
                    return PictogramType.tourist_activity;
                } else if (mPictoIdentifier.equals("indic_voe_arret_de_bus")) {
                    return PictogramType.bus_stop;
                } else if (mPictoIdentifier.equals("indic_voe_artisan_du_terroir")) {
                    return PictogramType.local_producer;
                } else if (mPictoIdentifier.equals("indic_voe_carrefour_dangereux")) {
                    return PictogramType.dangerous_crossroad;
                } else if (mPictoIdentifier.equals("indic_voe_cave")) {
                    return PictogramType.wine_cellar;
                } else if (mPictoIdentifier.equals("indic_voe_denivellation_importante")) {
                    return PictogramType.big_slope;
                } else if (mPictoIdentifier.equals("indic_voe_gare")) {
                    return PictogramType.railway_station;
                }

                return PictogramType.unknown;
            }

            @Override
            public LatLng getPosition() {
                // A coordinate of exactly 0 is treated as missing. If either latitude or longitude
                // is 0 the result is null, so an indicator on the equator or the prime meridian
                // has no position.
                if ((mLatitude != 0) && (mLongitude != 0)) {
                    return new LatLng(mLatitude, mLongitude);
                }
                return null;
            }

            /**
             * Description
             *
             * @param locale
             *            the locale
             * @return description
             */
            public String getDescription(final Locale locale) {
                // Reads the translation field "title", not the "name" field used by getTitle.
                // There is no default fallback, so the result can be null.
                return super.findTranslation("title", locale);
            }

            @Override
            public int compareTo(@NonNull final Indicator anotherInstance) {
                return -1;
            }
        }

        /**
         * Information entry (posted news)
         */
        public static class NewsItem extends AbstractObject {

            /** The Constant serialVersionUID. */
            private static final long serialVersionUID = 424217015107147371L;

            /** The item title. */
            @SerializedName("title")
            private String mTitle;

            /** The item URL. */
            @SerializedName("link")
            private String mLink;

            /** Unparsed image. */
            @SerializedName("image")
            private String mImage = UNPARSED;

            /** Unparsed message. */
            private static final String UNPARSED = "unparsed";

            /** The Constant XML_FIELD_DIV. */
            private static final String XML_FIELD_DIV = "//div";

            /** The Constant XML_ATTITBUE_SRC. */
            private static final String XML_ATTITBUE_SRC = "src";

            /**
             * The item description.
             */
            @SerializedName("description")
            private String mDescription;

            /**
             * Returns the designated value.
             *
             * @return mTitle the title
             */
            public String getTitle() {
                return mTitle;
            }

            /**
             * Returns the designated value.
             *
             * @return mDescription the description
             */
            public String getDescription() {
                return mDescription;
            }

            /**
             * Returns the designated value.
             *
             * @return getUrl the url
             */
            public String getUrl() {
                return mLink;
            }
        }

        /**
         * Represents a map area
         */
        public static class Map extends AbstractObject {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -2460338842881467670L;

            /**
             * West side
             */
            @SerializedName("west")
            private double mWest;

            /**
             * North side
             */
            @SerializedName("north")
            private double mNorth;

            /**
             * South side
             */
            @SerializedName("south")
            private double mSouth;

            /**
             * East side
             */
            @SerializedName("east")
            private double mEast;

            /**
             * Objectc's surface boundaries
             */
            private transient Bounds mBounds;

            /**
             * @return this object representing the surface boundaries
             */
            public Bounds getBounds() {
                // Built lazily on the first call. The field is transient, so it is not serialized
                // and is rebuilt after deserialization. Bounds receives the values in the order
                // north, south, west, east.
                if (mBounds == null) {
                    mBounds = new Bounds(this.mNorth, this.mSouth, this.mWest, this.mEast);
                }
                return mBounds;
            }
        }

        /**
         * Base class of all objects having a name (name of server sourced object)
         */
        public static abstract class AbstractLabeledObject extends AbstractObject {

            /**
             * label tag
             */
            protected static final String LABEL_TITLE = "name";

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -5055542638283133076L;

            /**
             * Name or title
             */
            @SerializedName("name")
            private String mName;

            /**
             * Flag of value trimming
             */
            private Boolean mNameTrimmed = false;

            /**
             * Get the title
             *
             * @return the unique name associated to the object
             */
            @Nullable
            public String getDefaultTitle() {

                // Trims once and stores the result back into mName; a blank name becomes null. For
                // example "  Museum " gives "Museum", and "   " gives null. Both fields are
                // serialized with the object, so the cleaned name and the flag survive Java
                // serialization.
                if (!mNameTrimmed) {
                    mName = (mName == null || mName.trim().isEmpty()) ? null : mName.trim();
                    mNameTrimmed = true;
                }

                return mName;
            }
        }

        /**
         * Base class of all objects having translations
         */
        public static abstract class AbstractTranslatedObject extends AbstractLabeledObject {

            /**
             * label lead
             */
            static final String LABEL_LEAD = "lead";

            /**
             * label subtitle
             */
            static final String LABEL_SUBTITLE = "subtitle";

            /**
             * label content
             */
            static final String LABEL_CONTENT = "content";

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = -5055542638283133076L;

            /**
             * Translations list
             */
            @SerializedName("translations")
            private List<Translation> mTranslationsList;

            /**
             * Cache of the translations already looked up
             */
            private final HashMap<String, String> mCacheTranslation;

            /**
             * Default constructor
             */
            protected AbstractTranslatedObject() {
                super();
                mCacheTranslation = new HashMap<>();
            }

            /**
             * Get the title
             *
             * @param locale
             *            The locale
             * @return the locale name associated to the object
             */
            public String getTitle(final Locale locale) {
                // Title translations are stored under the field "name" (LABEL_TITLE). A null or
                // empty result falls back to the trimmed default name, which can itself be null.
                String title = findTranslation(LABEL_TITLE, locale);

                if ((title == null) ||
                        "".equals(title)) {
                    title = getDefaultTitle();
                }

                return title;
            }

            /**
             * Get a value from the group of translations
             *
             * @param key
             *            the key
             * @param locale
             *            the value's relative locale
             * @return resulting value
             */
            String findTranslation(final String key, final Locale locale) {

                // The cache key is the field key followed by the full locale string, for example
                // "name" plus "fr_CH" gives "namefr_CH". Translation.get matches on language only,
                // so fr_CH and fr_FR are cached under separate keys but resolve to the same value.
                // A miss is stored as null and reads back as null, so an absent translation
                // rescans the list on every call. The cache is never cleared, so an entry found
                // once is returned even if mTranslationsList changes later.
                String translation = mCacheTranslation.get(key + locale.toString());
                if (translation != null) {
                    return translation;
                }

                if (mTranslationsList != null) {

                    final Iterator<Translation> iterator = mTranslationsList.iterator();
                    // The first matching entry in list order wins. Later entries for the same
                    // field and language are never reached.
                    while ((translation == null) && iterator.hasNext()) {
                        translation = iterator.next().get(key, locale);
                    }

                    // Trim the translation found
                    if (translation != null) {
                        // A value that trims to nothing stays an empty string, not null.
                        // findTranslation with a default, and the getLead-style getters, return
                        // that empty string. Only getTitle treats "" as missing.
                        translation = translation.trim();
                    }

                    // Save cache instance
                    mCacheTranslation.put(key + locale.toString(), translation);

                    return translation;
                }

                // Without a translation list the result is null and nothing is cached.
                return null;

            }

            /**
             * Get a value from the group of translations
             *
             * @param key
             *            the key
             * @param locale
             *            the value's associated locale
             * @param defVal
             *            the default value
             * @return resulting value
             */
            String findTranslation(final String key, final Locale locale, final String defVal) {

                // The default is used only for null. An empty translation is returned unchanged.
                final String value = findTranslation(key, locale);
                if (value == null) {
                    return defVal;
                }

                return value;
            }
        }

        /**
         * Base class of all categorized objects. Associated to a category and who can optionally have subtitles and
         * contents
         */
        public static abstract class AbstractCategorizedObject extends AbstractTranslatedObject {

            /**
             * The category associated to the object
             */
            @SerializedName("category")
            Category mCategory;

            /**
             * @return the category
             */
            public Category getCategory() {
                return mCategory;
            }

            /**
             * Get the subtitle
             *
             * @param locale
             *            The locale
             * @return the locale subtitle associated to the object
             */
            public String getSubtitle(final Locale locale) {
                // There is no fallback to a plain field, so this is null when no subtitle
                // translation exists.
                return super.findTranslation(LABEL_SUBTITLE, locale);
            }

            /**
             * Get the content
             *
             * @param locale
             *            The locale
             * @return the locale content associated to the object
             */
            public String getContent(final Locale locale) {
                // Content comes only from translations; there is no fallback, so the result can be
                // null.
                return super.findTranslation(LABEL_CONTENT, locale);
            }
        }

        /**
         * A recommendation with its weight
         */
        public static class Recommendation extends AbstractObject {

            /**
             * Recommendation weight
             */
            @SerializedName("weight")
            private Integer mWeight;

            @Override
            public String toString() {
                return "id:" + this.getId() + "|weight:" + this.mWeight;
            }
        }

    }

    /**
     * Abstract class for module (ensuring them being different from ordinary object structs)
     */
    public static abstract class AbstractModule extends AbstractJsonStruct {

        /**
         * generated serial version UID
         */
        private static final long serialVersionUID = 8349091147267089248L;

        /**
         * Base class of module objects having an identifier
         */
        public abstract static class AbstractObject extends AbstractModule {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 6714754948507232247L;

            /**
             * object's identifier
             */
            @SerializedName("id")
            private int mId;

            /**
             * @return the object's identifier
             */
            public int getId() {
                return mId;
            }

            /**
             * News module
             */
            public static class News extends AbstractModule.AbstractObject {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = 5632788172856358828L;

                /**
                 * A url for an embedded webview
                 */
                @SerializedName("url")
                private String mUrl;

                /**
                 * @return mUrl
                 */
                public String getUrl() {
                    return mUrl;
                }

            }

            /**
             * Social module
             */
            public static class Social extends AbstractModule.AbstractObject {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = 6298757437772886234L;

            }

            /**
             * Contact module
             */
            public static class Contact extends AbstractModule.AbstractObject {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = 2872703526471781669L;

                /**
                 * Name
                 */
                @SerializedName("name")
                private String mName;

                /**
                 * Address
                 */
                @SerializedName("address")
                private String mAddress;

                /**
                 * Schedule
                 */
                @SerializedName("schedules")
                private String mSchedules;

                /**
                 * Phone
                 */
                @SerializedName("phone")
                private String mPhone;

                /**
                 * Email
                 */
                @SerializedName("email")
                private String mEmail;

                /**
                 * Website
                 */
                @SerializedName("website")
                private String mWebsite;

                /**
                 * @return mAddress
                 */
                public String getAddress() {
                    return mAddress;
                }

                /**
                 * @return the mEmail
                 */
                public String getEmail() {
                    return mEmail;
                }

                /**
                 * @return the mPhone
                 */
                public String getPhone() {
                    return mPhone;
                }

                /**
                 * @return the mSchedules
                 */
                public String getSchedules() {
                    return mSchedules;
                }

                /**
                 * @return the mWebsite
                 */
                public String getWebsite() {
                    return mWebsite;
                }

                /**
                 * @return the mName
                 */
                public String getName() {
                    return mName;
                }
            }

            /**
             * Augmented reality module
             */
            public static class AR extends AbstractModule.AbstractObject {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = 8952011954523360122L;
            }
        }

        /**
         * Abstract list of features objects (for instance, of type Regions, Components, ...)
         *
         * @param <T>
         *            The subtype of object the list is made of
         */
        public abstract static class AbstractModuleList<T extends AbstractJsonStruct.AbstractObject> extends AbstractModule {

            /**
             * Generated serial version uid
             */
            private static final long serialVersionUID = 3976918094885730110L;

            /**
             * Objects list
             */
            @SerializedName(JSON_ARRAY_IDENTIFIER_TAG)
            protected List<T> mList;

            /**
             * Returns the list
             *
             * @return the list, or a new empty list if none
             */
            public List<T> getList() {

                // The empty list is new and not stored, so anything added to it is lost.
                // addElementsOf creates the stored list.
                if (mList == null) {
                    return new LinkedList<>();
                }
                return mList;
            }

            /**
             * Method allowing to fusion two object lists into the same one
             *
             * @param additionalList
             *            another module list
             * @param <U>
             *            The additional module list type inference
             */
            public <U extends AbstractModuleList<T>> void addElementsOf(final U additionalList) {

                if (mList == null) {
                    mList = new LinkedList<>();
                }

                // Appends the same object references with no deduplication, so afterwards both
                // lists hold the same items.
                mList.addAll(additionalList.getList());
            }

            /**
             * List of visit groups, merged without duplicates
             */
            public static class VisitGroups extends AbstractModuleList<AbstractJsonStruct.AbstractObject.VisitGroup> {

                @Override
                public <U extends AbstractModuleList<AbstractJsonStruct.AbstractObject.VisitGroup>> void addElementsOf(
                        final U additionalList) {

                    // Deduplication relies on AbstractObject.equals, which compares ids only. An
                    // incoming group with the id of a group already held is dropped and the
                    // earlier copy is kept. The stored list is created first if missing, so
                    // currentList and getList() are the same list, and duplicates within the
                    // incoming list are dropped as well. contains() is a linear scan on each
                    // element.
                    if (mList == null) {
                        mList = new LinkedList<>();
                    }
                    final List<AbstractJsonStruct.AbstractObject.VisitGroup> currentList = getList();
                    for (final AbstractJsonStruct.AbstractObject.VisitGroup toAdd : additionalList.getList()) {
                        if (!currentList.contains(toAdd)) {
                            getList().add(toAdd);
                        }
                    }
                }
            }

            /**
             * List of POI groups, merged without duplicates
             */
            public static class PoiGroups extends AbstractModuleList<AbstractJsonStruct.AbstractObject.PoiGroup> {

                @Override
                public <U extends AbstractModuleList<AbstractJsonStruct.AbstractObject.PoiGroup>> void addElementsOf(
                        final U additionalList) {

                    // Same id-based deduplication as VisitGroups: the first group with a given id
                    // wins.
                    if (mList == null) {
                        mList = new LinkedList<>();
                    }
                    final List<AbstractJsonStruct.AbstractObject.PoiGroup> currentList = getList();
                    for (final AbstractJsonStruct.AbstractObject.PoiGroup toAdd : additionalList.getList()) {
                        if (!currentList.contains(toAdd)) {
                            getList().add(toAdd);
                        }
                    }
                }
            }

            /**
             * Module list whose elements receive the identifier of their region
             */
            public static class ModuleListWithRegion<T extends AbstractJsonStruct.AbstractObject & HasAddedRegionId>
                    extends AbstractModuleList<T> {

                /**
                 * Creates the list of module list
                 */
                public ModuleListWithRegion() {
                    super();
                    // The list is created up front, so getList returns the stored list rather than
                    // a temporary empty one.
                    mList = new LinkedList<>();
                }

                /**
                 * Adds the elements of another list, setting their region identifier
                 *
                 * @param additionalList
                 *            another module list
                 * @param regionId
                 *            the region identifier
                 * @param <U>
                 *            The additional module list type inference
                 */
                public <U extends AbstractModuleList<T>> void addElementsOf(final U additionalList, final int regionId) {

                    if (mList == null) {
                        mList = new LinkedList<>();
                    }

                    // setRegionId changes the item itself, so the item as held in additionalList
                    // carries the new id too. Adding the same objects again with another regionId
                    // overwrites the earlier id.
                    for (T item : additionalList.getList()) {

                        item.setRegionId(regionId);
                        mList.add(item);
                    }

                }

                /**
                 * Spare specialization
                 */
                public static class Webcams extends ModuleListWithRegion<AbstractJsonStruct.AbstractObject.Webcam> {

                    /**
                     * Serial version UID
                     */
                    private static final long serialVersionUID = 1193598384384178309L;
                }

                /**
                 * Spare specialization
                 */
                public static class ObjectLinks extends ModuleListWithRegion<AbstractJsonStruct.AbstractObject.ObjectLink> {

                    /**
                     * serial version UID
                     */
                    private static final long serialVersionUID = -3L;
                }
            }

            /**
             * List of weather stations
             */
            public static class WeatherStations extends AbstractModuleList<AbstractJsonStruct.AbstractObject.WeatherStation> {

                /**
                 * generated serial version uid
                 */
                private static final long serialVersionUID = 658076163136024854L;
            }

            /**
             * List of weblinks
             */
            public static class Weblinks extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Weblink> {

                /**
                 * generated serial version uid
                 */
                private static final long serialVersionUID = 1417268788784966400L;
            }

            /**
             * Represents an advised list of {@link AbstractJsonStruct.AbstractObject.Poi}
             */
            public static class Pois extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Poi> {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = 6212435161139082586L;
            }

            /**
             * List of visits
             */
            public static class Visits extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Visit> {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = -1933739209853263260L;
            }

            /**
             * Visits found by a search
             */
            public static class VisitSearchResult extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Visit> {
            }

            /**
             * POIs found by a search
             */
            public static class SearchResult extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Poi> {
            }

            /**
             * List of offers
             */
            public static class Offers extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Offer> {
            }

            /**
             * List of category medias
             */
            public static class Multimedia extends AbstractModuleList<AbstractJsonStruct.AbstractObject.CategoryMedia> {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = -2128267987338705424L;

            }

            /**
             * Represents a list of {@link AbstractJsonStruct.AbstractObject.Message} object
             */
            public static class Messages extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Message> {
            }

            /**
             * List of quizzes
             */
            public static class QuizzSet extends AbstractModuleList<AbstractJsonStruct.AbstractObject.Quizz> {

                /**
                 * Generated serial version uid
                 */
                private static final long serialVersionUID = -1933732435353263260L;
            }
        }
    }

    /**
     * Represents a list of {@link com.taldenor.mycity.core.network.AbstractJsonStruct}.
     * <p>
     * For instance, a list of POI, a list of regions...
     * </p>
     *
     * @param <T>
     *            a polymorphic type representing the elements of the list
     */
    public abstract static class AbstractList<T extends AbstractObject> extends AbstractJsonStruct {

        /**
         * generated serial version uid
         */
        private static final long serialVersionUID = -5757756233519377877L;

        /**
         * Elements list
         */
        @SerializedName("list")
        private LinkedList<T> mList;

        /**
         * @return the list
         */
        public List<T> getList() {
            // Can return null when the JSON had no "list", unlike AbstractModuleList.getList.
            return mList;
        }

        public static class Applications extends AbstractList<AbstractObject.Application> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 2926532344222479964L;
        }

        public static class Categories extends AbstractList<AbstractObject.Category> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 2926532344122479964L;
        }

        public static class NewsFeed extends AbstractList<AbstractObject.NewsItem> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = -502058740053932646L;

            /**
             * @return list of news items
             */
            public List<AbstractObject.NewsItem> getNewsFeed() {
                return getList();
            }
        }

        public static class Regions extends AbstractList<AbstractObject.Region> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 2926532344543229964L;

            /**
             * @return list of regions
             */
            public List<AbstractObject.Region> getRegions() {
                return getList();
            }
        }

        public static class MobileApps extends AbstractList<AbstractObject.MobileApp> {

            /**
             * generated serial version uid
             */
            private static final long serialVersionUID = 2926532344543229964L;

            /**
             * @return list of mobile apps
             */
            public List<AbstractObject.MobileApp> getMobileApps() {
                return getList();
            }
        }

        public static class Contest extends AbstractList {

            /**
             * Generated serial version UID
             */
            private static final long serialVersionUID = -6266528174670973816L;

            /**
             * Contest name
             */
            @SerializedName("name")
            private String mName;

            /**
             * Status
             */
            @SerializedName("status")
            private int mStatus;

            /**
             * @return the contest name
             */
            public String getName() {
                return mName;
            }

            /**
             * Status of the contest.
             * @return status code
             */
            public int getStatus() {
                return mStatus;
            }
        }

        public static class Layers extends AbstractList<AbstractObject.Layer> {

            /**
             * Generated serial version UID
             */
            private static final long serialVersionUID = 5585668549228744258L;

            public List<AbstractObject.Layer> getLayers() {
                return getList();
            }
        }

        public static class Recommendations extends AbstractList<AbstractObject.Recommendation> {
            private static final long serialVersionUID = -3412730298476684041L;
        }
    }

    /**
     * Object that receives the identifier of the region it was loaded for
     */
    private interface HasAddedRegionId {

        int getRegionId();

        void setRegionId(int regionId);
    }

    public enum WeatherStatus {
        // This section defined the possible value for weather status
        BAD(WEATHER_ID_BAD, 10),

        /**
         * The declaration order BAD, GOOD, NEUTRAL does not follow the codes 1, 3, 2, so ordinal()
         * and compareTo reflect neither the codes nor the weights. Use getWeight for ranking.
         */
        GOOD(WEATHER_ID_GOOD, 30),

        NEUTRAL(WEATHER_ID_NEUTRAL, 20),

        UNKNOWN(WEATHER_ID_UNKNOWN, 0);

        // code used for query on poi weather field
        private final int mCode;

        // contribution of the weather on the POI ranking
        private final int mWeight;

        private WeatherStatus(int code, int weight) {
            this.mCode = code;
            this.mWeight = weight;
        }

        /**
         * Convert weather status from server id
         * @param value server Id
         * @return enum matching
         */
        public static WeatherStatus valueOf(int value) {
            // Overloads Enum.valueOf(String) with a lookup by server code. Unknown codes,
            // including 0, give UNKNOWN.
            switch (value) {
                case WEATHER_ID_NEUTRAL:
                    return WeatherStatus.NEUTRAL;
                case WEATHER_ID_BAD:
                    return WeatherStatus.BAD;
                case WEATHER_ID_GOOD:
                    return WeatherStatus.GOOD;
                default:
                    return WeatherStatus.UNKNOWN;
            }
        }

        /**
         * @return the weight of this weather status
         */
        public int getWeight() {
            return mWeight;
        }
    }
}
