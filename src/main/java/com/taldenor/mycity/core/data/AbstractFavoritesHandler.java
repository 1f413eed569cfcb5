package com.taldenor.mycity.core.data;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract handler of a "favorites" table, which only stores ids of objects in one column.
 * If you want to manage multiple tables, create multiple handlers which inherits from {@link AbstractFavoritesHandler}.
 */
public abstract class AbstractFavoritesHandler extends AbstractHandler {

    AbstractFavoritesHandler(Context context) {
        super(context);
    }

    /**
     * Returns a {@link List} of ids representing all items declared as favorites by the user
     * (see methods {@link #insert(AbstractTouristicObjectItem)} and {@link #delete(AbstractTouristicObjectItem)}).
     *
     * @return a {@link List} of ids representing all items declared as favorites by the user
     */
    List<Integer> getIdsOfFavorites() {
        openR();
        List<Integer> ids = new LinkedList<Integer>();

        Cursor cursor = mDatabase.query(getTableName(), new String[]{getColumnName()}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The column index is looked up again for every row.
                ids.add(cursor.getInt(cursor.getColumnIndex(getColumnName())));
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * Returns the name of the table managed by this {@link Class}.
     *
     * @return the name of the table managed by this {@link Class}
     */
    protected abstract String getTableName();

    /**
     * Returns the name of the column of the table managed by this {@link Class}.
     *
     * @return the name of the column of the table managed by this {@link Class}
     */
    protected abstract String getColumnName();

    /**
     * Inserts the {@link AbstractTouristicObjectItem} id in the
     * table managed by this {@link Class} to mark it as a favorite.
     *
     * @param item {@link AbstractTouristicObjectItem} to declare as a specific favorite
     */
    void insert(AbstractTouristicObjectItem item) {
        openW();

        int id = item.getRawObject().getId();
        // OR IGNORE turns a constraint conflict, such as an id that is already stored under a
        // unique column, into a no-op instead of an error.
        String request = "INSERT OR IGNORE INTO " + getTableName() + " (" + getColumnName() + ") VALUES(" + item.getRawObject().getId() + ")";
        mDatabase.execSQL(request);

        close();
    }

    /**
     * Removes the item given by the {@link AbstractTouristicObjectItem} parameter from the favorites.
     *
     * @param item {@link AbstractTouristicObjectItem} to remove from the favorites
     */
    void delete(AbstractTouristicObjectItem item) {
        openW();

        // Deleting an id that is not a favorite affects no row.
        mDatabase.delete(getTableName(), getColumnName() + " = ?", new String[]{String.valueOf(item.getRawObject().getId())});

        close();
    }

    /**
     * Removes all items from the favorites
     */
    void drop() {
        openW();
        // A null where clause deletes every row of the table.
        mDatabase.delete(getTableName(), null, null);
        close();
    }

    /**
     * Queries the table to know if {@param item} is in it
     *
     * @param item item we like to know if it is in this table
     * @return true if item is in the table, false otherwise
     */
    public boolean isFavorite(AbstractTouristicObjectItem item) {
        openR();

        String query = "SELECT * FROM " + getTableName() + " WHERE " + getColumnName() + " = ?";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{Integer.toString(item.getRawObject().getId())});

        // The count is read before the database and cursor are closed.
        boolean contained = cursor.getCount() > 0;

        close();
        cursor.close();
        return contained;
    }

}
