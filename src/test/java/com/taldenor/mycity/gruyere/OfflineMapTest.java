/*
 * Checks that the map on a POI's screen pulls a camera moved past the offline map back within that
 * map's zooms and bounds, and that no zoom limit is kept when the offline maps file is absent. The
 * first test reaches the castle's map through the app's own screens, moves the camera directly,
 * then waits before reading the camera back.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.taldenor.mycity.core.ui.MyCityMap;
import com.taldenor.mycity.core.ui.MyCityMapTilesSqlite;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline map's limits on a POI's map: its zooms and bounds. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    @Test
    public void aCameraMovedPastTheOfflineMapComesBackWithinItsZoomsAndBounds() {
        AppHost host = TestHost.home("tap=home_action_pois", "tap-text=Museums & castles", "tap-text=Castle (demo)",
                "tap=topbar_action_locate", "wait=1");
        GoogleMap map = host.map();
        // The shipped offline map: zooms 12 to 13, latitudes 46.40 to 46.65, longitudes 6.95 to 7.30.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.9, 6.5), 17));
        // The app corrects the camera after the move, so the position is read only after this
        // wait.
        host.play("wait=1");
        assertEquals(13, map.getCameraPosition().zoom, 0);
        // Latitude 46.9 lies north of the 46.65 edge and comes back just inside it, at 46.6499;
        // longitude 6.5 lies west of 6.95 and comes back to 6.9501.
        assertEquals(46.6499, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(6.9501, map.getCameraPosition().target.longitude, 1e-9);
        // The castle's marker, found by its POI id 101, is still on the map after the correction.
        assertNotNull(map.findMarker("101"));

        // Zoom 8 is below the shipped minimum of 12, so it is raised to 12.
        map.moveCamera(CameraUpdateFactory.zoomTo(8));
        host.play("wait=1");
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void withoutTheOfflineMapsFileAZoomLimitIsNotKept() {
        // Before the first start, the offline map is not copied yet.
        MyCityMapTilesSqlite noFile = new MyCityMapTilesSqlite(RuntimeEnvironment.getApplication());
        MyCityMap map = new MyCityMap();
        map.setProvider(noFile);
        // The provider was built before the offline file exists, so the requested minimum of 12 is
        // not stored on it.
        map.setMinZoomInSQLite(12);
        assertNull(noFile.MIN_ZOOM);
    }
}
