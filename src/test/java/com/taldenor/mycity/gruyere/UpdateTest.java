package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.taldenor.mycity.core.data.PoiItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The first start after an update of the app: its database, as an older version left it, is brought up to date. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void theFirstStartAfterAnUpdateFromVersion4KeepsTheRatings() {
        // Version 4's tables, Culture rated 5.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("mycity.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE categories (_id integer PRIMARY KEY AUTOINCREMENT, category_id integer UNIQUE NOT NULL, "
                + "title text NOT NULL, parent_id integer DEFAULT NULL, user_rating tinyint DEFAULT 3, "
                + "leaves_count integer DEFAULT 0, pois text, identifier text, is_checked tinyint NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE counters (_id integer PRIMARY KEY AUTOINCREMENT, poi_id integer UNIQUE NOT NULL, "
                + "favorite tinyint NOT NULL DEFAULT 0, is_checked tinyint NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE visitedpois (_id integer PRIMARY KEY AUTOINCREMENT, poi_id integer NOT NULL, data text NOT NULL, "
                + "gt_token long DEFAULT NULL, uploading tinyint NOT NULL DEFAULT 0, is_checked tinyint NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE followedvisits (_id integer PRIMARY KEY AUTOINCREMENT, gt_id integer NOT NULL, start string NOT NULL, "
                + "start_latitude double, start_longitude double, stop string, stop_latitude double, stop_longitude double, "
                + "uploading tinyint NOT NULL DEFAULT 0, last_try long DEFAULT 0, is_checked tinyint NOT NULL DEFAULT 0)");
        db.execSQL("INSERT INTO categories (category_id, title, user_rating) VALUES (1, 'Culture', 5)");
        db.setVersion(4);
        db.close();

        TestHost.home();
        String ratings = PoiItemManager.getInstance().getAllCategoriesForJson();
        assertTrue(ratings, ratings.contains("{\"grade\":5,\"category\":{\"id\":1}}"));
    }
}
