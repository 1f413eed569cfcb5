/*
 * Holds the names and values that the database helper pastes into SQL: the database file name and
 * schema version, integers standing in for booleans, and the table, column and index names. It
 * also holds two column-definition fragments that every table shares.
 */
package com.taldenor.mycity.core.data;

@SuppressWarnings("unused")
public final class MyCityDbConsts {
    static final String DATABASE_NAME = "mycity.db";
    /**
     * SQLiteOpenHelper compares this with the stored version, and raising it makes onUpgrade run
     * with the old number.
     */
    static final int DATABASE_VERSION = 11;

    /**
     * SQLite has no boolean type, so flags are stored as tinyint 1 or 0.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    static final String COL_ID = "_id";
    static final String COL_IS_CHECKED = "is_checked";
    private static final String COL_UPLOADING = "uploading";

    /**
     * The fragment ends in ", " because createTable always puts the caller's own columns straight
     * after it.
     */
    static final String COL_ID_SCHEMA = COL_ID + " integer PRIMARY KEY AUTOINCREMENT, ";
    /**
     * The fragment ends with "DEFAULT ", so the caller must append the default value (TRUE or
     * FALSE).
     */
    static final String COL_IS_CHECKED_SCHEMA = COL_IS_CHECKED + " tinyint NOT NULL DEFAULT ";

    static final String CATEGORY_TABLE_NAME = "categories";
    static final String CATEGORY_INDEX_PARENT_ID = "category_parent_id_idx";
    static final String CATEGORY_INDEX_USER_RATING = "category_user_rating_idx";
    static final String CATEGORY_COL_TYPE = "type";
    static final String CATEGORY_COL_CATEGORY_ID = "category_id";
    static final String CATEGORY_COL_USER_RATING = "user_rating";
    static final String CATEGORY_COL_POIS = "pois";
    static final String CATEGORY_COL_LEAVES_COUNT = "leaves_count";
    static final String CATEGORY_COL_IDENTIFIER = "identifier";
    static final String CATEGORY_COL_TITLE = "title";
    static final String CATEGORY_COL_PARENT_ID = "parent_id";

    static final String CATEGORY_TRANSLATION_TABLE_NAME = "categories_translations";
    static final String CATEGORY_TRANSLATION_INDEX_CATEGORY_ID = "category_translation_category_id_index";
    static final String CATEGORY_TRANSLATION_REFERENCES_CATEGORY = "category_translation_references_category";
    static final String CATEGORY_TRANSLATION_COL_TEXT = "text";
    static final String CATEGORY_TRANSLATION_COL_LANGUAGE = "language";
    static final String CATEGORY_TRANSLATION_COL_FIELD = "field";
    static final String CATEGORY_TRANSLATION_COL_CATEGORY_ID = "category_id";

    static final String VISITEDPOI_TABLE_NAME = "visitedpois";
    static final String VISITEDPOI_INDEX_POI_ID = "visitedpoi_poi_id_idx";
    static final String VISITEDPOI_INDEX_GT_ID = "visitedpoi_gt_id_idx";
    static final String VISITEDPOI_REFERENCES_FOLLOWEDVISIT = "visitedpoi_references_followedvisit";
    static final String VISITEDPOI_COL_DATA = "data";
    static final String VISITEDPOI_COL_POI_ID = "poi_id";
    static final String VISITEDPOI_COL_GT_TOKEN = "gt_token";
    /**
     * Holds the same text as COL_UPLOADING and FOLLOWEDVISIT_COL_UPLOADING.
     */
    static final String VISITEDPOI_COL_UPLOADING = "uploading";

    static final String FOLLOWEDVISIT_TABLE_NAME = "followedvisits";
    static final String FOLLOWEDVISIT_INDEX_GT_ID = "followedvisit_gt_id_idx";
    static final String FOLLOWEDVISIT_COL_GT_ID = "gt_id";
    static final String FOLLOWEDVISIT_COL_START = "start";
    static final String FOLLOWEDVISIT_COL_START_LATITUDE = "start_latitude";
    static final String FOLLOWEDVISIT_COL_START_LONGITUDE = "start_longitude";
    static final String FOLLOWEDVISIT_COL_STOP = "stop";
    static final String FOLLOWEDVISIT_COL_STOP_LATITUDE = "stop_latitude";
    static final String FOLLOWEDVISIT_COL_STOP_LONGITUDE = "stop_longitude";
    static final String FOLLOWEDVISIT_COL_TOKEN = "token";
    static final String FOLLOWEDVISIT_COL_UPLOADING = "uploading";
    static final String FOLLOWEDVISIT_COL_UPLOAD_LAST_TRY = "last_try";

    static final String COUNTERS_TABLE_NAME = "counters";
    static final String COUNTERS_COL_IS_FAVORITE = "favorite";
    static final String COUNTERS_COL_POI_ID = "poi_id";
    static final String COUNTERS_COL_SEARCH = "search";

    static final String FAVORITES_TABLE_NAME = "favorites";
    /**
     * Uses the same column name as counters, so the favorites move can copy poi_id with a plain
     * INSERT … SELECT.
     */
    static final String FAVORITES_COL_POI_ID = COUNTERS_COL_POI_ID;



    /**
     * These names are public so that code outside this package can build the visit tables.
     */
    public static final String FAVORITES_VISIT_TABLE_NAME = "favorites_visits";
    public static final String FAVORITES_VISIT_COL_VISIT_ID = "visit_id";

    public static final String STATS_VISIT_TABLE_NAME = "stats_visits";
    public static final String STATS_VISIT_COL_VISIT_ID = "visit_id";
    public static final String STATS_VISIT_COL_VISIT_ISFAVORITE = "is_favorite";

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private MyCityDbConsts(){}
}
