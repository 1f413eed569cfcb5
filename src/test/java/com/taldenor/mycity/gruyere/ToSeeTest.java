package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taldenor.mycity.core.MyCityConsts.ETravelMode;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.data.PoiCategoryItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** The "to see" tab of the route map. */
@RunWith(RobolectricTestRunner.class)
public class ToSeeTest {

    @Test
    public void theRecommendationsShowByCategoryAreCountedAndFetchedAgainWhenRatingsOrTravelChange() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = TestHost.home("tap=home_action_hiking", "tap-text=Castle and dairy loop (demo)",
                "tap=topbar_action_locate");
        int fetches = AppHost.server().requested("pois/recommended").size();
        host.play("tap=topbar_mustsee");
        // Each category's header, then its recommended POIs.
        List<String> grouped = List.of("Cheese dairies", "Cheese dairy (demo)", "Mountain dairy (demo)",
                "Museums & castles", "Castle (demo)");
        assertTrue(host.texts().toString(), Collections.indexOfSubList(host.texts(), grouped) >= 0);
        // Nothing changed since the core's fetch: none again.
        assertEquals(fetches, AppHost.server().requested("pois/recommended").size());

        host.play("tap-text=Castle (demo)");
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().toString(), host.texts().contains("A hill-top castle above the old town."));
        host.play("back");
        host.play("back");

        // A rating changed (as the settings' slider does): the stats with the tap go first, then
        // the recommendations are fetched again with it.
        for (PoiCategoryItem category : PoiItemManager.getInstance().getRootCategories()) {
            category.setUserRating(4);
        }
        host.play("tap=topbar_action_locate");
        host.play("tap=topbar_mustsee");
        List<String> requested = AppHost.server().requested("pois/recommended");
        assertEquals(fetches + 1, requested.size());
        assertTrue(URLDecoder.decode(requested.get(fetches), StandardCharsets.UTF_8).contains("\"grade\":4"));
        String stats = AppHost.server().posted("pois/stats").toString();
        assertTrue(stats, stats.contains("\"moreinfo\":1") && stats.contains("\"poi\":{\"id\":101}"));
        host.play("back");

        MyCityCore.setPersonalData(ETravelMode.FAMILY, app);
        host.play("tap=topbar_action_locate");
        host.play("tap=topbar_mustsee");
        assertEquals(fetches + 2, AppHost.server().requested("pois/recommended").size());
        host.play("back");

        // The server can't be reached: the list empties and says so.
        AppHost.server().stop();
        PoiItemManager.getInstance().getRootCategories().iterator().next().setUserRating(1);
        host.play("tap=topbar_action_locate");
        host.play("tap=topbar_mustsee");
        assertEquals(List.of("Map", "To see", "Nothing to see nearby for now.", "Filters"), host.texts());
    }
}
