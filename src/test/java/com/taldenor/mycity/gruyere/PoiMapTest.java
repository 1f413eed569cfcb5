package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.Indicator;
import com.taldenor.mycity.core.ui.MyCityMap;
import com.taldenor.mycity.gruyere.ui.fragment.MapFragment;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.host.AppHost;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

/** A POI on the map: its marker, the bar of POIs near the user, the locate button. */
@RunWith(RobolectricTestRunner.class)
public class PoiMapTest {

    @After
    public void realTime() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theMapShowsThePoiPagesThroughNearPoisAndFollowsTheUser() {
        // At noon, when the castle and the procession are both open; the user is by the castle.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        AppHost host = TestHost.home("location=46.5840,7.0835", "tap=home_action_pois", "tap-text=Museums & castles",
                "tap-text=Castle (demo)", "tap=topbar_action_locate", "wait=1");
        GoogleMap map = host.map();
        assertNotNull(map.findMarker("101"));
        assertNear(new LatLng(46.5844, 7.0828), map.getCameraPosition().target);

        host.play("tap=bottombar_action_locate");
        host.play("wait=1");
        assertLocateIcon(host, R.drawable.ic_centering_on);
        assertNear(new LatLng(46.5840, 7.0835), map.getCameraPosition().target);

        // Within reach of the procession too: the bar pages from one to the other and opens it.
        host.play("location=46.5847,7.0810");
        TextView bar = (TextView) host.findById("bottombar_action_poi_text");
        String first = bar.getText().toString();
        host.play("tap=bottombar_action_poi_right");
        String second = bar.getText().toString();
        assertEquals(Set.of("Castle (demo)", "Alpine procession (demo event)"), Set.of(first, second));
        Activity withMap = host.top();
        host.play("tap=bottombar_action_poi_text");
        assertNotSame(withMap, host.top());
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().contains(second));
        host.play("back");

        // Out of reach of both, the bar hides; back within reach of the same two, it shows again.
        View near = host.top().findViewById(R.id.layout_poi_near);
        host.play("location=46.60,7.10");
        assertEquals(View.INVISIBLE, near.getVisibility());
        host.play("location=46.5847,7.0810");
        assertEquals(View.VISIBLE, near.getVisibility());

        // A marker opens its POI with the game row.
        host.play("marker=101");
        assertTrue(host.top().getIntent().getBooleanExtra(PoiActivity.BUNDLE_SHOW_GAME, false));
        assertEquals(2, ((ViewGroup) host.findById("itemdetails_sticky_footer")).getChildCount());

        // Location turned off in the settings: the button asks for it, then follows the user.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.play("tap=topbar_action_locate");
        host.play("tap=bottombar_action_locate");
        assertLocateIcon(host, R.drawable.ic_centering_off);
        host.play("allow");
        host.play("tap=bottombar_action_locate");
        assertLocateIcon(host, R.drawable.ic_centering_on);
    }

    @Test
    public void theMapComesBackWithItsViewAndShowsItsIndicators() {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=Museums & castles", "tap-text=Castle (demo)",
                "tap=topbar_action_locate", "wait=1");
        FragmentManager fragments = ((FragmentActivity) host.top()).getSupportFragmentManager();
        Fragment mapFragment = null;
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof MapFragment) {
                mapFragment = fragment;
            }
        }
        // Its view destroyed and made again, as on a return from the back stack: the same map,
        // set up once.
        fragments.beginTransaction().detach(mapFragment).commitNow();
        fragments.beginTransaction().attach(mapFragment).commitNow();
        host.play("wait=1");
        assertNotNull(host.map().findMarker("101"));
        assertEquals(1, host.map().getMarkers().size());
        assertEquals(1, host.map().getTileOverlays().size());

        // A map given an indicator before it is ready shows it, and one more given after.
        MyCityMap map = new MyCityMap();
        map.addIndicators(List.of(indicator(46.58, 7.08)));
        fragments.beginTransaction().add(android.R.id.content, map).commitNow();
        host.play("wait=1");
        GoogleMap[] google = new GoogleMap[1];
        map.getMapAsync(ready -> google[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, google[0].getMarkers().size());
        map.addIndicators(List.of(indicator(46.60, 7.10)));
        host.play("wait=1");
        assertEquals(2, google[0].getMarkers().size());
    }

    private static Indicator indicator(double lat, double lng) {
        return new Gson().fromJson("{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"pictogram\":\"indic_voe_wc\"}",
                Indicator.class);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    private static void assertLocateIcon(AppHost host, int icon) {
        assertEquals(host.top().getDrawable(icon).getConstantState(),
                ((ImageView) host.findById("bottombar_action_locate")).getDrawable().getConstantState());
    }
}
