package com.taldenor.mycity.gruyere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.WeatherStationItem;
import com.taldenor.mycity.core.data.WeatherStationItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.modules.ModuleVisitGroups;
import com.taldenor.mycity.core.modules.ModuleWebcams;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The core's public calls that no screen makes: QR links, modules, weather; and the error reports. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private final List<Object> mHeard = new ArrayList<>();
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

        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&id=101");
        mParser.parse(app, "http://get.tourguide.example/?qrcode=visit&id=301");
        assertEquals(Arrays.asList(PoiItemManager.getInstance().get(101), "Castle and dairy loop (demo)"),
                Arrays.asList(mHeard.get(0), mHeard.get(1).toString()));

        // Favourites: known ids match; unknown ones come from the server and are kept for the next start.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=favorites&pois=101,105&visits=301,303", true);
        host.settle();
        MccQrCodeParser.ResponseListener.ParsedResponse favorites = (MccQrCodeParser.ResponseListener.ParsedResponse) mHeard.get(2);
        assertEquals("[101] [105] [105] [301] [303] [303]", ids(favorites.getMatched(EParam.POI)) + " "
                + favorites.getUnmatched(EParam.POI) + " " + ids(favorites.getImported(EParam.POI)) + " "
                + ids(favorites.getMatched(EParam.VISIT)) + " " + favorites.getUnmatched(EParam.VISIT) + " "
                + ids(favorites.getImported(EParam.VISIT)));
        assertEquals("Lakeside chapel (demo)", PoiItemManager.getInstance().get(105).getTitle(app));
        File data = app.getDir("data", Context.MODE_PRIVATE);
        assertEquals("[105]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-pois-otherchannel"),
                AbstractJsonStruct.AbstractObject.Poi.class)));
        assertEquals("[303]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-visits-otherchannel"),
                AbstractJsonStruct.AbstractObject.Visit.class)));
        // An imported POI taken out of the favourites is not kept any more.
        PoiItemManager.getInstance().removeFromFavorites(app, PoiItemManager.getInstance().get(105));
        assertEquals("[]", ids(Helpers.getOtherChannelFromCache(new File(data, "modules-pois-otherchannel"),
                AbstractJsonStruct.AbstractObject.Poi.class)));

        // Without importing, an unknown id is only reported; other hosts are not ours; a link needs its action.
        mParser.parse(app, "https://get.tourguide.example/?qrcode=favorites&pois=106");
        mParser.parse(app, "https://example.org/?qrcode=poi&id=101");
        mParser.parse(app, "https://get.tourguide.example/?id=101");
        mParser.parse(app, "https://get.tourguide.example/?qrcode=poi&id=x");
        host.settle();
        assertEquals("[106]", ((MccQrCodeParser.ResponseListener.ParsedResponse) mHeard.get(3)).getUnmatched(EParam.POI).toString());
        assertEquals("Invalid MyCity QRCode URL, missing 'qrcode' field", mHeard.get(4));
        assertEquals("For input string: \"x\"", mHeard.get(5));
        assertEquals(6, mHeard.size());

        assertEquals(2, ModuleWebcams.getInstance().getWebcams().size());
        assertEquals("Dairy meadow (demo webcam)", ModuleWebcams.getInstance().getWebcam(902).getTitle());
        assertNull(ModuleWebcams.getInstance().getWebcam(999));
        ModuleVisitGroups groups = ModuleVisitGroups.getInstance();
        assertEquals(groups.get("gt_all"), groups.get(1));
        assertEquals("[Castle and dairy loop (demo), Valley walk (demo)]",
                groups.getNonEmptyVisitsForIdentifiersV2(Arrays.asList("gt_all", "unknown")).toString());

        // Weather: none known yet, so it is fetched; then the nearest station's is fresh and given at once.
        WeatherStationItemManager weather = WeatherStationItemManager.getInstance();
        assertNull(weather.getLastKnownWeather(14));
        host.play("location=46.5844,7.0828");
        List<WeatherStationItem> updated = new ArrayList<>();
        weather.currentWeatherForNearestStationFromUser(updated::add);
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
            imported += visit.getId() == 303 ? 1 : 0;
        }
        assertEquals(1, imported);
    }

    @Test
    public void eachDistinctErrorIsReportedOnceSent() {
        AppHost.server();
        // The same bad link twice: one report. A report the server failed to take is sent again.
        for (int i = 0; i < 2; i++) {
            mParser.parse(RuntimeEnvironment.getApplication(), "https://get.tourguide.example/?qrcode=share&id=1");
            new AppHost().settle();
        }
        AppHost.server().failNext("feedback", 500);
        for (int i = 0; i < 2; i++) {
            mParser.parse(RuntimeEnvironment.getApplication(), "https://get.tourguide.example/?qrcode=favorites");
            new AppHost().settle();
        }
        List<String> reports = AppHost.server().posted("feedback");
        assertEquals(3, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("Internal Report") && reports.get(0).contains("Invalid action: share"));
        assertEquals(reports.get(1), reports.get(2));
        assertTrue(reports.get(1).contains("Missing 'pois' or 'visits' key in query string"));
        assertEquals(Arrays.asList("Invalid action: share", "Invalid action: share", "Missing 'pois' or 'visits' key in query string",
                "Missing 'pois' or 'visits' key in query string"), mHeard);
    }

    private static String ids(Set<?> items) {
        Set<Integer> ids = new TreeSet<>();
        for (Object item : items) {
            ids.add(item instanceof PoiItem ? ((PoiItem) item).getId() : item instanceof VisitItem
                    ? ((VisitItem) item).getRawObject().getId() : ((AbstractJsonStruct.AbstractObject) item).getId());
        }
        return ids.toString();
    }
}
