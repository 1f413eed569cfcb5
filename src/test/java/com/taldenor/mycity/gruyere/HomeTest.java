/*
 * Drives the app from Home with scripted AppHost steps. Each of the four tiles opens its screen,
 * and back returns to Home. The settings and info menus open over Home and close on back. Two
 * backs on Home then leave the app.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldenor.mycity.gruyere.ui.EventsListActivity;
import com.taldenor.mycity.gruyere.ui.HomeActivity;
import com.taldenor.mycity.gruyere.ui.MediaCategoriesActivity;
import com.taldenor.mycity.gruyere.ui.PoiCategoriesActivity;
import com.taldenor.mycity.gruyere.ui.ViasActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theTilesOpenTheirScreensAndTheMenusOpenOverHome() {
        AppHost host = TestHost.home();
        // Each pair is a tile's view id and the class name that must be on top after tapping it.
        // Both are strings, so the array is a String[][].
        String[][] tiles = {{"home_action_hiking", ViasActivity.class.getName()},
                {"home_action_pois", PoiCategoriesActivity.class.getName()},
                {"home_action_media", MediaCategoriesActivity.class.getName()},
                {"home_action_agenda", EventsListActivity.class.getName()}};
        // Back after each tile keeps Home on top, so every tile is tapped from the same starting
        // screen.
        for (String[] tile : tiles) {
            host.play("tap=" + tile[0]);
            assertEquals(tile[1], host.top().getClass().getName());
            host.play("back");
            assertEquals(HomeActivity.class, host.top().getClass());
        }

        host.play("tap=topbar_action_settings");
        // The menus are not activities. Whether one is open is read from a row text that is on
        // screen after the tap and gone after back.
        assertTrue(host.texts().contains("Culture"));
        host.play("back");
        assertFalse(host.texts().contains("Culture"));
        host.play("tap=topbar_action_info");
        assertTrue(host.texts().contains("Licences"));
        host.play("back");
        assertFalse(host.texts().contains("Licences"));

        // The first back on Home only warns; the second leaves.
        host.play("back");
        assertEquals(HomeActivity.class, host.top().getClass());
        host.play("back");
        // A null top means no activity is left on the host's stack.
        assertNull(host.top());
    }
}
