/*
 * Creates and drops the favorites_visits table, which holds a single column of visit ids. up
 * builds the CREATE statement through MyCityDbHelper.createTable and executes it, and down drops
 * the same table by name.
 */
package com.taldenor.mycity.core.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.taldenor.mycity.core.data.MyCityDbConsts;
import com.taldenor.mycity.core.data.MyCityDbHelper;

public class CreateFavoritesVisitTableMigration extends AbstractMigration {
//__________________________________________________________________________________________________
// Constant definition
//__________________________________________________________________________________________________

    private final String TABLE_NAME = "favorites_visits";

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    public CreateFavoritesVisitTableMigration(SQLiteDatabase database) {
        super(database);
    }

//__________________________________________________________________________________________________
// Migration definition
//__________________________________________________________________________________________________

    @Override
    public void up() {
        // UNIQUE makes SQLite reject a second row with the same visit id, so each visit appears at
        // most once.
        final String fields = "visit_id integer NOT NULL UNIQUE";

        String sql = MyCityDbHelper.createTable(TABLE_NAME, fields, MyCityDbConsts.FALSE);
        db.execSQL(sql);
    }

    @Override
    public void down() {
        // A plain DROP TABLE makes SQLite raise an error if the table does not exist, so down
        // expects up to have run.
        String sqlDestroy = "DROP TABLE " + TABLE_NAME;
        db.execSQL(sqlDestroy);
    }

}
