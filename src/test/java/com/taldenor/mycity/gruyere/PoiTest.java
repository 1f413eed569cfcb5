/*
 * Robolectric tests that start the app through TestHost.home with a script of steps, drive it
 * further with host.play, and check both what the screens show (host.texts, views found by id) and
 * what the singleton managers hold. Search, the agenda and the settings sliders are checked
 * through the UI. Open periods and the two sort orders are checked by calling PoiItem, OfferItem
 * and VisitCategoryItem directly, once TestHost.home has loaded the data. Each test starts its own
 * host and keeps no fields, so the tests do not depend on their order.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.taldenor.mycity.core.data.OfferItem;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.data.VisitCategoryItem;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.gruyere.ui.PoiActivity;
import com.taldenor.mycity.host.AppHost;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** POI search, the agenda, category ratings, the open periods the POIs rest on, and the order of offers and categories. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {

    @Test
    public void searchListsTheMatchingPoisOnlyAndCountsTheHit() {
        // "castle" matches the castle and a route on the server; only POIs are listed.
        AppHost host = TestHost.home("tap=home_action_pois", "tap=topbar_action_search", "type=edit:castle");
        // The castle row must be listed and the route row must not, even though the route's title
        // also holds "castle".
        assertTrue(host.texts().contains("Castle (demo)"));
        assertFalse(host.texts().contains("Castle and dairy loop (demo)"));
        // Exactly one adapter row, so the route is left out of the list and not just hidden from
        // the texts.
        assertEquals(1, ((ListView) host.top().findViewById(android.R.id.list)).getAdapter().getCount());

        // A query with no match must empty the list rather than keep the previous results.
        host.play("type=edit:zzzz");
        assertEquals(0, ((ListView) host.top().findViewById(android.R.id.list)).getAdapter().getCount());

        // The accented query must still list the castle row, or the tap-text step below finds
        // nothing to tap.
        host.play("type=edit:château");
        host.play("tap-text=Castle (demo)");
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("A hill-top castle above the old town."));
        // Three queries were typed but the expected search counter is 1. The log string is also
        // the assertion message, so a failure prints the whole log.
        String counters = StatsManager.getInstance().getCountersHandler(host.top()).getStatsLog("{}").toString();
        assertTrue(counters, counters.contains("\"search\":1,") && counters.contains("\"poi\":{\"id\":101}"));
    }

    @Test
    public void theAgendaListsEventsOnceUnderTheFirstPeriodTheyFallIn() {
        AppHost host = TestHost.home("tap=home_action_agenda");
        List<String> texts = host.texts();
        // subList from the "Today" heading drops whatever the screen shows above the agenda.
        // Comparing the exact list means each event appears once, under one heading, in this
        // order.
        assertEquals(List.of("Today", "Alpine procession (demo event)", "This week", "Cheese market (demo event)",
                "Next weeks", "Folk festival (demo event)"), texts.subList(texts.indexOf("Today"), texts.size()));

        host.play("tap-text=Cheese market (demo event)");
        assertEquals(PoiActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("Local cheese makers sell their wheels."));
    }

    @Test
    public void aRatingIsKeptAndSentAsPreferences() {
        AppHost host = TestHost.home("tap=topbar_action_settings");
        // Read once the settings screen is open, so the comparison below covers what showing the
        // sliders did.
        String before = PoiItemManager.getInstance().getAllCategoriesForJson();
        assertTrue(host.texts().containsAll(List.of("Culture", "Gastronomy", "Events")));
        // Showing the sliders changes no rating.
        assertEquals(before, PoiItemManager.getInstance().getAllCategoriesForJson());
        // Category 1 is expected to start at grade 3 before the slider is moved.
        assertTrue(before, before.contains("{\"grade\":3,\"category\":{\"id\":1}}"));

        host.play("slide=Culture:5");
        String after = PoiItemManager.getInstance().getAllCategoriesForJson();
        assertTrue(after, after.contains("{\"grade\":5,\"category\":{\"id\":1}}"));
        // Written out in full because the imported StatsManager is the one in core.data, not this
        // one.
        assertTrue(com.taldenor.mycity.core.StatsManager.getInstance().needFetchRecommandations(host.top()));
    }

    @Test
    public void poisAreOpenOnTheDaysAndHoursOfTheirPeriods() {
        TestHost.home();
        PoiItem castle = PoiItemManager.getInstance().get(101); // every day 09:00-18:00, 2020-2035
        PoiItem museum = PoiItemManager.getInstance().get(104); // Tuesday to Sunday 10:00-17:00
        PoiItem mountainDairy = PoiItemManager.getInstance().get(202); // no period
        // 3 June 2030 is a Monday, so plusDays(1) is a Tuesday and plusDays(6) is Sunday the 9th.
        DateTime mondayNoon = new DateTime(2030, 6, 3, 12, 0);
        assertTrue(castle.isOpenAt(mondayNoon));
        // 20:00 is past the castle's 18:00 close.
        assertFalse(castle.isOpenAt(mondayNoon.withHourOfDay(20)));
        // Same day and hour, but in 2036, after the castle's period ends.
        assertFalse(castle.isOpenAt(mondayNoon.withYear(2036)));
        assertFalse(museum.isOpenAt(mondayNoon));
        assertTrue(museum.isOpenAt(mondayNoon.plusDays(1)));
        // Sunday, the last day of the museum's Tuesday to Sunday week, is still open.
        assertTrue(museum.isOpenAt(mondayNoon.plusDays(6)));
        // With no period the dairy counts as open at any hour, even 03:00.
        assertTrue(mountainDairy.isOpenAt(mondayNoon.withHourOfDay(3)));
    }

    @Test
    public void offersAndCategoriesThatTieSortOneWayWhicheverComesFirst() {
        TestHost.home();
        // Offers of the same dates: one of an unknown POI (none) first, then by their POI's title.
        List<OfferItem> offers = new ArrayList<>();
        // The offers carry only an id and a poi_id, so their dates tie. The input order 3, 2, 1
        // differs from the expected 2, 1, 3, so the expected order cannot come from keeping the
        // input order.
        for (String offer : new String[] {"{\"id\":3,\"poi_id\":104}", "{\"id\":2,\"poi_id\":999}", "{\"id\":1,\"poi_id\":101}"}) {
            offers.add(new OfferItem(Helpers.GSON.fromJson(offer, AbstractJsonStruct.AbstractObject.Offer.class)));
        }
        offers.sort(new OfferItem.StartTimeComparator(RuntimeEnvironment.getApplication()));
        // Offer 2 (POI 999, which does not exist) comes first. Then offer 1 (POI 101) comes before
        // offer 3 (POI 104), by their POIs' titles.
        assertEquals(List.of(2, 1, 3), List.of(offers.get(0).getId(), offers.get(1).getId(), offers.get(2).getId()));

        // Two root categories of the same title: the lower id first, whichever is compared to the other.
        VisitCategoryItem seven = new VisitCategoryItem(null, Helpers.GSON.fromJson("{\"id\":7,\"name\":\"Others\"}",
                AbstractJsonStruct.AbstractObject.Category.class));
        VisitCategoryItem eight = new VisitCategoryItem(null, Helpers.GSON.fromJson("{\"id\":8,\"name\":\"Others\"}",
                AbstractJsonStruct.AbstractObject.Category.class));
        // Both directions are compared, and the exact values -1 and 1 are asserted, not just their
        // signs.
        assertEquals(List.of(-1, 1), List.of(seven.compareTo(eight), eight.compareTo(seven)));
    }
}
