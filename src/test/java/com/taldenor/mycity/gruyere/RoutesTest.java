/*
 * Robolectric tests of the routes list, a route's detail screen, and the full-screen galleries.
 * Each one walks the screens with host.play and checks the texts shown, the adapters of the image
 * pagers, the share intent caught by host.outside, and which activity is on top. The gallery test
 * checks that the gallery opens on the page the detail pager showed. It also checks that a pager
 * drops an image the server lacks and shows the rest.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldenor.mycity.core.ui.FullScreenGallery;
import com.taldenor.mycity.gruyere.ui.MapActivity;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.gruyere.ui.VisitActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Routes: the list, a route's details, and the full-screen galleries of the image pagers. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Test
    public void theRoutesListOpensARouteWithItsDetailsShareAndMap() {
        AppHost host = TestHost.home("tap=home_action_hiking");
        // Length as the string takes it (a float with one decimal).
        List<String> texts = host.texts();
        // The joined texts are the failure message, so a missing line shows what was there
        // instead.
        assertTrue(texts.toString(), texts.containsAll(List.of("Castle and dairy loop (demo)", "Length: 3.5 km",
                "Valley walk (demo)", "Length: 9.0 km")));

        host.play("tap-text=Valley walk (demo)");
        // A route from the list opens in VisitActivity.
        assertEquals(VisitActivity.class, host.top().getClass());
        // 180 minutes as hours and minutes; no images, so no pager.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Valley walk (demo)", "Length: 9.0 km",
                "Duration: 03:00", "A longer demo walk along the river.")));
        host.play("back");

        host.play("tap-text=Castle and dairy loop (demo)");
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Castle and dairy loop (demo)",
                "Length: 3.5 km", "Duration: 01:30", "From the castle down to the dairy through the meadows.")));
        // The loop route has two images, so its pager has two pages.
        assertEquals(2, ((ViewPager) host.findById("itemdetails_image_pager")).getAdapter().getCount());
        host.findById("itemdetails_image_indicator");

        host.play("tap=topbar_action_share");
        // The share intent is the last one host.outside recorded.
        Intent share = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The exact text shared is checked.
        assertEquals("Beautiful route!", share.getStringExtra(Intent.EXTRA_TEXT));

        host.play("tap=topbar_action_locate");
        assertEquals(MapActivity.class, host.top().getClass());
        // The map opened from the loop's details holds visit 301.
        assertEquals(301, ((MapActivity) host.top()).getVisit().getRawObject().getId());
    }

    @Test
    public void theGalleriesOpenOnTheTappedImageAndPageThroughTheOthers() {
        AppHost host = TestHost.home("tap=home_action_hiking", "tap-text=Castle and dairy loop (demo)");
        // The route's second image.
        ((ViewPager) host.findById("itemdetails_image_pager")).setCurrentItem(1, false);
        host.play("tap=itemdetails_image_pager");
        assertEquals(FullScreenGallery.class, host.top().getClass());
        ViewPager gallery = (ViewPager) host.findById("mycity_full_gallery_viewpager");
        assertEquals(2, gallery.getAdapter().getCount());
        // The gallery opens on page 1, the page the detail pager showed, not on page 0.
        assertEquals(1, gallery.getCurrentItem());
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Trail", "Meadows")));

        host.play("back");
        host.play("back");
        // Three backs go from the gallery to the route, then to the list, then home.
        host.play("back");
        host.play("tap=home_action_pois");
        host.play("tap-text=Museums & castles");
        host.play("tap-text=Castle (demo)");
        assertEquals(PoiActivity.class, host.top().getClass());
        host.play("tap=itemdetails_image_pager");
        gallery = (ViewPager) host.findById("mycity_full_gallery_viewpager");
        assertEquals(2, gallery.getAdapter().getCount());
        // The castle's pager was never moved, so its gallery opens on page 0.
        assertEquals(0, gallery.getCurrentItem());
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Courtyard", "Great hall")));

        // The museum's first image is missing on the server: its page goes and the second shows.
        host.play("back");
        host.play("back");
        host.play("tap-text=Regional museum (demo)");
        ViewPager pager = (ViewPager) host.findById("itemdetails_image_pager");
        // One page is left of the museum's two.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The remaining page holds a loaded bitmap.
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
    }
}
