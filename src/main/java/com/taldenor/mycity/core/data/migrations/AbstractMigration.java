/*
 * Base for schema migrations that each work on a SQLiteDatabase handle passed in at construction.
 * Subclasses apply a change in up and reverse it in down, issuing SQL directly against that
 * handle.
 */
package com.taldenor.mycity.core.data.migrations;

import android.database.sqlite.SQLiteDatabase;

abstract public class AbstractMigration {

//__________________________________________________________________________________________________
// Variable definition
//__________________________________________________________________________________________________

    final protected SQLiteDatabase db;

//__________________________________________________________________________________________________
// Constructor
//__________________________________________________________________________________________________

    public AbstractMigration(SQLiteDatabase database) {
        this.db = database;
    }

//__________________________________________________________________________________________________
// Migration operation
//__________________________________________________________________________________________________

    abstract public void up();

    /**
     * Must undo exactly what up created, so running up and then down restores the prior schema.
     */
    abstract public void down();
}
