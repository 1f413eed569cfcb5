/*
 * Keeps one row per POI in the counters table, with a counter column for each listened user
 * action, a search hit count and a favorite flag. Each write looks up the row by poi_id, then
 * either rewrites the column or inserts a fresh row. Every method opens and closes the database
 * itself. getAll turns all rows into a JSON array tagged with a uuid and the POI id, and removeAll
 * clears the table.
 */
package com.taldenor.mycity.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CountersHandler extends AbstractHandler {

    private static final String TAG_LOG = "CountersHandler";
    private static final String TABLE_NAME = "counters";
    private static CountersHandler smInstance = null;

    private CountersHandler(Context context) {
        super(context);
    }

    static CountersHandler getInstance(Context context) {
        if (smInstance == null)
            smInstance = new CountersHandler(context);
        return smInstance;
    }

    /**
     * Always stores favorite = 1 and returns what setFavorite returns.
     */
    long logAddFavorite(PoiItem poi) {
        return setFavorite(poi, true);
    }

    /**
     * The lookup and the write share one transaction. When a row exists this returns the number of
     * rows updated; otherwise it returns the new row id from insert, or -1 on failure.
     */
    private long setFavorite(PoiItem poi, boolean fav) {
        int poiId = poi.getPoi().getId();
        long id;
        openW();
        mDatabase.beginTransaction();
        try {
            Cursor cursor = mDatabase.query(TABLE_NAME,
                    new String[]{"favorite"},
                    "poi_id = ? ", new String[]{String.valueOf(poiId)}, null, null, null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                //Update the favorite value
                values.put("favorite", fav ? 1 : 0);
                id = mDatabase.update(TABLE_NAME, values, "poi_id = ? ", new String[]{
                        String.valueOf(poiId)
                });
            } else {
                values.put("poi_id", poiId);
                values.put("favorite", fav ? 1 : 0);
                id = mDatabase.insert(TABLE_NAME, null, values);
            }
            cursor.close();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        close();
        return id;
    }

    /**
     * Reads the action's column and writes it back plus one, so 4 becomes 5. A POI with no row
     * gets a new row with that column at 1. Returns the number of rows updated, or 0 when a row
     * was inserted. Unlike setFavorite and clickInSearch, this runs without a transaction.
     */
    long increment(int id, MyCityConsts.ListenedUserActions action) {
        int ret = 0;
        openW();
        Cursor cursor = mDatabase.query(TABLE_NAME,
                new String[]{action.getColumName()},
                "poi_id = ? ", new String[]{String.valueOf(id)}, null, null, null);
        ContentValues values = new ContentValues();
        if (cursor.moveToFirst()) {
            //Increment the value
            int counter = cursor.getInt(cursor.getColumnIndex(action.getColumName())) + 1;
            values.put(action.getColumName(), counter);
            ret = mDatabase.update(TABLE_NAME, values, "poi_id = ? ", new String[]{
                    String.valueOf(id)
            });
        } else {
            values.put("poi_id", id);
            values.put(action.getColumName(), 1);
            mDatabase.insert(TABLE_NAME, null, values);
        }
        cursor.close();
        close();
        return ret;
    }

    /**
     * Each row becomes the counters and favorite flag from toJson, combined through Helpers.merge
     * with the uuid and with a GSON JsonPoi built from poi_id. A row that throws JSONException is
     * printed and left out. Returns null when no row was added.
     */
    JSONArray getAll(String uuid) {

        JSONArray counters = new JSONArray();
        openR();

        Cursor cursor = mDatabase.query(TABLE_NAME, null,
                null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                counters.put(
                        Helpers.merge(
                                Helpers.merge(
                                        toJson(cursor),
                                        uuid
                                ),
                                Helpers.GSON.toJson(
                                        new SerializationFormatters.JsonPoi(
                                                cursor.getInt(cursor.getColumnIndex("poi_id"))
                                        )
                                )
                        )
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        close();

        if (counters.length() > 0) {
            return counters;
        }
        return null;
    }

    /**
     * Writes one key per ListenedUserActions value, using its JSON key and column name, plus
     * favorite. The cursor must carry all those columns, which getAll's null projection provides.
     */
    private JSONObject toJson(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        //Put the stats
        for (MyCityConsts.ListenedUserActions action : MyCityConsts.ListenedUserActions.values()) {
            json.put(action.getJsonKey(),
                    cursor.getInt(cursor.getColumnIndex(action.getColumName())));
        }
        json.put("favorite", cursor.getInt(cursor.getColumnIndex("favorite")));
        return json;
    }

    /**
     * Follows the same transaction pattern as setFavorite, on the search column: hits go from n to
     * n + 1, and a new row starts at 1.
     */
    public long clickInSearch(PoiItem poi) {
        int poiId = poi.getPoi().getId();
        long id;
        openW();
        mDatabase.beginTransaction();
        try {
            Cursor cursor = mDatabase.query(TABLE_NAME,
                    new String[]{"search"},
                    "poi_id = ? ", new String[]{String.valueOf(poiId)}, null, null, null);
            ContentValues values = new ContentValues();
            if (cursor.moveToFirst()) {
                //Increase the counter
                int hits = cursor.getInt(cursor.getColumnIndex("search"));
                values.put("search", hits + 1);
                id = mDatabase.update(TABLE_NAME, values, "poi_id = ? ", new String[]{
                        String.valueOf(poiId)
                });
            } else {
                values.put("poi_id", poiId);
                values.put("search", 1);
                id = mDatabase.insert(TABLE_NAME, null, values);
            }
            cursor.close();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        close();
        return id;
    }

    /**
     * Deletes every row, as removeAll does, and returns the number deleted.
     */
    public int removeSent() {
        return removeAll();
    }

    public int removeAll() {
        openW();
        int id = mDatabase.delete(TABLE_NAME, null, null);
        close();
        return id;
    }
}
