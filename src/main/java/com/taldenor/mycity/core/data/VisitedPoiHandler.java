package com.taldenor.mycity.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;

/**
 * Wraps the visitedpois table. Every call opens the database and closes it before returning.
 */
final class VisitedPoiHandler extends AbstractHandler
{
	
	private final static String TABLE_NAME = "visitedpois";
	private static VisitedPoiHandler smInstance = null;
	
	private VisitedPoiHandler(Context context)
	{
		super(context);
	}
	
	/**
	 * The context from the first call is kept, and later contexts are ignored.
	 */
	static VisitedPoiHandler getInstance(Context context)
	{
		if (smInstance == null)
			smInstance = new VisitedPoiHandler(context);
		
		return smInstance;
	}
	
	/**
	 * insert record in visited pois database
	 *
	 * @param id:   id of the visited poi
	 * @param data: extra data stored in the database
	 * @return the last inserted row id
	 */
	long insert(final int id, final String data)
	{
		// -1 means no gt_token, so the row is eligible for upload batches.
		return insertStatement(id, data, -1);
	}
	
	/**
	 * insert record in visited pois database which is included in a visited track (gps trace)
	 *
	 * @param id:      id of the visited poi
	 * @param data:    extra data stored in the database
	 * @param gtToken: the token to identify the poi which is associated to a gps trace
	 * @return the last inserted row id
	 */
	long insert(final int id, final String data, final long gtToken)
	{
		return insertStatement(id, data, gtToken);
	}
	
	private long insertStatement(final int id, final String data, final long gtToken)
	{
		/* Get writable instance of database */
		openW();
		
		/* Create the query record */
		final ContentValues values = new ContentValues();
		values.put("poi_id", id);
		// Only non-negative tokens are stored. Any negative value leaves gt_token NULL, which puts
		// the row into upload batches.
		if (gtToken != -1 && gtToken >= 0)
			values.put("gt_token", gtToken);
		values.put("data", data);
		
		/* Insert data in DB */
		final long row = this.mDatabase.insert(TABLE_NAME, null, values);
		close();
		return row;
	}
	
	/**
	 * get the data of visited pois that will be uploaded
	 *
	 * @return JSONArray if there is data to retrieve, null otherwise
	 */
	JSONArray getAllAndMarkAsUploading()
	{
		// Returns null both while an earlier batch is still marked uploading and when there is
		// nothing to send.
		JSONArray array = new JSONArray();
		
		/* If there are uploading rows, we may already be uploading so return null */
		if (contains(TABLE_NAME, "uploading", new String[]{String.valueOf(1)}))
			return null;
		
		/* Else we may not be uploading at this time, mark the not uploaded YET tracks as currently uploading */
		openR();
		ContentValues values = new ContentValues();
		values.put("uploading", 1);
		// Only rows without a token are marked, while rows tied to a trace stay out of the batch.
		this.mDatabase.update(TABLE_NAME, values, "gt_token IS NULL", null);
		
		/* Collect all uploading rows */
		Cursor cursor = this.mDatabase.query(
				TABLE_NAME,
				new String[]{"_id", "data"},
				"uploading = ? AND gt_token IS NULL",
				new String[]{String.valueOf(1)},
				null,
				null,
				null);
		
		/* Fill data array */
		cursor.moveToFirst();
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not run.
		while (!cursor.isAfterLast())
		{
			array.put(cursor.getString(cursor.getColumnIndex("data")));
			cursor.moveToNext();
		}
		cursor.close();
		close();
		
		// return the result set only of we had at least one record
		return (array.length() > 0) ? array : null;
	}
	
	
	/**
	 * delete all the rows that did not have track token associated and was under upload process
	 *
	 * @return the number of deleted rows
	 */
	int removeSent()
	{
		openW();
		// Deletes exactly the batch marked by getAllAndMarkAsUploading, so it belongs after a
		// successful upload.
		final int nb = this.mDatabase.delete(TABLE_NAME, "uploading = ? AND gt_token IS NULL", new String[]{String.valueOf(1)});
		this.close();
		return nb;
	}
	
	/**
	 * delete the rows whose track token equals the string "NULL"
	 *
	 * @return the number of deleted rows
	 */
	int empty()
	{
		openW();
		final int nb = this.mDatabase.delete(TABLE_NAME, "gt_token = ?", new String[]{"NULL"});
		close();
		return nb;
	}
	
	/**
	 * revert update coming from getAllAndMarkAsUploading
	 *
	 * @return the number of updated rows
	 */
	public int resetMarkAsUploading()
	{
		// Puts the marked batch back as pending so the next getAllAndMarkAsUploading sends it
		// again.
		openW();
		final ContentValues values = new ContentValues();
		values.put("uploading", 0);
		final int nb = this.mDatabase.update(TABLE_NAME, values, "uploading = ? AND gt_token IS NULL", new String[]{String.valueOf(1)});
		close();
		return nb;
	}
}
