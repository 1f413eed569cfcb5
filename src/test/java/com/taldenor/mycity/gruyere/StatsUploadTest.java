package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.host.AppHost;
import com.taldenor.mycity.host.ApiServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The hourly alarm's four uploads: sent rows go, failed ones stay, refused ones (400) go. */
@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {

    @Test
    public void theAlarmUploadsTheStatsAndKeepsOnlyWhatFailed() throws Exception {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=Museums & castles", "tap-text=Castle (demo)",
                "tap=itemdetails_favorite_action");
        record();
        host.play("alarm");
        ApiServer server = AppHost.server();
        assertTrue(server.posted("pois/stats").get(0), server.posted("pois/stats").get(0).matches(
                "\\[\\{.*\"favorite\":1,\"visitor\":\\{\"id\":1},\"poi\":\\{\"id\":101}}]"));
        assertTrue(server.posted("visits/visited").get(0).contains("\"visit\":{\"id\":301}"));
        assertEquals("[{\"favorite\":1,\"visitor\":{\"id\":1},\"visit\":{\"id\":301}}]", server.posted("visits/stats").get(0));

        // New rows; the server fails two uploads and refuses the third: the failed ones go again next hour.
        host.play("tap=itemdetails_favorite_action");
        host.play("tap=itemdetails_favorite_action");
        record();
        server.failNext("pois/stats", 503);
        server.failNext("visits/visited", 500);
        server.failNext("visits/stats", 400);
        host.play("alarm");
        host.play("alarm");
        List<String> stats = server.posted("pois/stats");
        List<String> visits = server.posted("visits/visited");
        assertEquals(3, stats.size());
        assertEquals(stats.get(1), stats.get(2));
        assertEquals(3, visits.size());
        assertEquals(visits.get(1), visits.get(2));
        // What was sent the first hour was gone: one visit again, a favourite count of 1 again.
        assertEquals(1, new JSONArray(visits.get(1)).length());
        assertEquals(server.posted("visits/stats").get(0), server.posted("visits/stats").get(1));
        assertEquals(2, server.posted("visits/stats").size());

        // A visit under way is sent once ended; two visits each not favourite are both sent.
        Application app = RuntimeEnvironment.getApplication();
        StatsManager.getInstance().getFollowedVisitsHandler(app).logStartVisit(VisitItemManager.getInstance().get(302), null);
        StatsManager.getInstance().getStatsVisitHandler(app).logFavVisit(302, false);
        StatsManager.getInstance().getStatsVisitHandler(app).logFavVisit(303, false);
        host.play("alarm");
        StatsManager.getInstance().getFollowedVisitsHandler(app).logEndVisit(null);
        host.play("alarm");
        visits = server.posted("visits/visited");
        assertEquals(4, visits.size());
        assertTrue(visits.get(3), visits.get(3).matches(".*\"visit\":\\{\"id\":302}.*\"stop_time\":\"[-0-9 :]+\".*"));
        assertTrue(server.posted("visits/stats").get(2).matches(".*\"id\":302}.*\"id\":303}.*"));
    }

    /** A followed visit and a visit favourite: their public calls, which no screen of the app makes. */
    private static void record() {
        Application app = RuntimeEnvironment.getApplication();
        StatsManager.FollowedVisits followed = StatsManager.getInstance().getFollowedVisitsHandler(app);
        followed.logStartVisit(VisitItemManager.getInstance().get(301), new LatLng(46.5844, 7.0828));
        followed.logEndVisit(new LatLng(46.5868, 7.0738));
        StatsManager.getInstance().getStatsVisitHandler(app).logFavVisit(301, true);
    }
}
