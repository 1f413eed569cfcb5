package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.taldenor.mycity.core.LocalNotificationSender;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.host.AppHost;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS fixes: the region, the POIs entered and left, the "near you" notification, the visited POIs uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    @Test
    public void fixesSetTheRegionNotifyThePoisEnteredAndRecordALongStay() throws Exception {
        // The device's clock: 11:00 today, when the castle and this week's procession are open.
        long start = new DateTime().withTime(11, 0, 0, 0).getMillis();
        DateTimeUtils.setCurrentMillisFixed(start);
        AppHost host = TestHost.home();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The mountain dairy, in region 2: entered, but notifications are off.
        host.play("location=46.4210,7.1480");
        assertEquals(2, MyCityCore.getInstance().getRegionId());
        assertTrue(PoiItemManager.getInstance().get(202).isNearUser());
        assertEquals(0, shadowOf(notifications).size());

        // Notifications on; a coarse fix (150 m) between the castle and the procession counts for nothing.
        LocalNotificationSender.setNotify(true);
        host.fix(46.5847, 7.0810, 150);
        host.settle();
        assertEquals(2, MyCityCore.getInstance().getRegionId());
        assertFalse(PoiItemManager.getInstance().get(101).isNearUser());

        // A precise one: region 1, both POIs entered and listed, the dairy left after a moment.
        host.play("location=46.5847,7.0810");
        assertEquals(1, MyCityCore.getInstance().getRegionId());
        assertTrue(PoiItemManager.getInstance().get(101).isNearUser());
        assertTrue(PoiItemManager.getInstance().get(103).isNearUser());
        assertFalse(PoiItemManager.getInstance().get(202).isNearUser());
        Notification near = shadowOf(notifications).getNotification(10);
        assertEquals("Places of interest near you", shadowOf(near).getContentText());
        String listed = shadowOf(near).getBigText().toString();
        assertTrue(listed, listed.contains("Castle (demo)") && listed.contains("Alpine procession (demo event)"));
        assertFalse(listed.contains("Mountain dairy"));

        // 40 minutes later, out of both: half the castle's hour is a visit, not a quarter of the procession's two.
        DateTimeUtils.setCurrentMillisFixed(start + 40 * 60_000);
        host.play("location=46.45,7.10");
        host.play("alarm");
        JSONArray visited = new JSONArray(AppHost.server().posted("pois/visited").get(0));
        assertEquals(1, visited.length());
        JSONObject visit = new JSONObject(visited.getString(0));
        assertEquals(101, visit.getJSONObject("poi").getInt("id"));
        assertEquals((int) Helpers.getUserId(RuntimeEnvironment.getApplication()), visit.getJSONObject("visitor").getInt("id"));
        assertTrue(visit.getString("start_time").endsWith("11:00:00"));
        assertTrue(visit.getString("stop_time").endsWith("11:40:00"));
        assertTrue(visit.getJSONArray("preferences").length() > 0);
        // Sent rows are gone: the next hour sends nothing again.
        host.play("alarm");
        assertEquals(1, AppHost.server().posted("pois/visited").size());

        host.play("location=46.0,6.0");
        assertEquals(-1, MyCityCore.getInstance().getRegionId());
    }

    @Test
    public void circlesHoldPointsUpToTheirRadiusAndPolygonsByTheirOutline() {
        AbstractJsonStruct.AbstractObject.Circle circle = Helpers.GSON.fromJson(
                "{\"latitude\":46.0,\"longitude\":7.0,\"radius\":100}", AbstractJsonStruct.AbstractObject.Circle.class);
        assertTrue(circle.isIn(new GeoPoint(46.0008, 7.0))); // about 89 m north
        assertFalse(circle.isIn(new GeoPoint(46.0010, 7.0))); // about 111 m
        // An L: the notch at its top right is outside, though within the outline's bounds.
        AbstractJsonStruct.AbstractObject.Polygon shape = Helpers.GSON.fromJson("{\"polygon_points\":["
                + "{\"latitude\":0,\"longitude\":0},{\"latitude\":0,\"longitude\":2},{\"latitude\":1,\"longitude\":2},"
                + "{\"latitude\":1,\"longitude\":1},{\"latitude\":2,\"longitude\":1},{\"latitude\":2,\"longitude\":0}]}",
                AbstractJsonStruct.AbstractObject.Polygon.class);
        assertTrue(shape.isIn(new GeoPoint(0.5, 1.5)));
        assertTrue(shape.isIn(new GeoPoint(1.5, 0.5)));
        assertFalse(shape.isIn(new GeoPoint(1.5, 1.5)));
        assertFalse(shape.isIn(new GeoPoint(0.5, 2.5)));
    }
}
