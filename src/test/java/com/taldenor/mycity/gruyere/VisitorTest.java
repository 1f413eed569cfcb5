package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.StatsManager;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The core's start: the visitor (stored id, retry without it), install referrer, push token, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    @Test
    public void aRefusedVisitorIsPostedAgainAsNewWithItsReferrerThenRecommendationsFollowTheRegion() {
        Application app = RuntimeEnvironment.getApplication();
        // Installed from a poster; a visitor id and a push token kept from an earlier version of the app.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=poster"));
        shadowOf(Looper.getMainLooper()).idle();
        Helpers.setUserId(app, 7);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("registration_id", "old-token").putInt("appVersion", 1).commit();
        AppHost.server().failNext("visitor", 500);

        AppHost host = TestHost.home();
        List<String> posted = AppHost.server().posted("visitor");
        assertEquals(2, posted.size());
        assertTrue(posted.get(0).startsWith("{\"id\":7,"));
        assertFalse(posted.get(1).contains("\"id\":7"));
        for (String visitor : posted) {
            assertTrue(visitor, visitor.contains("\"download_token\":\"utm_source\\u003dposter\""));
            // The old token is not sent; the push service gave no new one, so none is stored.
            assertTrue(visitor, visitor.contains("\"push_token\":\"\""));
        }
        assertEquals("", Helpers.getRegistrationId(app));
        assertEquals(Integer.valueOf(1), Helpers.getUserId(app));

        // Fetched for the application before any fix, then for the region the user is in.
        assertTrue(PoiItemManager.getInstance().get(101).isRecommended());
        assertTrue(PoiItemManager.getInstance().get(201).isRecommended());
        host.play("location=46.4746,7.1305");
        StatsManager.getInstance().fetchRecommendations(MyCityCore.getInstance().getRegionId(), app, null, null);
        host.settle();
        assertFalse(PoiItemManager.getInstance().get(101).isRecommended());
        assertTrue(PoiItemManager.getInstance().get(201).isRecommended());

        // A visitor the server forbids is posted again as new, once.
        AppHost.server().failNext("visitor", 403);
        StatsManager.getInstance().setVisitor(app, id -> { });
        host.settle();
        assertEquals(4, AppHost.server().posted("visitor").size());
    }
}
