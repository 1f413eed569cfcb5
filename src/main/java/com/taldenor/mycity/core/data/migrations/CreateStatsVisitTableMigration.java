/*
 * Creates and drops the stats_visits table that StatsVisitHandler reads and writes, keyed by a
 * unique visit id with an integer favorite counter. up executes the statement built by
 * MyCityDbHelper.createTable, and down drops the table by name.
 */
package com.taldenor.mycity.core.data.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.taldenor.mycity.core.data.MyCityDbConsts;
import com.taldenor.mycity.core.data.MyCityDbHelper;

public class CreateStatsVisitTableMigration extends AbstractMigration {

//__________________________________________________________________________________________________
// Constant definition
//__________________________________________________________________________________________________

    private final String TABLE_NAME = "stats_visits";

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    public CreateStatsVisitTableMigration(SQLiteDatabase database) {
        super(database);
    }

//__________________________________________________________________________________________________
// Migration definition
//__________________________________________________________________________________________________

    @Override
    public void up() {
        // These column names must match the visit_id and is_favorite names that StatsVisitHandler
        // queries, and UNIQUE allows at most one row per visit.
        final String fields =
                "visit_id integer NOT NULL UNIQUE, " +
                        "is_favorite integer NOT NULL " ;

        String sql = MyCityDbHelper.createTable(TABLE_NAME, fields, MyCityDbConsts.FALSE);
        db.execSQL(sql);
    }

    @Override
    public void down() {
        // Raises an SQLite error if the table is absent.
        String sqlDestroy = "DROP TABLE " + TABLE_NAME;
        db.execSQL(sqlDestroy);
    }

}
