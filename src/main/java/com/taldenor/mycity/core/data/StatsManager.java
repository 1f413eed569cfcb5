/*
 * Singleton that collects usage statistics locally and reacts to the results of the hourly
 * StatsService upload. Callers get four inner wrappers (POI counters, followed visits, visited
 * POIs and visit favorites) through lazy getters, and each wrapper delegates to a database handler
 * singleton. When an upload reports back, onSuccessfulUpload deletes the rows that were sent, and
 * onFailUpload either clears the uploading marks so the rows go out again, or drops the data after
 * a 400 response. Both callbacks use the wrapper fields directly, so the matching getter must have
 * run before the upload reports back.
 */
package com.taldenor.mycity.core.data;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.UserPathManager;
import com.taldenor.mycity.core.data.visits.StatsVisitHandler;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.HelpersService;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.services.StatsService;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsManager implements StatsService.StatsServiceListener {

    protected static final String TAG = "StatsManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StatsManager smInstance;
    private VisitedPoi mVisitedPoiHandler;
    private Counters mCountersHandler;
    private FollowedVisits mFollowedVisitsHandler;
    private StatVisitFavorite mStatVisitFavoriteHandler;

    private StatsManager() {
    }

    public static StatsManager getInstance() {
        if (smInstance == null) {
            smInstance = new StatsManager();
        }

        return smInstance;
    }

    /**
     * Schedules the hourly stats upload and subscribes to its results.
     *
     * @param context application or activity context
     */
    public void startService(Context context) {
        // Registers StatsService as a repeating task with an hourly interval, then subscribes this
        // manager so that upload results reach the callbacks below.
        HelpersService.addScheduledTask(context, StatsService.class, 0, AlarmManager.INTERVAL_HOUR);
        StatsService.subscribe(this);
    }

    /**
     * Each getter builds its wrapper on the first call and returns that same wrapper afterwards.
     * The context passed on later calls is ignored.
     */
    public Counters getCountersHandler(Context context) {
        return mCountersHandler != null ? mCountersHandler : (mCountersHandler = new Counters(context));
    }

    public FollowedVisits getFollowedVisitsHandler(Context context) {
        return mFollowedVisitsHandler != null ? mFollowedVisitsHandler : (mFollowedVisitsHandler = new FollowedVisits(context));
    }

    public VisitedPoi getVisitedPoiHandler(Context context) {
        return mVisitedPoiHandler != null ? mVisitedPoiHandler : (mVisitedPoiHandler = new VisitedPoi(context));
    }

    public StatVisitFavorite getStatsVisitHandler(Context context) {
        return mStatVisitFavoriteHandler != null ? mStatVisitFavoriteHandler : (mStatVisitFavoriteHandler = new StatVisitFavorite(context));
    }

    ///////////////////////////////////////////////////////////////////////////
    // StatsService.StatsServiceListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onSuccessfulUpload(StatsService.VisitorDataType visitorDataType) {
        // Followed visits, visited POIs and POI counters delete only the rows that were sent.
        // Visit favorite stats have no sent marking, so all of them are deleted.
        switch(visitorDataType) {
            case FOLLOWED_VISITS:
                mFollowedVisitsHandler.removeSent();
                break;
            case VISITED_POIS:
                mVisitedPoiHandler.removeSent();
                break;
            case STATS_POI:
                mCountersHandler.removeSent();
                break;
            case STATS_VISIT:
                mStatVisitFavoriteHandler.removeAll();
                break;
        }
    }

    @Override
    public void onFailUpload(StatsService.VisitorDataType visitorDataType, NetworkError e) {
        // Followed visits and visited POIs only lose their uploading mark, so the same rows are
        // picked up again on the next hourly run. POI counters and visit stats keep their data
        // unless the server answered 400.
        switch(visitorDataType) {
            case FOLLOWED_VISITS:
                mFollowedVisitsHandler.resetMark();
                break;
            case VISITED_POIS:
                mVisitedPoiHandler.resetMark();
                break;
            case STATS_POI:
                // Example: a NetworkError whose status code is 400 wipes every counter. A null
                // error, a null status or a 500 leaves the counters in place for a later retry.
                if (e != null && e.getStatus() != null && e.getStatus().getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.w(TAG, "POI: Error 400 with stats remove all stats");
                    mCountersHandler.removeAll();
                }
                break;
            case STATS_VISIT:
                if (e != null && e.getStatus() != null && e.getStatus().getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    Log.w(TAG, "POI: Error 400 with stats remove all stats");
                    mStatVisitFavoriteHandler.removeAll();
                }
                break;
        }
    }

    /**
     * Per-POI action counters stored through CountersHandler.
     */
    public final class Counters {
        private final CountersHandler mHandler;

        public Counters(Context context) {
            mHandler = CountersHandler.getInstance(context);

        }

        public JSONArray getStatsLog(String jsonExtra) {
            return mHandler.getAll(jsonExtra);
        }

        public long logShowedPoi(int poiId, MyCityConsts.ListenedUserActions actions) {
            return mHandler.increment(poiId, actions);
        }

        public long logFavVisit(int visitId, MyCityConsts.ListenedUserActions actions) {
            return mHandler.increment(visitId, actions);
        }

        /**
         * Maps the package of the app chosen in the share sheet to a counted action. For example
         * "com.android.email" and "com.google.android.gm" both count as EMAIL, and any unlisted
         * package counts as SHARE_OTHER. The package must not be null, since equals is called on
         * it.
         */
        public long logSharePoi(int poiId, String activityItemPackage) {
            MyCityConsts.ListenedUserActions action = null;
            if (activityItemPackage.equals("com.facebook.katana")) {
                action = MyCityConsts.ListenedUserActions.FACEBOOK;
            } else if (activityItemPackage.equals("com.twitter.android")) {
                action = MyCityConsts.ListenedUserActions.TWITTER;
            } else if (activityItemPackage.equals("com.google.android.gm")) {
                action = MyCityConsts.ListenedUserActions.EMAIL;
            } else if (activityItemPackage.equals("com.android.email")) {
                action = MyCityConsts.ListenedUserActions.EMAIL;
            }

            if (action != null) {
                return mHandler.increment(poiId, action);

            } else {
                return mHandler.increment(poiId, MyCityConsts.ListenedUserActions.SHARE_OTHER);
            }
        }

        public long logAddFavorite(PoiItem poi) {
            return mHandler.logAddFavorite(poi);
        }

        public void isFoundInSearch(PoiItem poi) {
            mHandler.clickInSearch(poi);
        }

        /**
         * Package-private because only onSuccessfulUpload calls it after a successful STATS_POI
         * upload.
         */
        int removeSent() {
            return mHandler.removeSent();
        }

        public void removeAll() {
            mHandler.removeAll();
        }
    }

    /**
     * Records each time a visit is added to or removed from favorites, through StatsVisitHandler.
     */
    public final class StatVisitFavorite {
        private StatsVisitHandler mHandler;
        private Context mContext;

        public StatVisitFavorite(Context context) {
            mHandler = StatsVisitHandler.getInstance(context);
            mContext = context;
        }

        public long logFavVisit(int visitId, boolean addingFav) {
            return mHandler.insert(visitId, addingFav);
        }

        public JSONArray getAll(String jsonExtra) {
            return mHandler.getAll(jsonExtra);
        }

        public int removeAll() {
            return mHandler.removeAll();
        }
    }

    /**
     * Logs the start and end of followed visits. Only one visit at a time is tracked as open,
     * through mCurrentRowId.
     */
    public final class FollowedVisits {
        private final FollowedVisitHandler mHandler;
        /**
         * Row of the visit opened by logStartVisit. logEndVisit sets it to -1, so a second end
         * call does nothing.
         */
        private long mCurrentRowId;

        public FollowedVisits(Context context) {
            mHandler = FollowedVisitHandler.getInstance(context);
        }

        /**
         * The returned rows are marked as uploading. After the upload, removeSent deletes them or
         * resetMark makes them sendable again.
         */
        public JSONArray getAllAndMarkAsUploading() {
            return mHandler.getAllAndMarkAsUploading();
        }

        /**
         * Inserts a row with the current time and position. The new row id replaces any earlier
         * one, so an earlier visit that was never ended is no longer closed by logEndVisit.
         */
        public long logStartVisit(VisitItem item, LatLng coords) {
            mCurrentRowId = mHandler.insert(item.getRawObject().getId(), DateTime.now(), coords);
            return mCurrentRowId;
        }

        public void logEndVisit(LatLng coords) {
            if (mCurrentRowId != -1) {
                mHandler.update(mCurrentRowId, DateTime.now(), coords);
                mCurrentRowId = -1;
            }
        }

        /**
         * Closes every open visit in the handler with the given coordinates. mCurrentRowId is left
         * unchanged.
         */
        public void stopAllVisits(LatLng coords) {
            mHandler.stopAllVisit(coords);
        }

        int removeSent() {
            return mHandler.removeSent();
        }

        int resetMark() {
            return mHandler.resetMarkAsUploading();
        }
    }

    /**
     * Observes the user's path and stores one JSON record each time the user leaves a POI.
     */
    public final class VisitedPoi implements UserPathManager.UserPathManagerObserver {
        private final VisitedPoiHandler mHandler;
        private final Context mContext;

        public VisitedPoi(Context context) {
            mHandler = VisitedPoiHandler.getInstance(context);
            mContext = context;
        }

        public long insert(int id, String path) {

            return mHandler.insert(id, path);


        }

        /**
         * Same as the two-argument insert, but also stores the id of the visit the user was
         * following.
         */
        public long insert(int id, String path, long visitId) {

            return mHandler.insert(id, path, visitId);

        }

        public JSONArray getAllAndMark() {
            return mHandler.getAllAndMarkAsUploading();
        }

        int removeSent() {
            return mHandler.removeSent();
        }

        int resetMark() {
            return mHandler.resetMarkAsUploading();
        }

        /**
         * Builds the record from the POI's stats JSON and merges in the visitor id. It then adds
         * the entry and last-visit times as "yyyy-MM-dd HH:mm:ss" strings, the weather code on
         * entry and the current category preferences. A JSONException skips storing this record.
         */
        @Override
        public void userQuitPOI(PoiItem poi) {
            try {
                JSONObject json = new JSONObject(poi.toJsonStats());
                Integer userId = Helpers.getUserId(mContext);
                Helpers.merge(json, Helpers.GSON.toJson(new SerializationFormatters.JsonIdVisitor(userId)));

                JSONObject jsonTimeStamp = new JSONObject();
                jsonTimeStamp.put("start_time", poi.getUserEntry().toString("yyyy-MM-dd HH:mm:ss"));
                jsonTimeStamp.put("stop_time", poi.getLastVisit().toString("yyyy-MM-dd HH:mm:ss"));
                jsonTimeStamp.put("weather", poi.getWeatherCodeOnEnter());
                Helpers.merge(json, jsonTimeStamp.toString());

                json.put("preferences", new JSONArray(PoiItemManager.getInstance().getAllCategoriesForJson()));

                // When a visit is running, the record is linked to the selected visit's id so the
                // POI can be tied to that tour.
                if (VisitItemManager.getInstance().isVisitRunning())  {
                    insert(poi.getId(), json.toString(), VisitItemManager.getInstance().getVisitSelected().getRawObject().getId());
                } else {
                    insert(poi.getId(), json.toString());
                }
            } catch (JSONException e) {

            }
        }
    }
}
