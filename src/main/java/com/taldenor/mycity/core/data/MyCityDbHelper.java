/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. Each table's SQL is
 * built as a string from MyCityDbConsts names by createTable, createIndex and
 * createReferenceOnDeleteCascade. onCreate builds the current schema, and two visit tables are
 * made through migration classes. onUpgrade applies, in order, every step newer than the stored
 * version.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.data.migrations.CreateFavoritesVisitTableMigration;
import com.taldenor.mycity.core.data.migrations.CreateStatsVisitTableMigration;
import com.taldenor.mycity.core.helpers.MyCityLog;

@SuppressWarnings("WeakerAccess")
public class MyCityDbHelper extends SQLiteOpenHelper {
    /**
     * Categories are the one table whose is_checked defaults to TRUE, and category_id is unique so
     * translations can refer to it.
     */
    private static final String CATEGORIES_SCHEMA = MyCityDbHelper.createTable(MyCityDbConsts.CATEGORY_TABLE_NAME
        , MyCityDbConsts.CATEGORY_COL_CATEGORY_ID +" integer UNIQUE NOT NULL, "
        +MyCityDbConsts.CATEGORY_COL_TITLE+" text NOT NULL, "
        +MyCityDbConsts.CATEGORY_COL_PARENT_ID +" integer DEFAULT NULL, "
        +MyCityDbConsts.CATEGORY_COL_USER_RATING+" tinyint DEFAULT 3, "
        +MyCityDbConsts.CATEGORY_COL_LEAVES_COUNT+" integer DEFAULT 0, "
        +MyCityDbConsts.CATEGORY_COL_POIS+" text"
        +", "+ MyCityDbConsts.CATEGORY_COL_IDENTIFIER+" text"
        +", "+ MyCityDbConsts.CATEGORY_COL_TYPE+" integer DEFAULT 0"
        , MyCityDbConsts.TRUE
    ) + MyCityDbHelper.createIndex(MyCityDbConsts.CATEGORY_INDEX_USER_RATING
        , MyCityDbConsts.CATEGORY_TABLE_NAME
        , MyCityDbConsts.CATEGORY_COL_USER_RATING
    ) + MyCityDbHelper.createIndex(MyCityDbConsts.CATEGORY_INDEX_PARENT_ID
        , MyCityDbConsts.CATEGORY_TABLE_NAME
        , MyCityDbConsts.CATEGORY_COL_PARENT_ID);

    private static final String CATEGORIES_TRANSLATIONS_SCHEMA = MyCityDbHelper.createTable(MyCityDbConsts.CATEGORY_TRANSLATION_TABLE_NAME
        , MyCityDbConsts.CATEGORY_TRANSLATION_COL_CATEGORY_ID+" integer NOT NULL, "
        + MyCityDbConsts.CATEGORY_TRANSLATION_COL_FIELD+" text NOT NULL, "
        + MyCityDbConsts.CATEGORY_TRANSLATION_COL_LANGUAGE+" text NOT NULL, "
        + MyCityDbConsts.CATEGORY_TRANSLATION_COL_TEXT+" text NOT NULL"
        , MyCityDbConsts.FALSE
    ) + MyCityDbHelper.createIndex(
        MyCityDbConsts.CATEGORY_TRANSLATION_INDEX_CATEGORY_ID
        , MyCityDbConsts.CATEGORY_TRANSLATION_TABLE_NAME
        , MyCityDbConsts.CATEGORY_TRANSLATION_COL_CATEGORY_ID
    ) + MyCityDbHelper.createReferenceOnDeleteCascade(MyCityDbConsts.CATEGORY_TRANSLATION_REFERENCES_CATEGORY
        , MyCityDbConsts.CATEGORY_TRANSLATION_COL_CATEGORY_ID
        , MyCityDbConsts.CATEGORY_TABLE_NAME
        , MyCityDbConsts.CATEGORY_COL_CATEGORY_ID
    );

    /**
     * The gt_token column refers to followedvisits._id, and both poi_id and gt_token are indexed.
     */
    private static final String VISITEDPOI_SCHEMA = MyCityDbHelper.createTable(MyCityDbConsts.VISITEDPOI_TABLE_NAME
        , MyCityDbConsts.VISITEDPOI_COL_POI_ID + " integer NOT NULL, "
        + MyCityDbConsts.VISITEDPOI_COL_DATA + " text NOT NULL, "
        + MyCityDbConsts.VISITEDPOI_COL_GT_TOKEN + " long DEFAULT NULL, "
        + MyCityDbConsts.VISITEDPOI_COL_UPLOADING + " tinyint NOT NULL DEFAULT "
        + MyCityDbConsts.FALSE, MyCityDbConsts.FALSE)
        + MyCityDbHelper.createIndex(MyCityDbConsts.VISITEDPOI_INDEX_POI_ID
        , MyCityDbConsts.VISITEDPOI_TABLE_NAME
        , MyCityDbConsts.VISITEDPOI_COL_POI_ID)
        + MyCityDbHelper.createIndex(MyCityDbConsts.VISITEDPOI_INDEX_GT_ID
        , MyCityDbConsts.VISITEDPOI_TABLE_NAME
        , MyCityDbConsts.VISITEDPOI_COL_GT_TOKEN)
        + MyCityDbHelper.createReferenceOnDeleteCascade(MyCityDbConsts.VISITEDPOI_REFERENCES_FOLLOWEDVISIT
        , MyCityDbConsts.VISITEDPOI_COL_GT_TOKEN
        , MyCityDbConsts.FOLLOWEDVISIT_TABLE_NAME
        , MyCityDbConsts.COL_ID);

    /**
     * Start and stop store a time text with optional coordinates, and last_try defaults to 0.
     */
    private static final String FOLLOWEDVISIT_SCHEMA = MyCityDbHelper.createTable(MyCityDbConsts.FOLLOWEDVISIT_TABLE_NAME
        , MyCityDbConsts.FOLLOWEDVISIT_COL_GT_ID + " integer NOT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_START + " string NOT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_START_LATITUDE + " double DEFAULT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_START_LONGITUDE + " double DEFAULT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_STOP + " string DEFAULT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_STOP_LATITUDE + " double DEFAULT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_STOP_LONGITUDE + " double DEFAULT NULL, "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_UPLOADING + " tinyint NOT NULL DEFAULT "
        + MyCityDbConsts.FALSE + ", "
        + MyCityDbConsts.FOLLOWEDVISIT_COL_UPLOAD_LAST_TRY + " long DEFAULT 0", MyCityDbConsts.FALSE)
        + MyCityDbHelper.createIndex(MyCityDbConsts.FOLLOWEDVISIT_INDEX_GT_ID
        , MyCityDbConsts.FOLLOWEDVISIT_TABLE_NAME
        , MyCityDbConsts.FOLLOWEDVISIT_COL_GT_ID);

    private static final String FAVORITE_SCHEMA = MyCityDbHelper.createTable(
        MyCityDbConsts.FAVORITES_TABLE_NAME
        , MyCityDbConsts.FAVORITES_COL_POI_ID + " integer NOT NULL UNIQUE"
        , MyCityDbConsts.FALSE);

    /**
     * SQLiteOpenHelper opens the file lazily and calls onCreate or onUpgrade when a database is
     * first requested.
     */
    MyCityDbHelper(Context context) {
        super(context, MyCityDbConsts.DATABASE_NAME, null, MyCityDbConsts.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CATEGORIES_SCHEMA);
            db.execSQL(VISITEDPOI_SCHEMA);
            db.execSQL(FOLLOWEDVISIT_SCHEMA);
            db.execSQL(generateCountersTable());
            db.execSQL(CATEGORIES_TRANSLATIONS_SCHEMA);

            db.execSQL(FAVORITE_SCHEMA);
            // A fresh install makes the tables added in versions 9 and 10 through the same
            // migration classes that the upgrade path uses.
            new CreateFavoritesVisitTableMigration(db).up();
            new CreateStatsVisitTableMigration(db).up();
        } catch (SQLiteException sqle) {
            MyCityLog.e(TAG, sqle);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL(CATEGORIES_TRANSLATIONS_SCHEMA);
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + MyCityDbConsts.CATEGORY_TABLE_NAME
                    + " ADD "+ MyCityDbConsts.CATEGORY_COL_IDENTIFIER+" text");
        }
        // Version 4 adds the SHARE_OTHER counter column, defaulting to FALSE.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + MyCityDbConsts.COUNTERS_TABLE_NAME
                    + " ADD " + MyCityConsts.ListenedUserActions.SHARE_OTHER.getColumName() + " integer NOT NULL DEFAULT "
                    + MyCityDbConsts.FALSE);
        }
        if (oldVersion < 5) {
            // The table is dropped and rebuilt from the current action list, so existing counter
            // values are lost and the columns match every action at that moment.
            db.execSQL("DROP TABLE " + MyCityDbConsts.COUNTERS_TABLE_NAME);
            db.execSQL(generateCountersTable());
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE " + MyCityDbConsts.CATEGORY_TABLE_NAME
                    + " ADD "+ MyCityDbConsts.CATEGORY_COL_TYPE+" integer DEFAULT 0");
        }
        // A counters table rebuilt above already has this column.
        if (oldVersion >= 5 && oldVersion < 7) {
            db.execSQL("ALTER TABLE " + MyCityDbConsts.COUNTERS_TABLE_NAME
                    + " ADD " + MyCityConsts.ListenedUserActions.DETAILS_SHOWN_PUSH.getColumName()
                    + " integer NOT NULL DEFAULT " + MyCityDbConsts.FALSE);
        } if (oldVersion < 8) {
            // Makes favorites, copies every poi_id flagged favorite = 1, and then deletes all
            // counters rows while keeping the table.
            db.execSQL(FAVORITE_SCHEMA);
            Log.d(TAG, "moving favorites...");
            db.execSQL(generateMoveFavorites());
            db.delete(MyCityDbConsts.COUNTERS_TABLE_NAME,null,null);
        } if (oldVersion < 9){
            new CreateFavoritesVisitTableMigration(db).up();
        } if (oldVersion < 10){
            new CreateStatsVisitTableMigration(db).up();
        } if (oldVersion < 11){
            // Rebuilt without the UNIQUE rule on is_favorite that version 10 created.
            new CreateStatsVisitTableMigration(db).down();
            // Runs down before up on the same table, so the table is rebuilt empty.
            new CreateStatsVisitTableMigration(db).up();
        }
    }

    /**
     * Builds one integer counter column per action, in enum order. For example, two actions a and
     * b give "poi_id integer UNIQUE NOT NULL, a integer NOT NULL DEFAULT 0, b integer NOT NULL
     * DEFAULT 0, favorite tinyint NOT NULL DEFAULT 0".
     */
    private String generateCountersTable() {
        MyCityConsts.ListenedUserActions[] actions = MyCityConsts.ListenedUserActions.values();
        String sql = MyCityDbConsts.COUNTERS_COL_POI_ID + " integer UNIQUE NOT NULL, ";
        for (MyCityConsts.ListenedUserActions tmp : actions)
            sql += tmp.getColumName() + " integer NOT NULL DEFAULT 0, ";
        sql += MyCityDbConsts.COUNTERS_COL_IS_FAVORITE + " tinyint NOT NULL DEFAULT " + MyCityDbConsts.FALSE;
        return createTable(MyCityDbConsts.COUNTERS_TABLE_NAME, sql, MyCityDbConsts.FALSE);
    }

    /**
     * Wraps the fields between _id and is_checked; for example, favorites gives "CREATE TABLE IF
     * NOT EXISTS favorites (_id integer PRIMARY KEY AUTOINCREMENT, poi_id integer NOT NULL UNIQUE,
     * is_checked tinyint NOT NULL DEFAULT 0);".
     */
    public static String createTable(String name, String fields, int defIsChecked) {
        return "CREATE TABLE IF NOT EXISTS " + name + " (" + MyCityDbConsts.COL_ID_SCHEMA
                + fields + ", " + MyCityDbConsts.COL_IS_CHECKED_SCHEMA + defIsChecked + ");";
    }

    /**
     * IF NOT EXISTS lets the same index statement run again without an error.
     */
    private static String createIndex(String name, String table, String field) {
        return "CREATE INDEX IF NOT EXISTS " + name + " ON " + table + " (" + field + ");";
    }

    /**
     * Returns a CONSTRAINT … FOREIGN KEY … REFERENCES … ON DELETE CASCADE text that ends in a
     * semicolon.
     */
    private static String createReferenceOnDeleteCascade(String name, String field
            , String tableRef, String fieldRef) {
        return "CONSTRAINT " + name
                + " FOREIGN KEY (" + field + ")"
                + " REFERENCES " + tableRef + "(" + fieldRef + ")"
                + " ON DELETE CASCADE;";
    }


    /**
     * The log tag is the class's canonical name.
     */
    private static final String TAG = MyCityDbHelper.class.getCanonicalName();

    /**
     * poi_id is unique in counters, so this copy cannot break the UNIQUE rule on favorites.poi_id.
     */
    private String generateMoveFavorites() {
        return "INSERT INTO " + MyCityDbConsts.FAVORITES_TABLE_NAME +" ("+MyCityDbConsts.FAVORITES_COL_POI_ID+") \n" +
                "SELECT " + MyCityDbConsts.COUNTERS_COL_POI_ID +" \n" +
                "FROM "+ MyCityDbConsts.COUNTERS_TABLE_NAME+" WHERE "+MyCityDbConsts.COUNTERS_COL_IS_FAVORITE+" = 1;";
    }


}
