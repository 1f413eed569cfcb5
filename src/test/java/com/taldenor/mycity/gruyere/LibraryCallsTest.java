/*
 * Calls core classes directly, against the demo data that TestHost.home loads and the fake server.
 * The calls cover the QR link parser and its listener, the webcam and visit-group modules, merging
 * of group lists, weather lookup and a reload from all regions. They also cover item comparators,
 * the notification sort, and error reports posted as feedback. mHeard collects everything the
 * parser's listener receives in arrival order, and each test asserts by index into it. JUnit makes
 * a new instance, and so a new list and parser, for each test.
 */
package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.data.WeatherStationItem;
import com.taldenor.mycity.core.data.WeatherStationItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.PeriodComparator;
import com.taldenor.mycity.core.helpers.PoiItemOperators;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;
import com.taldenor.mycity.core.helpers.comparators.VisitItemComparators;
import com.taldenor.mycity.core.modules.ModuleVisitGroups;
import com.taldenor.mycity.core.modules.ModuleWebcams;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList;
import com.taldenor.mycity.core.qrcode.MccQrCodeParser;
import com.taldenor.mycity.core.qrcode.MccQrCodeParser.EParam;
import com.taldenor.mycity.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The core's public calls that no screen makes: QR links, modules, weather; and the error reports. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Errors are stored as their message strings so they can be compared with plain text.
     */
    private final List<Object> mHeard = new ArrayList<>();
    /**
     * Some parse calls answer before returning; others answer only after host.settle() lets
     * pending work finish, which is why settle follows the favourites and error-link parses.
     */
    private final MccQrCodeParser mParser = new MccQrCodeParser(new MccQrCodeParser.ResponseListener() {
        @Override
        public void onParsedPoi(PoiItem poi) {
            mHeard.add(poi);
        }

        @Override
        public void onParsedVisit(VisitItem visit) {
            mHeard.add(visit);
        }

        @Override
        public void onParsedFavorites(ParsedResponse response) {
            mHeard.add(response);
        }

        @Override
        public void onError(Exception exception) {
            mHeard.add(exception.getMessage());
        }
    });

    @Test
    public void qrLinksModulesAndWeatherAnswerOnTheLoadedData() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = TestHost.home();

        // Links over both http and https to the same host are accepted. The visit is compared
        // through toString, which gives its title.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&id=101");
        mParser.parse(app, "http://get.tourguide.example/?qrcode=visit&id=301");
        assertEquals(Arrays.asList(PoiItemManager.getInstance().get(101), "Castle and dairy loop (demo)"),
                Arrays.asList(mHeard.get(0), mHeard.get(1).toString()));

        // Favourites: known ids match; unknown ones come from the server and are kept for the next start.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=favorites&pois=101,105&visits=301,303", true);
        // The trailing true turns on importing unknown ids. Their fetch from the server completes
        // only after settle.
        host.settle();
        MccQrCodeParser.ResponseListener.ParsedResponse favorites = (MccQrCodeParser.ResponseListener.ParsedResponse) mHeard.get(2);
        // The six sets in order are matched, unmatched and imported POIs, then the same three for
        // visits. 101 and 301 are known, while 105 and 303 are unknown, so each shows as both
        // unmatched and imported.
        assertEquals("[101] [105] [105] [301] [303] [303]", ids(favorites.getMatched(EParam.POI)) + " "
                + favorites.getUnmatched(EParam.POI) + " " + ids(favorites.getImported(EParam.POI)) + " "
                + ids(favorites.getMatched(EParam.VISIT)) + " " + favorites.getUnmatched(EParam.VISIT) + " "
                + ids(favorites.getImported(EParam.VISIT)));
        assertEquals("Lakeside chapel (demo)", PoiItemManager.getInstance().get(105).getTitle(app));
        File data = app.getDir("data", Context.MODE_PRIVATE);
        // Imported items are written to a cache file per type in the app's private data directory
        // and read back through Helpers.
        assertEquals("[105]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-pois-otherchannel"),
                AbstractJsonStruct.AbstractObject.Poi.class)));
        assertEquals("[303]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-visits-otherchannel"),
                AbstractJsonStruct.AbstractObject.Visit.class)));
        // An imported POI taken out of the favourites is not kept any more.
        PoiItemManager.getInstance().removeFromFavorites(app, PoiItemManager.getInstance().get(105));
        // Removing the favourite rewrites the POI cache file, which now lists nothing.
        assertEquals("[]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-pois-otherchannel"),
                AbstractJsonStruct.AbstractObject.Poi.class)));

        // Without importing, an unknown id is only reported; other hosts are not ours; a link needs its action.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=favorites&pois=106");
        mParser.parse(app, "https://example.org/?qrcode=poi&id=101");
        mParser.parse(app, "https://get.tourguide.example/?id=101");
        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&id=x");
        host.settle();
        // Four parses add three entries because the link to another host gets no callback. Index 4
        // is the link missing its qrcode field, and 5 is the unparsable id.
        assertEquals("[106]", ((MccQrCodeParser.ResponseListener.ParsedResponse) mHeard.get(3)).getUnmatched(EParam.POI).toString());
        assertEquals("Invalid MyCity QRCode URL, missing 'qrcode' field", mHeard.get(4));
        assertEquals("For input string: \"x\"", mHeard.get(5));
        assertEquals(6, mHeard.size());
        // A doubled '&' is an empty pair; a broken escape is reported.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&&id=101");
        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&id=%zz");
        // The empty pair between the two '&' is skipped, so the POI is still found. Index 7 is the
        // decoding error for '%zz'.
        assertEquals(PoiItemManager.getInstance().get(101), mHeard.get(6));
        // java.net.URLDecoder's error messages begin with its class name, which is what this
        // prefix check relies on.
        assertTrue(String.valueOf(mHeard.get(7)), String.valueOf(mHeard.get(7)).startsWith("URLDecoder"));

        // The demo data holds two webcams; an unknown id gives null rather than throwing.
        assertEquals(2, ModuleWebcams.getInstance().getWebcams().size());
        assertEquals("Dairy meadow (demo webcam)", ModuleWebcams.getInstance().getWebcam(902).getTitle());
        assertNull(ModuleWebcams.getInstance().getWebcam(999));
        ModuleVisitGroups groups = ModuleVisitGroups.getInstance();
        // A group is found both by its string identifier and by its numeric id. An unknown
        // identifier is skipped in the visit list.
        assertEquals(groups.get("gt_all"), groups.get(1));
        assertEquals("[Castle and dairy loop (demo), Valley walk (demo)]",
                groups.getNonEmptyVisitsForIdentifiersV2(Arrays.asList("gt_all", "unknown")).toString());
        // Groups merged into a list that has none yet are kept.
        AbstractModuleList.VisitGroups visitGroups = new AbstractModuleList.VisitGroups();
        visitGroups.addElementsOf((AbstractModuleList.VisitGroups) DataManager.getInstance().getModule(Configuration.EModule.VISITGROUP));
        AbstractModuleList.PoiGroups poiGroups = new AbstractModuleList.PoiGroups();
        poiGroups.addElementsOf((AbstractModuleList.PoiGroups) DataManager.getInstance().getModule(Configuration.EModule.POIGROUP));
        // Merging into a new, empty list keeps the single group of each loaded module.
        assertEquals("1 1", visitGroups.getList().size() + " " + poiGroups.getList().size());

        // Weather: none known yet, so it is fetched; then the nearest station's is fresh and given at once.
        WeatherStationItemManager weather = WeatherStationItemManager.getInstance();
        // No weather is known for station 14 until a fix exists and the fetch has run.
        assertNull(weather.getLastKnownWeather(14));
        host.play("location=46.5844,7.0828");
        List<WeatherStationItem> updated = new ArrayList<>();
        weather.currentWeatherForNearestStationFromUser(updated::add);
        // Station 14 is the nearest to the castle fix played just before; its weather comes with
        // today's conditions and a forecast.
        assertEquals(14, updated.get(0).getRawObject().getId());
        AbstractJsonStruct.AbstractObject.WeatherV2 now = updated.get(0).getWeather();
        assertEquals("Sunny", now.getTodayWeather().getDescription());
        assertEquals("Rain", now.getWeatherForecast().get(1).getDescription());
        // Near Lausanne, the station there is the nearest.
        Location lausanne = new Location("gps");
        lausanne.setLatitude(46.52);
        lausanne.setLongitude(6.64);
        assertEquals(15, weather.getClosestWeatherStation(lausanne).getRawObject().getId());

        // The next load of the data lists the imported visit once, though both regions list visits.
        DataManager.getInstance().startLoadingDataFromAllRegions(new DataManager.DataManagerObserver() {
            // The observer's callbacks do nothing; only the module contents after settle are
            // checked.
            public void baseInformationsLoaded(DataManager.LOADING_ERROR error) {
            }

            public void dataLoaded(DataManager.LOADING_ERROR error) {
            }

            public void newAppVersion() {
            }
        }, app);
        host.settle();
        int imported = 0;
        for (AbstractJsonStruct.AbstractObject.Visit visit : ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits)
                DataManager.getInstance().getModule(Configuration.EModule.VISITS)).getList()) {
            // The visit is counted rather than just found, so a duplicate coming from the two
            // regions would give 2.
            imported += visit.getId() == 303 ? 1 : 0;
        }
        assertEquals(1, imported);

        // The keyboard helper leaves a hidden keyboard hidden.
        Helpers.HideKeyboard(host.top());
        assertFalse(shadowOf(host.top().getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void tiedItemsCompareOppositeWaysAndTheNotificationKeepsTheTopRatedPois() {
        Application app = RuntimeEnvironment.getApplication();
        // The call is made only to load the data; the host is not used.
        TestHost.home();
        PoiItemManager pois = PoiItemManager.getInstance();
        PoiItem castle = pois.get(101);
        // Ties: the castle copied under another id (same title); one category; one category, station and weather.
        JsonObject twin = Helpers.GSON.toJsonTree(castle.getRawObject()).getAsJsonObject();
        // The copy differs from the castle only in its id, so the natural order must break the
        // title tie and still give opposite signs.
        twin.addProperty("id", 199);
        assertOpposite(PoiItemComparators.natural(), castle,
                new PoiItem(Helpers.GSON.fromJson(twin, AbstractJsonStruct.AbstractObject.Poi.class), castle.getCategory()));
        // The castle and POI 104 tie on category rating, so another key must decide.
        assertOpposite(PoiItemComparators.userRating(), castle, pois.get(104));
        assertOpposite(new PoiItemComparators.UserRatingAndWeather(), pois.get(104), pois.get(201));
        // A copy of a walk without its steps; a period without a start date.
        VisitItem loop = VisitItemManager.getInstance().get(301);
        JsonObject empty = Helpers.GSON.toJsonTree(loop.getRawObject()).getAsJsonObject();
        empty.addProperty("id", 399);
        empty.add("steps", new JsonArray());
        // The copy has no steps to measure closeness from, yet it must still order strictly
        // against the real walk.
        assertOpposite(VisitItemComparators.closeness(castle.getLocation()), loop,
                new VisitItem(Helpers.GSON.fromJson(empty, AbstractJsonStruct.AbstractObject.Visit.class), loop.getCategory()));
        // Parsed from JSON with only an id, this period has no start date. It is compared with the
        // first period of POI 103.
        assertOpposite(PeriodComparator.startTime(), Helpers.GSON.fromJson("{\"id\":1}", AbstractJsonStruct.AbstractObject.Period.class),
                pois.get(103).getRawObject().getPeriodsList().get(0));

        // Dairies rated below museums: only the castle is for the notification.
        pois.get(102).getCategory().getParent().setUserRating(1);
        assertEquals(List.of(castle), PoiItemOperators.Sorts.byPreferenceAndWeatherForNotification(app, Set.of(castle, pois.get(102)), 0));
    }

    /** Two distinct items compare as unequal, with the opposite sign when swapped. */
    private static <T> void assertOpposite(Comparator<T> order, T a, T b) {
        // Both directions are computed. A comparator that returns 0 for distinct items, or the
        // same sign both ways, fails, with both values in the message.
        int ab = order.compare(a, b);
        int ba = order.compare(b, a);
        assertTrue(ab + " " + ba, ab != 0 && Integer.signum(ab) == -Integer.signum(ba));
    }

    @Test
    public void eachDistinctErrorIsReportedOnceSent() {
        // The fake server is obtained first, so the reports sent below have somewhere to post.
        AppHost.server();
        // The same bad link twice: one report. A report the server failed to take is sent again.
        for (int i = 0; i < 2; i++) {
            mParser.parse(RuntimeEnvironment.getApplication(), "https://get.tourguide.example/?qrcode=share&id=1");
            // A fresh AppHost is made only to settle pending work, since this test launches no
            // screen.
            new AppHost().settle();
        }
        // The next feedback post gets a 500, so the first report of the favourites error is
        // refused and sent again.
        AppHost.server().failNext("feedback", 500);
        for (int i = 0; i < 2; i++) {
            mParser.parse(RuntimeEnvironment.getApplication(), "https://get.tourguide.example/?qrcode=favorites");
            new AppHost().settle();
        }
        List<String> reports = AppHost.server().posted("feedback");
        // There are three bodies: one for share, whose repeat is not sent again, then the refused
        // favourites report and its resend.
        assertEquals(3, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("Internal Report") && reports.get(0).contains("Invalid action: share"));
        assertEquals(reports.get(1), reports.get(2));
        assertTrue(reports.get(1).contains("Missing 'pois' or 'visits' key in query string"));
        // The listener still hears every parse error, repeats included, whatever was reported.
        assertEquals(Arrays.asList("Invalid action: share", "Invalid action: share", "Missing 'pois' or 'visits' key in query string",
                "Missing 'pois' or 'visits' key in query string"), mHeard);
    }

    /**
     * Maps POIs, visits or raw objects to their ids in a TreeSet, so the text is sorted and free
     * of duplicates, e.g. [101].
     */
    private static String ids(Set<?> items) {
        Set<Integer> ids = new TreeSet<>();
        for (Object item : items) {
            // An item that is neither a PoiItem nor a VisitItem is cast to AbstractObject, so any
            // other type throws ClassCastException.
            ids.add(item instanceof PoiItem ? ((PoiItem) item).getId() : item instanceof VisitItem
                    ? ((VisitItem) item).getRawObject().getId() : ((AbstractJsonStruct.AbstractObject) item).getId());
        }
        return ids.toString();
    }
}
