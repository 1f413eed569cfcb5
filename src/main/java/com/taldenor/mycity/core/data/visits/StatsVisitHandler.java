/*
 * Keeps one row per visit in stats_visits with a favorite counter, and exports all rows as JSON.
 * Callers share one instance obtained through getInstance. Each public method opens the database
 * with openW or openR, runs its statement, then calls close, so no connection stays open between
 * calls. insert reads the existing row and then updates or inserts it, getAll turns each row into
 * a merged JSON object, and removeSent and removeAll empty the table.
 */
package com.taldenor.mycity.core.data.visits;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldenor.mycity.core.data.AbstractHandler;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsVisitHandler extends AbstractHandler {

//__________________________________________________________________________________________________
// Constant definition
//__________________________________________________________________________________________________

    private static final String TABLE_NAME = "stats_visits";

//__________________________________________________________________________________________________
// Variable definition
//__________________________________________________________________________________________________

    private static StatsVisitHandler smInstance;

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    protected StatsVisitHandler(Context context){
        super(context);
    }

    /**
     * Creates the shared instance with the first context passed. Later calls return that instance
     * and ignore their own context argument.
     */
    public static StatsVisitHandler getInstance(Context context){
        if(smInstance == null){
            smInstance = new StatsVisitHandler(context);
        }

        return smInstance;
    }

//__________________________________________________________________________________________________
// insert
//__________________________________________________________________________________________________

    public long insert(int visitID, boolean isFavorite) {
        openW();

        // Reads only the current counter for this visit. Because visit_id is unique, the cursor
        // holds zero or one row.
        Cursor cursor = mDatabase
                .query(TABLE_NAME,
                        new String[] { "is_favorite" }, "visit_id = ? ",
                        new String[] { String.valueOf(visitID) }, null,
                        null, null);

        ContentValues nContentValues = new ContentValues();

        int select = 0;

        //if exist
        if (cursor.moveToFirst()) {
            int isFav = 0;

            // A favorite event adds one to the stored count, so 2 becomes 3. A non-favorite event
            // writes 0, which resets the count.
            if (isFavorite == true) {
                isFav = cursor
                        .getInt(cursor.getColumnIndex("is_favorite")) + 1;
            }

            nContentValues.put("is_favorite", isFav);

            // select receives the number of rows updated, which is at most 1 here because visit_id
            // is unique.
            select = mDatabase.update(TABLE_NAME, nContentValues,
                    "visit_id = ? ", new String[] { String.valueOf(visitID) });
        } else {
            nContentValues.put("visit_id", visitID);

            int isFav = 0;

            // A new row starts at 1 for a favorite event and at 0 otherwise.
            if (isFavorite == true) {
                isFav = 1;
            }

            nContentValues.put("is_favorite", isFav);

            // The insert result is not kept, so the method returns 0 whenever the visit was new.
            mDatabase.insert(TABLE_NAME, null, nContentValues);
        }

        cursor.close();
        close();

        return select;
    }

//==================================================================================================
// getter
//==================================================================================================

    public JSONArray getAll(String jsonExtra) {
        JSONArray jsonArray = new JSONArray();

        openR();

        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);

        // Each row yields one object. It holds the favorite count, then the keys of jsonExtra,
        // then the Gson form of a JsonVisitStat built from the row's visit_id, combined in that
        // order by Helpers.merge.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            JSONObject jsonObject;
            try {
                jsonObject = toJson(cursor);
                jsonObject = Helpers.merge(jsonObject, jsonExtra);
                jsonObject = Helpers.merge(
                        jsonObject,
                        Helpers.GSON.toJson(new SerializationFormatters.JsonVisitStat(cursor.getInt(cursor
                                .getColumnIndex("visit_id")))));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                // A row whose JSON cannot be built is skipped, and the remaining rows are still
                // exported.
                e.printStackTrace();
            }
        }

        cursor.close();
        close();

        // An empty table gives null rather than an empty array, so callers must check for null.
        if (jsonArray.length() > 0) {
            return jsonArray;
        }
        return null;
    }

//__________________________________________________________________________________________________
// Business logic
//__________________________________________________________________________________________________

    public int removeSent() {
        // Deletes every row, not just a subset, by delegating to removeAll.
        return removeAll();
    }

    public int removeAll() {
        int select;
        openW();

        // A null where clause deletes all rows, and the call returns how many were removed.
        select = mDatabase.delete(TABLE_NAME, null, null);

        close();

        return select;
    }

//__________________________________________________________________________________________________
// Factory Method
//__________________________________________________________________________________________________

    private JSONObject toJson(Cursor cursor) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject
                .put("favorite", cursor.getInt(cursor.getColumnIndex("is_favorite")));
        return jsonObject;
    }

}
