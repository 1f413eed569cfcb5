/*
 * Base for SQLite table handlers: each subclass builds one database helper and keeps one database
 * reference, which the open methods set and close releases. Helpers delete every row, test whether
 * rows exist, and set the is_checked column. resetIsChecked and restoreIsChecked are meant to be
 * used as a pair: the first saves the category_id of each checked row and clears every flag, and
 * the second checks those ids again. Both use mDatabase directly, so the caller must open the
 * database before the first and close it after the second.
 */
package com.taldenor.mycity.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.taldenor.mycity.core.helpers.MyCityLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractHandler {
	protected final static int NULL_INT = -1;
	protected final static String NULL_STRING = "null";

	protected final MyCityDbHelper mDbHelper;
	protected SQLiteDatabase mDatabase;

	protected AbstractHandler(Context context) {
		mDbHelper = new MyCityDbHelper(context);
	}

	public synchronized void openW() throws SQLException {
		mDatabase = mDbHelper.getWritableDatabase();
	}

	public synchronized void openR() throws SQLException {
		// Retry until the database is no longer locked
		boolean ok = false;
		while (!ok) {
			// The loop has no delay or limit. Only SQLiteDatabaseLockedException is caught, so any
			// other SQLException ends the loop and reaches the caller.
			try {
				mDatabase = mDbHelper.getReadableDatabase();
				ok = true;
			} catch (SQLiteDatabaseLockedException e) {
				MyCityLog.e("SQL Lite", e);
			}
		}
	}

	public void close() {
		// This closes the helper's database, but mDatabase keeps its reference to the closed
		// object.
		mDbHelper.close();
	}

	/**
	 * The "counters" table is never cleared and reports 0 deleted rows. Other tables are opened
	 * for writing and closed afterwards. A where clause of "1" makes SQLite delete all rows and
	 * return how many were removed.
	 */
	protected int empty(String table) {
		if(table.equals("counters")){
			return 0;
		} else {
			openW();
			int deleteCount = mDatabase.delete(table, "1", null);
			close();
			return deleteCount;
		}
	}

	protected List<Integer> resetIsChecked(String table) {
		// 1°) retrieve the cachedIds of all checked objects
		List<Integer> cachedIds = new ArrayList<>();
		Cursor cursor = mDatabase.query(table, new String[]{"category_id"}, "is_checked" + "= ? ", new String[]{String.valueOf(1)}, null, null, null);
		while (cursor.moveToNext()) {
			cachedIds.add(cursor.getInt(cursor.getColumnIndex("category_id")));
		}
		cursor.close();
		// 2°) zero out ALL check properties (we don't care if some where already at zero)
		ContentValues cv = new ContentValues();
		cv.put("is_checked", 0);
		// A null where clause updates every row, whether it was checked or not.
		mDatabase.update(table, cv, null, null);
		return cachedIds;
	}

	protected void restoreIsChecked(String table, List<Integer> cachedIds) {
		// 3°) check all checked properties thanks to the previously generated list
		if(!cachedIds.isEmpty()) {
			ContentValues cv = new ContentValues();
			cv.put("is_checked", 1);
			List<String> args = new ArrayList<>();
			StringBuilder placeholders = new StringBuilder();
			for (Integer id : cachedIds) {
				if (placeholders.length() > 0) placeholders.append(',');
				placeholders.append('?');
				args.add(String.valueOf(id));
			}
			mDatabase.update(table, cv, "category_id" + " IN (" + placeholders + ")", args.toArray(new String[0]));
		}
	}

	protected boolean isEmpty(String table){
		// A null selection queries the whole table, so the result is true as soon as any row
		// exists.
		return ! contains(table, null, null);
	}

	protected boolean contains(String table, String select, String[] selectArgs) {
		// select is a column name and is turned into "column = ?". For example, "name" with ["x"]
		// matches rows where name equals x. select and selectArgs must both be null or both be
		// non-null.
		if((select == null && selectArgs != null) || (select != null && selectArgs == null)) throw new IllegalArgumentException("Incompatible arguments");
		openR();
		Cursor cursor = null;
		if (select != null) {
			select += " = ?";
			cursor = mDatabase.query(table, new String[]{"_id"}, select, selectArgs, null, null, null);
		} else {
			cursor = mDatabase.query(table, new String[]{"_id"}, select, null, null, null, null);
		}
		boolean exists = cursor.moveToFirst();
		cursor.close();
		close();
		return exists;
	}

	protected int setIsChecked(String table, boolean val, String whereClause, String[] whereArgs) {
		boolean opened = false;
		// mDatabase must already be set by an earlier open call, because isOpen is called on it.
		// The method opens and closes the database only when it was closed on entry, so a
		// connection the caller left open stays open.
		if(!mDatabase.isOpen()) {
			openW();
			opened = true;
		}
		ContentValues cv = new ContentValues();
		// The flag is stored as the string "1" or "0".
		cv.put("is_checked", String.valueOf(val == true ? 1 : 0));
		int result = mDatabase.update(table, cv, whereClause, whereArgs);
		if(opened) {
			close();
		}
		return result;
	}


}
