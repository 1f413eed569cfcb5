package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.ui.ar.AugmentedRealityActivity;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.gruyere.ui.QuizzItemActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The camera view of the map: preview, the nearest POIs as bubbles, the radar, a bubble tap. */
@RunWith(RobolectricTestRunner.class)
public class ArTest {

    @Test
    public void theCameraViewShowsTheNearestPoisAndATappedOneOpens() {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=Museums & castles", "tap-text=Castle (demo)",
                "tap=topbar_action_locate");

        // The camera permission refused: the camera view closes.
        host.play("tap=bottombar_action_ar");
        host.play("deny");
        assertEquals(PoiActivity.class, host.top().getClass());

        host.play("tap=bottombar_action_ar");
        host.play("allow");
        assertEquals(AugmentedRealityActivity.class, host.top().getClass());
        Camera camera = ReflectionHelpers.getField(host.top(), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // No fix yet: it waits for the first one.
        assertTrue(host.texts().contains("Finding your location…"));
        host.play("location=46.5800,7.0800");
        assertFalse(host.texts().contains("Finding your location…"));
        // The five nearest of the six POIs on the radar.
        assertEquals(5, ((ViewGroup) host.findById("layout_radar")).getChildCount());
        // Their rows from the farthest, at the top, to the nearest.
        assertEquals(List.of("Cheese dairy (demo)", "Alphorn workshop (demo)", "Alpine procession (demo event)",
                "Folk festival (demo event)", "Castle (demo)"), rowsTopDown((ViewGroup) host.findById("layout_ar")));

        // The castle, 534 m away at about 24°, shows when the camera points its way, not the other way.
        host.play("aim=20");
        assertTrue(host.texts().contains("Castle (demo)"));
        assertTrue(host.texts().contains("534 m"));
        host.play("aim=200");
        assertFalse(host.texts().contains("Castle (demo)"));
        // Across north: the procession, at about 352°, shows with the camera toward 10°.
        host.play("aim=10");
        assertTrue(host.texts().contains("Alpine procession (demo event)"));

        // A bubble tap hands its POI back to the map, which opens it.
        host.play("aim=20");
        host.play("tap-text=Castle (demo)");
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("A hill-top castle above the old town."));
        // The camera view, once left, no longer asks for fixes.
        LocationManager locations = (LocationManager) host.top().getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener listener : shadowOf(locations).getLocationUpdateListeners()) {
            assertFalse(listener instanceof AugmentedRealityActivity);
        }
        host.play("back");

        // Without GPS: its dialog, which leads to the location settings.
        host.play("gps=off");
        host.play("tap=bottombar_action_ar");
        assertTrue(host.texts().contains("GPS is turned off. Turn it on to use the camera view."));
        host.play("tap-text=OK");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside().get(0).getAction());
        host.play("back");
        host.play("gps=on");

        // Back from the camera view, the app still follows the GPS: at the castle, its quiz opens.
        host.play("location=46.5844,7.0828");
        host.play("marker=101");
        host.play("tap-text=Quiz");
        assertEquals(QuizzItemActivity.class, host.top().getClass());
    }

    private static List<String> rowsTopDown(ViewGroup rows) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() instanceof PoiItem) {
                views.add(rows.getChildAt(i));
            }
        }
        views.sort(Comparator.comparingDouble(View::getY));
        List<String> titles = new ArrayList<>();
        for (View view : views) {
            titles.add(((PoiItem) view.getTag()).getTitle());
        }
        return titles;
    }
}
