/*
 * Wraps a raw point-of-interest record and its category, and adds app-side state: attached offers
 * and quizzes, visit tracking, a lazily built media index and a cached distance. Whether a point
 * lies inside the POI is decided from the record's circles, rectangles and polygons. setNearUser
 * is the only place that changes the near-user flag, and it stamps entry and exit times that
 * getLastTimeVisit turns into a duration. getPosition and getMarker turn the record's position
 * into map and clustering objects.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.helpers.EPoiMediaMime;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.osmdroid.util.GeoPoint;

public class PoiItem extends AbstractTouristicObjectItem<PoiItem, AbstractJsonStruct.AbstractObject.Poi,
        PoiCategoryItem, PoiItemComparators> implements ClusterItem {


    /**
     * Insertion order matters: getFirstActiveOffer returns the earliest added offer that is active
     * today.
     */
    private LinkedList<OfferItem> mOffers = new LinkedList<OfferItem>();
    private List<QuizzItem> mQuizz = new LinkedList<QuizzItem>();
    private static final int RATING_MIN = 0;
    private static final int RATING_MAX = 6;
    // Built lazily by getMedia()
    private HashMap<EPoiMediaMime, List<AbstractJsonStruct.AbstractObject.Media>> mMediasByMime = null;

    /**
     * Changed only by setNearUser, which also maintains the entry/exit timestamps below.
     */
    private boolean mNearUser = false;

    /**
     * Each timestamp holds the latest transition of its kind; a new entry does not clear the
     * previous exit time.
     */
    private DateTime mUserEnters = null;
    private DateTime mUserExits = null;
    /**
     * The weather station id captured on entry, -1 after an exit, 0 before any entry or when the
     * weather module is off.
     */
    private int mWeatherCodeOnEnter;
    private boolean mIsRecommended;

    /**
     * One-entry cache for distanceTo: the last location asked about and the distance computed for
     * it.
     */
    private Location mLastDistanceToLocation;
    private float mLastDistanceTo;
    private static String TAG = "PoiItem";


    public PoiItem(AbstractJsonStruct.AbstractObject.Poi raw, PoiCategoryItem category) {
        super(raw, category);
    }

    public void addOfferItem(OfferItem offerItem) {

        // Duplicate check relies on OfferItem.equals and is a linear scan of the list.
        if (!mOffers.contains(offerItem)) mOffers.add(offerItem);

    }


    public LinkedList<OfferItem> getOffers() {
        // Shallow copy: callers can reorder or drop entries without touching this list, but the
        // OfferItem objects are shared.
        return (LinkedList<OfferItem>) mOffers.clone();
    }

    public boolean hasOfferToday() {

        OfferItem offer = getFirstActiveOffer();
        return offer != null;

    }

    /* Only the first offer active today is returned, even if the poi has several */
    @Nullable
    public OfferItem getFirstActiveOffer() {

        for (OfferItem currentOffer : mOffers) {
            if (currentOffer.activeToday()) return currentOffer;
        }

        return null;

    }


    /**
     * Always true for plain POIs.
     */
    public boolean isNotFromHunt() {
        return true;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PoiItem))
            return false;


        // Only the id is compared, so two items with the same id are equal whatever their category
        // or visit state.
        return this.getId() == ((PoiItem) o).getId();
    }

    @Override
    public String toString() {
        return getRawObject().getDefaultTitle() + " [" + getCategory() + "]";
    }

    @Override
    public AbstractTouristicObjectItemManager<PoiItem, PoiCategoryItem, PoiItemComparators> getManager() {
        // All POIs share the single PoiItemManager instance.
        return PoiItemManager.getInstance();
    }

    public boolean isActive() {

        DateTime now = new DateTime();

        DateTime from = getRawObject().getDateStart();
        DateTime to = getRawObject().getDateEnd();

        // Both bounds are inclusive and a null bound is open-ended; with no start date and an end
        // date of yesterday, now is after the end, so the result is false.
        return (from == null || !now.isBefore(from)) &&
                (to == null || !now.isAfter(to));

    }

    public boolean contains(GeoPoint point) {
        boolean result = false;

        // Each shape list is checked only when present; the loop condition stops at the first
        // shape containing the point.
        if (getRawObject().getCircles() != null) {
            for (Iterator<AbstractJsonStruct.AbstractObject.Circle> it = getRawObject().getCircles()
                    .iterator(); it.hasNext() && !result; ) {
                final AbstractJsonStruct.AbstractObject.Circle currentCircle = it.next();
                result = currentCircle.isIn(point);
            }

            if (result) {
                return true;
            }
        }

        if (getRawObject().getRectangles() != null) {
            for (Iterator<AbstractJsonStruct.AbstractObject.Rectangle> it = getRawObject().getRectangles()
                    .iterator(); it.hasNext() && !result; ) {
                final AbstractJsonStruct.AbstractObject.Rectangle currentRectangle = it.next();
                result = currentRectangle.isIn(point);
            }

            if (result) {
                return true;
            }
        }

        if (getRawObject().getPolygons() != null) {
            for (Iterator<AbstractJsonStruct.AbstractObject.PolygonPoi> it = getRawObject().getPolygons()
                    .iterator(); it.hasNext() && !result; ) {
                final AbstractJsonStruct.AbstractObject.PolygonPoi currentPolygonPoi = it.next();
                result = currentPolygonPoi.getPolygon().isIn(point);
            }

            if (result) {
                return true;
            }
        }

        // Reached when every list is null or empty or no shape matched.
        return false;
    }

    public boolean contains(Location location) {
        // Latitude and longitude are copied into a GeoPoint so the same shape tests apply.
        return contains(new GeoPoint(location.getLatitude(), location.getLongitude()));
    }

    public HashMap<String, String> exportForListView(Context context) {

        HashMap<String, String> h = new HashMap<String, String>();

        h.put(Key.ID, String.valueOf(getRawObject().getId()));
        // mTitle comes from the superclass rather than from the raw record.
        h.put(Key.TITLE, mTitle);
        h.put(Key.CATEGORY, getCategory()
                .getTitle());

        // A POI with an empty media list throws IndexOutOfBoundsException here, which yields an
        // empty thumbnail.
        try {
            h.put(Key.THUMBNAIL, getRawObject().getMedias()
                    .get(0)
                    .getTitle(Helpers.getLocale(context)));
        } catch (IndexOutOfBoundsException e) {
            h.put(Key.THUMBNAIL, "");
        }

        return h;
    }

    public DateTime getUserEntry() {
        return mUserEnters;
    }


    public DateTime getLastVisit() {
        return mUserExits;
    }

    public int getLastTimeVisit() {

        // No exit recorded yet gives 0.
        if (mUserExits == null) {
            return 0;
        }

        // Seconds between entry and exit; entering at 10:00:00 and leaving at 10:02:30 gives
        // 150000 ms / 1000 = 150.
        return (int) ((mUserExits.getMillis() - mUserEnters.getMillis()) / 1000);
    }


    public List<AbstractJsonStruct.AbstractObject.Media> getMedia(EPoiMediaMime mime) {

        // Built once on first call; later changes to the raw media list are not reflected in the
        // index.
        if (mMediasByMime == null) {
            mMediasByMime = new HashMap<EPoiMediaMime, List<AbstractJsonStruct.AbstractObject.Media>>();

            if (getRawObject().getMedias() != null && !getRawObject().getMedias()
                    .isEmpty()) {

                for (AbstractJsonStruct.AbstractObject.Media current : getRawObject().getMedias()) {

                    // Groups media by mime, keeping their original order within each group.
                    if (!mMediasByMime.containsKey(current.getPoiMime())) {
                        mMediasByMime.put(current.getPoiMime(), new ArrayList<AbstractJsonStruct.AbstractObject.Media>());
                    }

                    mMediasByMime.get(current.getPoiMime())
                            .add(current);
                }
            }
        }

        // HashMap.get returns null for a mime with no media, not an empty list.
        return mMediasByMime.get(mime);
    }

    public AbstractJsonStruct.AbstractObject.Poi getPoi() {
        return getRawObject();
    }

    public boolean isDoable() {

        if (!isActive()) return false;

        // A POI with no opening periods counts as doable whenever it is active.
        if (mOpeningPeriods.isEmpty()) return true;

        // The visit duration is checked against each period from now; one period that can hold it
        // is enough.
        int duration = getRawObject().getDuration();
        DateTime now = new DateTime();

        for (PeriodItem current : mOpeningPeriods) {
            if (current.isOpenFor(now, duration)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNearUser() {
        return mNearUser;
    }

    public boolean setNearUser(boolean nearUser) {

        // The station lookup runs on every call, even when the flag does not change.
        int closestWeatherId = 0;

        if (DataManager.getInstance()
                .isModuleActive(Configuration.EModule.WEATHER)) {
            // Prefer the POI's configured station, falling back to the one closest to its
            // location.
            WeatherStationItem item = WeatherStationItemManager.getInstance()
                    .getWeatherStationWithID(getRawObject().getWeatherStation());

            if (item == null) {
                item = WeatherStationItemManager.getInstance()
                        .getClosestWeatherStation(getLocation());
            }

            closestWeatherId = item.getRawObject()
                    .getId();

        } else {
            closestWeatherId = 0;
        }


        // Only a real transition updates state: false to true stamps entry and stores the station
        // id, true to false stamps exit and resets the code to -1. The return value tells the
        // caller whether a change happened.
        if (mNearUser != nearUser) {

            if (mNearUser) {
                mUserExits = DateTime.now();
                mWeatherCodeOnEnter = -1;
            } else {
                mUserEnters = DateTime.now();
                mWeatherCodeOnEnter = closestWeatherId;
            }
            mNearUser = nearUser;

            return true;
        }
        return false;
    }

    public String toJsonStats() {
        // The stats payload carries only the POI id.
        SerializationFormatters.JsonPoi jsonPoi = new SerializationFormatters.JsonPoi(getRawObject().getId());
        return Helpers.GSON.toJson(jsonPoi);
    }

    public int getWeatherCodeOnEnter() {
        return mWeatherCodeOnEnter;
    }

    public float distanceTo(Location here) {

        // Repeated calls with a location equal to the last one reuse the stored distance instead
        // of recomputing it.
        if (here.equals(mLastDistanceToLocation)) {
            return mLastDistanceTo;
        } else {
            mLastDistanceToLocation = here;
            mLastDistanceTo = getRawObject().getPosition()
                    .getLocation()
                    .distanceTo(here);
        }

        return mLastDistanceTo;
    }

    @Nullable
    public Long getStartTimestamp() {
        // Null when the record has no start date, otherwise epoch milliseconds.
        return getRawObject().getDateStart() == null ? null : getRawObject().getDateStart()
                .getMillis();
    }

    @Nullable
    public Long getEndTimestamp() {
        return getRawObject().getDateEnd() == null ? null : getRawObject().getDateEnd()
                .getMillis();
    }

  public MarkerOptions getMarker(Context context) {

      double lat = getRawObject().getPosition().getLatitude();
      double lng = getRawObject().getPosition().getLongitude();

      MarkerOptions markerOptions = new MarkerOptions()
              .position(new LatLng(lat, lng));

      try {
          // Opening and closing the asset checks that it exists; when it is missing, the
          // IOException leaves the marker with its default icon.
          context.getResources().getAssets().open("markers/" + getRawObject().getPosition().getSource()).close();
          markerOptions.icon(BitmapDescriptorFactory.fromAsset("markers/" + getRawObject().getPosition().getSource()));
      } catch (IOException e) {
          Log.d("MARKERS", "Marker not found\n" + getPoi().getPosition().getSource());
      }

      return markerOptions;
  }

    public boolean isRecommended() {
        return mIsRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.mIsRecommended = isRecommended;
    }


    public void addQuizzItem(QuizzItem quizzItem) {
        // Unlike addOfferItem, duplicates are not filtered.
        mQuizz.add(quizzItem);
    }


    public List<QuizzItem> getQuizz() {
        // Returns the live list, so callers' changes affect this item.
        return mQuizz;
    }


    @Nullable
    public QuizzItem getFirstQuizzForLevel(String _level) {

        for (QuizzItem currentQuizz : mQuizz) {
            // Returns the first quiz, in insertion order, whose level identifier matches; null
            // when none does.
            if (currentQuizz.getRaw().getLevel().getIdentifier().equals(_level))
                return currentQuizz;
        }

        return null;

    }

    @Override
    public LatLng getPosition() {

        double lat = getRawObject().getPosition().getLatitude();
        double lng = getRawObject().getPosition().getLongitude();

        return new LatLng(lat, lng);
    }

    @Override
    public String getCover() {
        return getRawObject().getCover();
    }

    @Override
    public String getTitle(Context context) {
        return getRawObject().getTitle(Helpers.getLocale(context));
    }

    @Override
    public String getLead(Context context) {
        return getRawObject().getLead(Helpers.getLocale(context));
    }

    @Nullable
    @Override
    public Location getLocation() {
        return getRawObject().getPosition().getLocation();
    }

    @Override
    public String getCategoryIdentifier() {
        return getRawObject().getCategory().getIdentifier();
    }

    /**
     * Map keys for list views; exportForListView fills ID, TITLE, CATEGORY and THUMBNAIL.
     */
    public static final class Key {
        public static final String ID = "id";
        public static final String TITLE = "name";
        public static final String CATEGORY = "category";
        public static final String THUMBNAIL = "image";
        public static final String DESCRIPTION = "content";
        public static final String MEDIA = "media";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";

    }


}
