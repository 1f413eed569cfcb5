/*
 * Records the visits a user follows in the followedvisits table. insert adds a row with gt_id,
 * start time and start coordinates, and update later adds the stop values; a row whose stop is
 * NULL is a visit in progress. Uploading takes two steps: getAllAndMarkAsUploading flags ended
 * rows and serializes them with their visitedpois data. Then removeSent deletes the flagged rows,
 * or resetMarkAsUploading clears the flags for another try. A visitedpois row belongs to a visit
 * through gt_token, which holds the visit's _id.
 */
package com.taldenor.mycity.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.location.Location;
import android.util.Log;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowedVisitHandler extends AbstractHandler {

    private static final String TABLE_NAME = "followedvisits";
    private static final String TAG = "FollowedVisitHandler";
    private static FollowedVisitHandler smInstance = null;

    private FollowedVisitHandler(Context context) {
        super(context);
    }

    static FollowedVisitHandler getInstance(Context context) {
        if (smInstance == null)
            smInstance = new FollowedVisitHandler(context);
        return smInstance;
    }

    /**
     * Reads latitude and longitude straight away, so location must be non-null; use the LatLng
     * overload to record a visit without a position.
     */
    long insert(int gtId, DateTime start, Location location) {
        return insert(gtId, start, new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * start is stored as Joda's DateTime.toString(), an ISO 8601 string, and a null location
     * stores null coordinates. Returns the new _id, which getPois and removeSent later match
     * against gt_token.
     */
    long insert(int gtId, DateTime start, LatLng location) {
        openW();

        ContentValues values = new ContentValues();
        values.put("gt_id", gtId);
        values.put("start", start.toString());

        if (location != null) {
            values.put("start_latitude", location.latitude);
            values.put("start_longitude", location.longitude);
        } else {
            values.putNull("start_latitude");
            values.putNull("start_longitude");
        }

        long id = mDatabase.insert(TABLE_NAME, null, values);
        close();
        return id;
    }

    /**
     * Needs a non-null location, the same as the matching insert overload.
     */
    int update(long id, DateTime stop, Location location) {
        return update(id, stop, new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Sets the stop time and stop coordinates on the row with this _id, which ends the visit.
     * Returns the number of rows changed.
     */
    int update(long id, DateTime stop, LatLng location) {
        openW();
        ContentValues values = new ContentValues();
        values.put("stop", stop.toString());

        if (location != null) {
            values.put("stop_latitude", location.latitude);
            values.put("stop_longitude", location.longitude);
        } else {
            values.putNull("stop_latitude");
            values.putNull("stop_longitude");
        }

        int val = mDatabase.update(TABLE_NAME, values, "_id = ? ", new String[]{
                String.valueOf(id)
        });

        close();
        return val;
    }

    /**
     * Ends every visit still in progress with the current time and the given position.
     */
    void stopAllVisit(LatLng latLng) {
        openR();

        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"_id", "gt_id"},
                "stop IS NULL", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                update(cursor.getInt(cursor.getColumnIndex("_id")), DateTime.now(), latLng);
            }
        } finally {
            cursor.close();
        }
        close();
    }

    /**
     * Returns null without touching rows if any row is already flagged uploading. Otherwise it
     * flags every ended row (a visit in progress waits for its stop) with uploading = 1 and
     * last_try in milliseconds, then serializes the flagged rows. Returns null when nothing was
     * serialized.
     */
    JSONArray getAllAndMarkAsUploading() {

        JSONArray visits = new JSONArray();
        // An upload is already in progress
        if (contains(TABLE_NAME, "uploading", new String[]{String.valueOf(1)})) {
            return null;
        }

        openR();
        ContentValues values = new ContentValues();
        values.put("uploading", 1);
        // last_try holds epoch milliseconds from Joda's getMillis.
        values.put("last_try", DateTime.now().getMillis());
        // removeSent deletes only flagged rows, so an open visit left unflagged here is kept.
        mDatabase.update(TABLE_NAME, values, "stop IS NOT NULL", null);

        Cursor cursor = mDatabase.query(TABLE_NAME,
                new String[]{
                        "_id",
                        "gt_id",
                        "start",
                        "stop",
                        "start_latitude",
                        "start_longitude",
                        "stop_latitude",
                        "stop_longitude"
                }, "uploading = ?", new String[]{String.valueOf(1)}, null, null, null);
        SerializationFormatters.JsonVisit visit;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int gtId = cursor.getInt(cursor.getColumnIndex("gt_id"));
            List<String> pois = getPois(id);

            //Convert the Visit into Json visit
            visit = new SerializationFormatters.JsonVisit(
                    gtId,
                    cursor.getString(cursor.getColumnIndex("start")),
                    cursor.getDouble(cursor.getColumnIndex("start_latitude")),
                    cursor.getDouble(cursor.getColumnIndex("start_longitude")),
                    cursor.getString(cursor.getColumnIndex("stop")),
                    cursor.getDouble(cursor.getColumnIndex("stop_latitude")),
                    cursor.getDouble(cursor.getColumnIndex("stop_longitude")),
                    pois

            );
            // A visit that fails to convert is logged and skipped, but its row keeps uploading =
            // 1.
            try {
                //Convert the inner object
                JSONObject json = convertJsonVisit(visit);
                visits.put(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to convert JsonVisit object to JSONObject", e);
            }
            cursor.moveToNext();
        }
        cursor.close();

        close();
        if (visits.length() > 0) {
            return visits;
        }
        return null;
    }

    /**
     * Passes the GSON output through JSONObject so that start_time and stop_time can be rewritten
     * in the API date format. A key that is missing or fails to convert keeps its value and is
     * logged.
     */
    private JSONObject convertJsonVisit(SerializationFormatters.JsonVisit visit) throws JSONException {
        //Get the JsonVisit as JSONObject
        String jsonVisitString = Helpers.GSON.toJson(visit);
        JSONObject jsonVisit = new JSONObject(jsonVisitString);
        //Convert the date time to the API format
        for (String key : Arrays.asList("start_time", "stop_time")) {
            try {
                Helpers.replaceJsonValue(jsonVisit, key,
                        Helpers.convertDatabaseDateTimeToApiDateTime(jsonVisit.getString(key)));
            } catch (Exception e) {
                Log.d(TAG, "Impossible to convert the key " + key, e);
            }
        }
        return jsonVisit;
    }

    /**
     * Returns the gt_id of the last row, in cursor order, whose stop is NULL, or -1 when no visit
     * is in progress.
     */
    int getFollowedVisit() {
        int id = -1;
        openR();

        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"_id", "gt_id"},
                "stop IS NULL", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long dbId = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.getInt(cursor.getColumnIndex("gt_id"));
            getPois(dbId);
            //Save the last retrieved field
            id = cursor.getInt(cursor.getColumnIndex("gt_id"));
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return id;
    }

    /**
     * Returns the data strings of the visitedpois rows whose gt_token equals visitId as a string,
     * or an empty list when none match.
     */
    private List<String> getPois(long visitId) {
        List<String> pois = new ArrayList<>();
        openR();

        Cursor cursor = mDatabase.query("visitedpois",
                new String[]{"data"},
                "gt_token = ?",
                new String[]{
                        String.valueOf(visitId)
                }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            pois.add(cursor.getString(cursor.getColumnIndex("data")));
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        close();
        return pois;
    }

    /**
     * Uses the inherited empty on this table.
     */
    int empty() {
        return empty(TABLE_NAME);
    }

    /**
     * Clears every uploading = 1 flag, so the next getAllAndMarkAsUploading call gets past its
     * guard instead of returning null. Returns the number of rows changed.
     */
    public int resetMarkAsUploading() {
        openW();
        ContentValues values = new ContentValues();
        values.put("uploading", 0);
        int id = mDatabase.update(TABLE_NAME, values, "uploading = ?", new String[]{String.valueOf(1)});
        close();
        return id;
    }

    /**
     * Synchronized on the handler instance. It deletes the visitedpois rows of each flagged visit
     * first, while the flagged _id values can still be read, and then deletes the flagged visits.
     * Returns the number of visits deleted.
     */
    synchronized int removeSent() {
        openW();
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"_id"},
                "uploading= ?", new String[]{String.valueOf(1)}, null, null, null);

        try {
            while (cursor.moveToNext()) {
                //catch exception from array index if column doesn't exist
                try {
                    // If one visit's _id cannot be read, the error is logged and the loop moves on
                    // to the next row.
                    mDatabase.delete("visitedpois",
                            "gt_token = ?",
                            new String[]{
                                    String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")))
                            });
                } catch (CursorIndexOutOfBoundsException e) {
                    Log.e("removeSent", e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }

        int id = mDatabase.delete(TABLE_NAME, "uploading= ?", new String[]{
                String.valueOf(1)
        });
        close();
        return id;
    }

}
