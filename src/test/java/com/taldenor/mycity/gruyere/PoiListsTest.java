/*
 * Walks from the home screen through the POI categories to the castle's details and on to other
 * POIs. Along the way it checks the listed texts, the intents handed outside the app for phone,
 * e-mail, website and share, the hidden contact rows, and a category's theme colour. A fix near
 * the castle is played first, so the lists show distances from it. The handedOn helper reads the
 * latest outside intent and unwraps a chooser.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldenor.mycity.gruyere.ui.PoisListActivity;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** POI categories, the POIs of one, and a POI's details with its contact rows. */
@RunWith(RobolectricTestRunner.class)
public class PoiListsTest {

    @Test
    public void categoriesListThePoisAndAPoiShowsItsDetailsAndHandsOnItsContacts() {
        AppHost host = TestHost.home("location=46.5844,7.0828", "tap=home_action_pois");
        // Leaf categories by weight, the favourites first, without the agenda.
        List<String> texts = host.texts();
        // Only the texts after the "Categories" heading are compared, so whatever the screen shows
        // above it does not matter.
        assertEquals(List.of("My favourites", "Museums & castles", "Cheese dairies", "Living traditions"),
                texts.subList(texts.indexOf("Categories") + 1, texts.size()));
        host.findById("topbar_action_search");

        // Titles with the distance from the last fix.
        host.play("tap-text=Museums & castles");
        texts = host.texts();
        // Each title is followed by its distance from the fix: 0 m for the castle, then 13 km and
        // 4.3 km, so this list is not ordered by distance.
        assertEquals(List.of("Castle (demo)", "0 m", "Regional museum (demo)", "13 km", "Town museum (demo)", "4.3 km"),
                texts.subList(texts.indexOf("Castle (demo)"), texts.size()));

        host.play("tap-text=Castle (demo)");
        assertTrue(host.texts().containsAll(List.of("A hill-top castle above the old town.", "+41 00 000 00 00",
                "Eight centuries of history: the courtyard, the great hall and the gardens of a demo castle.")));
        // The castle's image pager holds two pages.
        assertEquals(2, ((ViewPager) host.findById("itemdetails_image_pager")).getAdapter().getCount());
        host.findById("itemdetails_image_indicator");
        host.play("tap=poi_phone_action");
        // The phone row opens the dialer with a tel: URI of the number exactly as shown.
        assertEquals("tel:+41 00 000 00 00", handedOn(host, Intent.ACTION_DIAL).getData().toString());
        host.play("tap=poi_email_action");
        // E-mail uses ACTION_SENDTO, whose data's scheme-specific part is the bare address.
        assertEquals("castle@example.org", handedOn(host, Intent.ACTION_SENDTO).getData().getSchemeSpecificPart());
        host.play("tap=poi_website_action");
        assertEquals("https://example.org/castle", handedOn(host, Intent.ACTION_VIEW).getData().toString());
        host.play("tap=topbar_action_share");
        // Sharing sends the POI's title as the extra text.
        assertEquals("Castle (demo)", handedOn(host, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));

        // From the details, this row opens the category's POI list again.
        host.play("tap-text=More places in this category");
        assertEquals(PoisListActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("Town museum (demo)"));

        // Without phone, e-mail or website, their rows are hidden.
        host.play("tap-text=Town museum (demo)");
        // The town museum has no phone, e-mail or website, so each of those rows is GONE, not just
        // left empty.
        for (int row : new int[] {R.id.poi_phone_action, R.id.poi_email_action, R.id.poi_website_action}) {
            assertEquals(View.GONE, host.top().findViewById(row).getVisibility());
        }

        // A POI of the living-traditions category takes that theme.
        for (String step : new String[] {"back", "back", "back", "back", "tap-text=Living traditions",
                "tap-text=Alphorn workshop (demo)"}) {
            // The four backs climb from the town museum's details, through the list, the castle
            // and the category's list, back to the categories.
            host.play(step);
        }
        assertTrue(host.texts().contains("Hear and try the alphorn."));
        // The action bar's background is compared with the livtra_tone5 colour.
        assertEquals(host.top().getResources().getColor(R.color.livtra_tone5),
                ((ColorDrawable) host.findById("layout_actionbar").getBackground()).getColor());
    }

    /** The intent last handed on outside the app, unwrapped from its chooser, of that action. */
    private static Intent handedOn(AppHost host, String action) {
        Intent intent = host.outside().get(host.outside().size() - 1);
        // A chooser carries the real intent in EXTRA_INTENT; unwrapping it lets shared and direct
        // intents be checked alike.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // If a tap hands on nothing new, the previous intent is read here and its different action
        // fails the check.
        assertEquals(action, intent.getAction());
        return intent;
    }
}
