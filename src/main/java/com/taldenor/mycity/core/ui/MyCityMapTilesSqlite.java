/*
 * Serves offline map tiles and map metadata from an SQLite file in the app's database directory,
 * acting as a Google Maps TileProvider. The constructor opens the file read-only, and loadPrefs
 * copies tile size, zoom range, center and bounds from the preferences table into public fields.
 * When the file is missing or cannot be opened, every one of those fields stays null and getTile
 * returns NO_TILE. Tiles come from the tiles table under the key built by getTileKey, and absent
 * rows get a shared transparent PNG. setPreference briefly reopens the file read-write, updates
 * one row and reloads all metadata; the lock field ties that reopen to preference reads.
 */
package com.taldenor.mycity.core.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.helpers.Bounds;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Offline tiles access API + metadatas
 * Used to enable offline maps
 */
public class MyCityMapTilesSqlite implements TileProvider, DatabaseErrorHandler {
    public LatLng CENTER;
    public Bounds BOUNDS;

    public Integer TILE_WIDTH;
    public Integer TILE_HEIGHT;
    public Integer MIN_ZOOM;
    public Integer MAX_ZOOM;
    /**
     * A 256x256 fully transparent PNG, built once in the static block. It is returned for tiles
     * with no stored image, and MyCityMapTilesUrl reuses it for the same purpose.
     */
    public static final byte[] TRANSPARENT_TILE;

    static {
        // Drawing Color.TRANSPARENT on a new ARGB_8888 bitmap leaves every pixel with alpha 0. PNG
        // keeps the alpha channel and is lossless, so the quality value 100 has no effect.
        Bitmap transparentTileImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(transparentTileImage);
        c.drawColor(Color.TRANSPARENT);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        transparentTileImage.compress(Bitmap.CompressFormat.PNG, 100, os);
        TRANSPARENT_TILE = os.toByteArray();
    }

    /**
     * The path is kept so setPreference can reopen the same file in another mode.
     */
    private final String databasePath;
    /**
     * Shared by getPreference and the read-write reopen in setPreference.
     */
    private final Object lock = new Object();
    private SQLiteDatabase database;

    public MyCityMapTilesSqlite(Context context) {
        // The file name comes from a string resource and is resolved inside the app's database
        // directory. The file must already be there, because nothing here creates it.
        databasePath = context.getDatabasePath(context.getString(R.string.param_mycity_assets_map)).getPath();
        try {
            File file = new File(databasePath);
            // A missing file is routed to the catch below, so the provider is still built, but
            // with a null database.
            if(!file.exists()) {
                Log.w("MyCityMapTilesSqlites", "DB " + databasePath + " is not a file.");
                throw new Exception();
            }
            // Opens read-only with this object as the error handler. Any exception while opening
            // also leaves database null.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY, this);
        } catch (Exception e) {
            database = null;
        }
        loadPrefs();
    }

    /**
     * Copies metadata rows into the public fields, and any absent key yields null. Width and
     * height both read map.tileSideLength, so tiles are square.
     */
    protected void loadPrefs() {
        // load general info
        String w = getPreference("map.tileSideLength");
        if(w != null)
            TILE_WIDTH = Integer.valueOf(w);
        else
            TILE_WIDTH = null;

        String h = getPreference("map.tileSideLength");
        if(h != null)
            TILE_HEIGHT = Integer.valueOf(h);
        else
            TILE_HEIGHT = null;

        String min = getPreference("map.minZoom");
        if(min != null)
            MIN_ZOOM = Integer.valueOf(min);
        else
            MIN_ZOOM = null;

        String max = getPreference("map.maxZoom");
        if(max != null)
            MAX_ZOOM = Integer.valueOf(max);
        else
            MAX_ZOOM = null;

        // Center and bounds are resolved last, by helpers that turn any missing coordinate into a
        // null result.
        CENTER = getCenter();
        BOUNDS = getBounds();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeDatabase();
    }

    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Reports whether the tiles table has a row for the key built from x, y and zoom. A null
     * database or any query exception answers false instead of throwing.
     */
    public boolean hasOfflineTile(int x, int y, int zoom) {
        if (database == null) {
            return false;
        }
        try {
            Cursor cursor = database.rawQuery("SELECT image FROM tiles WHERE tilekey = ? LIMIT 1",
                    new String[]{Long.toString(getTileKey(x, y, zoom))});
            boolean exists = false;

            if (cursor != null) {
                exists = cursor.getCount() > 0;

                cursor.close();
            }
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers the map's tile request with NO_TILE when there is no database, with the stored blob
     * when a row exists, and otherwise with the transparent tile. The tile size is taken from
     * TILE_WIDTH and TILE_HEIGHT as loaded from preferences.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (database == null) {
            return NO_TILE;
        }
        byte[] tileBytes = null;
        Cursor cursor = database.rawQuery("SELECT image FROM tiles WHERE tilekey = ? LIMIT 1",
                new String[]{Long.toString(getTileKey(x, y, zoom))});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                tileBytes = cursor.getBlob(0);
            }

            cursor.close();
        }
        // Both a missing row and a row whose image column is NULL end up here.
        if (tileBytes == null) {
            return new Tile(TILE_WIDTH, TILE_HEIGHT, TRANSPARENT_TILE);
        }

        return new Tile(TILE_WIDTH, TILE_HEIGHT, tileBytes);
    }

    /**
     * Builds the coverage center from two preference rows. If either row is missing,
     * Double.valueOf(null) throws NullPointerException, which is caught and turned into null.
     */
    protected LatLng getCenter() {
        try {
            Double lat = Double.valueOf(getPreference("map.coverage.center.latitude"));
            Double lng = Double.valueOf(getPreference("map.coverage.center.longitude"));
            return new LatLng(lat, lng);
        }
        catch(NullPointerException e)
        {
            return null;
        }
    }

    /**
     * Same pattern as getCenter, for the four corner coordinates. Bounds receives them in the
     * order top-left latitude, bottom-right latitude, top-left longitude, bottom-right longitude,
     * and any missing one makes the result null.
     */
    protected Bounds getBounds() {
        try
        {
            Double latTopLeft = Double.valueOf(getPreference("map.coverage.topLeft.latitude"));
            Double latBottomRight = Double.valueOf(getPreference("map.coverage.bottomRight.latitude"));
            Double lngTopLeft = Double.valueOf(getPreference("map.coverage.topLeft.longitude"));
            Double lngBottomRight = Double.valueOf(getPreference("map.coverage.bottomRight.longitude"));
            return new Bounds(latTopLeft, latBottomRight, lngTopLeft, lngBottomRight);
        }
        catch(NullPointerException e)
        {
            return null;
        }
    }

    /**
     * Returns the text of the first row matching name. It returns null when the database is
     * absent, no row matches, or the query raises SQLiteException.
     */
    private String getPreference(String name) {
        String value = null;

        if (database == null) {
            return null;
        }
        synchronized (lock) {
            try {
                Cursor cursor = database.rawQuery("SELECT value FROM preferences WHERE name = ? LIMIT 1", new String[]{name});

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        value = cursor.getString(0);
                    }

                    cursor.close();
                }
            } catch (SQLiteException e) {
            }
        }
        return value;
    }

    /**
     * Writes one preference by switching the connection to read-write and back to read-only, then
     * reloads every public metadata field. Only an existing row is updated; a name with no row
     * changes nothing.
     */
    void setPreference(String name, String value) {
        // Without an open database there is no row to update.
        if (database == null) {
            return;
        }
        try {
            synchronized (lock) {
                // The read-only handle cannot write, so it is closed and replaced by a read-write
                // handle opened without this error handler.
                database.close();
                database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

                try {
                    ContentValues values = new ContentValues();
                    values.put("value", value);
                    database.update("preferences", values, "name = ?", new String[]{name});
                } catch (SQLiteException e) {
                    Log.e("..", "", e);
                }
            }
            // Switches back to read-only for tile reads; this step runs outside the lock.
            database.close();
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteCantOpenDatabaseException e) {
            // If either reopen fails, database becomes null, so getTile returns NO_TILE and
            // loadPrefs below sets every field to null.
            database = null;
        }
        loadPrefs();
    }

    /**
     * Packs a tile address into one long: zoom in bits 56-63, x in bits 28-55 and y in bits 0-27,
     * each masked to its width. For example, x=1, y=2, zoom=3 gives (3<<56)|(1<<28)|2 =
     * 216172782382219266, whose decimal string is the tilekey value in the queries.
     */
    private long getTileKey(int x, int y, int zoom) {
        return ((long) (x & 0xFFFFFFF) << 28)
                | ((long) (y & 0xFFFFFFF) << 0) | ((long) (zoom & 0xFF) << 56);
    }

    /**
     * This object is passed as the handler when the database is opened read-only, so SQLite calls
     * this on corruption, and the empty body takes no action.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {

    }

}

// End of file MyCityMapTilesSqlite.java
