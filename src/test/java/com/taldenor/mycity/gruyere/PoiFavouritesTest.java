/*
 * Toggles a POI's favourite on and then off from its details screen. After each toggle it checks
 * the icon shown, the rows in the app's SQLite database and the "My favourites" list, and after
 * the first toggle also the stats counter. The database is read directly through a read-only
 * helper once the screens have written to it.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite toggle of a POI: icon, favourites category, stored row, stats counter. */
@RunWith(RobolectricTestRunner.class)
public class PoiFavouritesTest {

    @Test
    public void theFavouriteToggleIsStoredCountedAndListedInTheFavourites() {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=My favourites");
        assertTrue(host.texts().contains("No places to show."));

        // Another POI of the category opened from the castle's screen, then back to the castle.
        for (String step : new String[] {"back", "tap-text=Museums & castles", "tap-text=Castle (demo)",
                "tap-text=More places in this category", "tap-text=Town museum (demo)", "back", "back",
                "tap=itemdetails_favorite_action"}) {
            // The steps play in order: the two backs after the town museum return to the castle's
            // details, so the toggle acts on the castle.
            host.play(step);
        }
        assertFavouriteIcon(host, R.drawable.ic_favorites_on);
        // The castle is POI 101: one toggle leaves exactly one favourites row for it.
        assertEquals(1, query("SELECT COUNT(*) FROM favorites WHERE poi_id = ?", "101"));
        assertEquals(1, query("SELECT favorite FROM counters WHERE poi_id = ?", "101"));

        // Two backs leave the details and the category's list, back to the categories, where "My
        // favourites" is listed.
        host.play("back");
        host.play("back");
        host.play("tap-text=My favourites");
        assertTrue(host.texts().contains("Castle (demo)"));

        host.play("tap-text=Castle (demo)");
        host.play("tap=itemdetails_favorite_action");
        assertFavouriteIcon(host, R.drawable.ic_favorites_off);
        // Toggling off removes the favourites row; the counter is not checked after this toggle.
        assertEquals(0, query("SELECT COUNT(*) FROM favorites WHERE poi_id = ?", "101"));
        host.play("back");
        host.play("back");
        host.play("tap-text=My favourites");
        assertTrue(host.texts().contains("No places to show."));
    }

    /**
     * Drawables are compared by constant state, because the icon view and a fresh getDrawable call
     * give distinct objects for the same resource.
     */
    private static void assertFavouriteIcon(AppHost host, int icon) {
        assertEquals(host.top().getDrawable(icon).getConstantState(),
                ((ImageView) host.findById("itemdetails_favorite_icon")).getDrawable().getConstantState());
    }

    /** The first column of the first row the query gives on the app's database, or 0. */
    private static int query(String sql, String... args) {
        // The app's database file, mycity.db, in the app's database directory.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("mycity.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery(sql, args)) {
            // An empty result gives 0, so a missing counters row reads the same as a count of
            // zero.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
