/*
 * Stores the point-of-interest category tree in the categories table and rebuilds it into
 * PoiCategoryItem objects. refresh writes a whole set in one transaction and sets is_checked = 1
 * on each row it touches. getAll reads the root rows first, then the child rows linked to those
 * roots. The other methods change single columns (user rating, leaves count, checked flag) by
 * category_id. Only refresh, getAll and getAllForJson call openR or openW; the rest run against
 * mDatabase as they find it.
 */
package com.taldenor.mycity.core.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.taldenor.mycity.core.helpers.SetOperators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

final class CategoryHandler extends AbstractHandler {

    /**
     * Projection used by both getAll passes; the cursor it yields goes to the PoiCategoryItem
     * constructor.
     */
    private static final String[] ALL_COLUMNS = new String[]{
            "category_id",
            "title",
            "parent_id",
            "leaves_count",
            "user_rating",
            "is_checked",
            "identifier",
            "type"
    };

    private static final String TABLE_NAME = "categories";

    /**
     * The constructor assigns this as well, so getInstance() works once any instance has been
     * built.
     */
    private static CategoryHandler smInstance = null;

    private CategoryHandler(Context context) {
        super(context);
        smInstance = this;
    }

    /**
     * Only the first call uses context; later calls return the same object.
     */
    static CategoryHandler getInstance(Context context) {
        if (smInstance == null)
            smInstance = new CategoryHandler(context);
        return smInstance;
    }

    /**
     * Precondition: getInstance(Context) has run, otherwise this throws IllegalStateException.
     */
    static CategoryHandler getInstance() {
        if (smInstance == null) throw new IllegalStateException("Instance is null");
        return smInstance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure. A null parent, a null
     * identifier and a user_rating of zero or less are left out of the row, and leaves_count is
     * size(). Inside this class it is only called from refresh, while refresh's write transaction
     * is open.
     */
    long insert(PoiCategoryItem category) {
        // Create the content list
        ContentValues values = new ContentValues();
        values.put("category_id", category.getId());
        values.put("title", category.getTitle());
        if (category.getParent() != null)
            values.put("parent_id", category.getParent().getId());
        if (category.getUserRating() > 0)
            values.put("user_rating", category.getUserRating());
        values.put("leaves_count", category.size());
        if (category.getIdentifier() != null)
            values.put("identifier", category.getIdentifier());
        values.put("type", category.getType());

        return mDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * Rows that already exist get a new identifier, title, leaves_count, parent_id and type but
     * keep their user_rating; missing rows are inserted. The transaction commits only if the whole
     * loop finishes.
     */
    void refresh(Set<PoiCategoryItem> categories) {
        openW();
        mDatabase.beginTransaction();
        try {
            // Called before the loop, which then sets is_checked = 1 on each category from this
            // set.
            resetIsChecked(TABLE_NAME);
            ContentValues values;
            for (PoiCategoryItem category : categories) {
                if (contains(category.getId())) {
                    values = new ContentValues();
                    values.put("identifier", category.getIdentifier());
                    values.put("title", category.getTitle());
                    values.put("leaves_count", category.size());
                    // A null parent leaves the stored parent_id as it is instead of clearing it.
                    if (category.getParent() != null) {
                        values.put("parent_id", category.getParent().getId());
                    }
                    values.put("type", category.getType());
                    update(category.getId(), values);
                } else {
                    insert(category);
                }
                values = new ContentValues();
                values.put("is_checked", 1);
                mDatabase.update(TABLE_NAME, values,
                        "category_id = ?",
                        new String[]{
                                String.valueOf(category.getId())
                        });
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            // Errors from endTransaction are swallowed, so close() below still runs.
            try {
                mDatabase.endTransaction();
            } catch (Exception ignore) {
            }
        }

        close();
    }

    @SuppressWarnings("unused")
    private int removeUnchecked() {
        String whereClause = "is_checked = ?";
        return mDatabase.delete(TABLE_NAME, whereClause,
                new String[]{String.valueOf(0)});
    }

    /**
     * True when at least one row has this category_id.
     */
    boolean contains(int id) {
        Cursor cursor = mDatabase.query(TABLE_NAME, new String[]{"_id"},
                "category_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Pass one keys the root rows (parent_id NULL) by id. Pass two builds every row that has a
     * parent, with that root map as its parents, so the second pass sees only root rows as
     * candidate parents. The result is the union of both maps' values.
     */
    Set<PoiCategoryItem> getAll(PoiCategoryItem.PoiCategoryItemListener listener) {
        openR();
        HashMap<Integer, PoiCategoryItem> assoc = getAll(null, listener);
        HashMap<Integer, PoiCategoryItem> children = getAll(assoc, listener);
        close();
        return SetOperators.union(assoc.values(), children.values());
    }

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, PoiCategoryItem> getAll(HashMap<Integer, PoiCategoryItem> parents,
                                                     PoiCategoryItem.PoiCategoryItemListener listener) {
        HashMap<Integer, PoiCategoryItem> assoc = new HashMap<>();
        // Example: a non-null parents map gives "parent_id IS NOT NULL ", a null map gives
        // "parent_id IS NULL ".
        String selection = (parents != null) ? "parent_id IS " + "NOT " : "parent_id IS ";
        selection += "NULL ";
        Cursor cursor = mDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PoiCategoryItem category = cursorToPoiCategoryItem(cursor, parents, listener);
            // If two rows share a category id, the later row replaces the earlier one.
            assoc.put(category.getId(), category);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return assoc;
    }

    /**
     * Serializes a {category_id, user_rating} pair for every row through Helpers.GSON, or returns
     * null when the table is empty.
     */
    String getAllForJson() {
        openR();

        Cursor cursor = mDatabase.query(TABLE_NAME,
                new String[]{"category_id", "user_rating"}, null, null, null, null, null);

        cursor.moveToFirst();
        List<SerializationFormatters.JsonPreference> prefs = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            prefs.add(
                    new SerializationFormatters.JsonPreference(
                            cursor.getInt(cursor.getColumnIndex("category_id")),
                            cursor.getInt(cursor.getColumnIndex("user_rating"))
                    )
            );
            cursor.moveToNext();
        }
        cursor.close();

        close();

        if (!prefs.isEmpty()) return Helpers.GSON.toJson(prefs);
        return null;
    }

    private PoiCategoryItem cursorToPoiCategoryItem(Cursor cursor,
                                                    HashMap<Integer, PoiCategoryItem> parents,
                                                    PoiCategoryItem.PoiCategoryItemListener listener) {
        return new PoiCategoryItem(cursor, parents, listener);
    }

    int updateUserRating(PoiCategoryItem category) {
        ContentValues values = new ContentValues();
        values.put("user_rating", category.getUserRating());
        return update(category.getId(), values);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int resetUserRatings() {
        ContentValues values = new ContentValues();
        values.put("user_rating", 3);
        return mDatabase.update(TABLE_NAME, values, null, null);
    }

    int updateLeavesCount(PoiCategoryItem category) {
        ContentValues values = new ContentValues();
        values.put("leaves_count", category.size());
        return update(category.getId(), values);
    }

    /**
     * Writes the result into the category instead of returning it: the stored rating, or 3 when no
     * row matches.
     */
    void getUserRating(PoiCategoryItem category) {
        Cursor cursor = mDatabase.query(TABLE_NAME,
                new String[]{"user_rating"},
                "category_id = ? ",
                new String[]{String.valueOf(category.getId())},
                null, null, null);
        if (cursor.moveToFirst()) {
            category.setUserRating(cursor.getInt(cursor.getColumnIndex("user_rating")));
        } else {
            //Default value
            category.setUserRating(3);
        }
        cursor.close();
    }

    /**
     * Returns the number of rows changed; 0 when no row has this category_id.
     */
    private int update(int categoryId, ContentValues values) {
        return mDatabase.update(TABLE_NAME, values, "category_id = ? ", new String[]{
                String.valueOf(categoryId)
        });
    }

    public int setChecked(PoiCategoryItem category) {
        return setIsChecked(TABLE_NAME, category.isChecked(),
                "category_id= ? ",
                new String[]{
                        String.valueOf(category.getId())
                });
    }
}
