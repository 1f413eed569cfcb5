/*
 * Robolectric tests of the map opened from a route: the markers, the tile overlay, and the
 * polyline's colour and points. They also cover the camera on a tab switch, a marker opening its
 * POI, and the filter screen that swaps the route's steps for all POIs of the checked categories.
 * The map is read through host.map() and reduced by two helpers: one gives the marker titles as a
 * sorted set, the other the polyline's latitudes in order. The filter test reads the same map
 * again after each filter change. It then checks that a rotation leaves a single map fragment.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.ui.MyCityMapTilesSqlite;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.gruyere.ui.fragment.MapFragment;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The route map: the route and its steps, a marker's POI, and the filters. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    @Test
    public void theRouteMapDrawsTheRouteInItsViaColourWithItsStepsAndAMarkerOpensItsPoi() {
        AppHost host = TestHost.home("tap=home_action_hiking", "tap-text=Castle and dairy loop (demo)", "tap=topbar_action_locate");
        GoogleMap map = host.map();
        // Marker titles are POI ids as strings: the loop's two steps.
        assertEquals(Set.of("101", "102"), titles(map));
        // The first tile overlay must draw from the SQLite tile provider.
        assertTrue(map.getTileOverlays().get(0).getTileProvider() instanceof MyCityMapTilesSqlite);
        Polyline route = map.getPolylines().get(0);
        assertEquals(1, map.getPolylines().size());
        assertEquals(host.top().getResources().getColor(R.color.via_gruyere), route.getColor());
        // Four points for two steps, so the line carries more points than the markers.
        assertEquals(List.of(46.5844, 46.5850, 46.5856, 46.5868), latitudes(route));

        // Back on the map tab, the camera goes to the first step.
        host.play("tap=topbar_mustsee");
        host.play("tap=topbar_map");
        // The wait lets the camera settle before its target is read.
        host.play("wait=1");
        LatLng first = PoiItemManager.getInstance().get(101).getPosition();
        // The 1e-9 tolerance asks for the camera to sit on POI 101's own position, not near it.
        assertEquals(first.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(first.longitude, map.getCameraPosition().target.longitude, 1e-9);

        host.play("marker=102");
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().toString(), host.texts().contains("Cheese dairy (demo)"));

        // The other via: its colour, and its points in their positions' order whatever the server's.
        host.play("back");
        host.play("back");
        // Three backs go from the POI page to the map, then to the route's details, then to the
        // routes list.
        host.play("back");
        host.play("tap-text=Valley walk (demo)");
        host.play("tap=topbar_action_locate");
        map = host.map();
        assertEquals(Set.of("201", "202"), titles(map));
        route = map.getPolylines().get(0);
        assertEquals(host.top().getResources().getColor(R.color.via_etivaz), route.getColor());
        assertEquals(List.of(46.4746, 46.4500, 46.4210), latitudes(route));
    }

    @Test
    public void theFiltersToggleCategoriesAndAllPoisAndTheMarkersFollow() {
        AppHost host = TestHost.home("tap=home_action_hiking", "tap-text=Castle and dairy loop (demo)", "tap=topbar_action_locate");
        // Looked up on the map screen before the filters open, then read after each change.
        View iconOn = host.top().findViewById(R.id.topbar_filters_icon_on);
        host.play("tap=topbar_action_filters");
        // Show-all starts unchecked.
        assertFalse(((CheckBox) host.findById("filters_show_all")).isChecked());
        // Counts of this route's steps by category.
        assertEquals("1 place", after(host.texts(), "Cheese dairies"));

        // Unchecking cheese dairies leaves only 101 of the route's 101 and 102, while the route
        // line stays.
        host.play("tap-text=Cheese dairies");
        host.play("tap=topbar_map");
        GoogleMap map = host.map();
        assertEquals(Set.of("101"), titles(map));
        assertEquals(1, map.getPolylines().size());

        // All POIs of the checked categories, without the route.
        host.play("tap=topbar_action_filters");
        host.play("tap=filters_show_all");
        assertTrue(((CheckBox) host.findById("filters_show_all")).isChecked());
        // With show-all, the count covers every cheese dairy, not only this route's: 2 places
        // instead of 1.
        assertEquals("2 places", after(host.texts(), "Cheese dairies"));
        assertEquals(View.VISIBLE, iconOn.getVisibility());
        host.play("tap=topbar_map");
        // Seven markers across the checked categories, without 102, and no route line.
        assertEquals(Set.of("101", "103", "104", "121", "122", "123", "201"), titles(map));
        assertEquals(0, map.getPolylines().size());

        host.play("tap=topbar_action_filters");
        host.play("tap-text=Cheese dairies");
        // Re-checking dairies and turning show-all off brings back the route's two steps and its
        // line. The filters icon is then GONE.
        host.play("tap=filters_show_all");
        assertEquals(View.GONE, iconOn.getVisibility());
        host.play("tap=topbar_map");
        assertEquals(Set.of("101", "102"), titles(map));
        assertEquals(1, map.getPolylines().size());

        // The phone turned while the filters show: still one map, and the switch still reaches it.
        host.play("tap=topbar_action_filters");
        // The rotation rebuilds the activity while the filter screen shows, and the switch is
        // tapped after it.
        host.play("rotate");
        host.play("tap=filters_show_all");
        host.play("tap=topbar_map");
        assertEquals(1, ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapFragment).count());
        assertTrue(titles(host.map()).contains("103"));
        assertEquals(0, host.map().getPolylines().size());
    }

    private static Set<String> titles(GoogleMap map) {
        // A TreeSet drops duplicate titles, so Set.equals compares titles only, not how many
        // markers share one.
        Set<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static List<Double> latitudes(Polyline line) {
        // An ArrayList keeps the polyline's point order, which the assertions compare.
        List<Double> latitudes = new ArrayList<>();
        for (LatLng point : line.getPoints()) {
            latitudes.add(point.latitude);
        }
        return latitudes;
    }

    /** The text shown right after the given one (a row's info after its title). */
    private static String after(List<String> texts, String text) {
        // If the text is absent, indexOf gives -1 and this returns texts.get(0), the first text,
        // rather than failing.
        return texts.get(texts.indexOf(text) + 1);
    }
}
