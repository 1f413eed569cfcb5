/*
 * Static entry points for the app's REST API. Each method builds a URL from the build-time base
 * address and picks a response class, an optional cache file and query or body parameters. It
 * hands all of these to a CachedApiAsyncRequest and fires a GET, POST or DELETE, and the caller
 * gets the outcome only through the Handler it passed in. Two static strings set through setBacon
 * and setBaconForFavorites are read at the moment each request is built, so they must be set
 * before the calls that need them. RecommendationsFetcher separates building a request from
 * sending it, so dates can be added in between.
 */
package com.taldenor.mycity.core.network;

import android.content.Context;

import com.taldenor.mycity.core.BuildConfig;
import com.taldenor.mycity.core.Configuration.EModule;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.SerializationFormatters.JsonInstalledApps;
import com.taldenor.mycity.core.helpers.SerializationFormatters.JsonSocialProfile;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractList;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractModule.AbstractModuleList;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject;
import com.taldenor.mycity.core.network.AbstractJsonStruct.AbstractObject.ModuleDescriptor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCityApi {
	/**
	 * Formats dates for query parameters as year-month-day; withDate uses it for start and end
	 * dates.
	 */
	private static final DateTimeFormatter dftDateApi = DateTimeFormat.forPattern("yyyy-MM-dd");
	/*
	*
	* PRIVATE PART
	*
	* */

	private static final String TAG = MyCityApi.class.getSimpleName();

	/**
	 * Base prefix for every URL built here, including the hand-built one in deleteVisitor; it is
	 * joined directly to each path with no separator added.
	 */
	private static String API_URL = BuildConfig.API_URL;

	private static final int nbCore = Runtime.getRuntime().availableProcessors();
	/**
	 * Core and maximum size are equal, two threads per available processor (4 processors give 8
	 * threads). The queue is unbounded, so extra tasks wait in the queue rather than creating more
	 * threads.
	 */
	public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			2 * nbCore, 2 * nbCore, // we want 2*C threads (C for core)
			60L, TimeUnit.SECONDS, // idle threads live 60 seconds
			new LinkedBlockingDeque<Runnable>()); // queue as needed

	/**
	 * Query keys with their wire names; key() returns the name actually sent, e.g. IDS gives
	 * "ids".
	 */
	private enum EParam {
		REGION("region"), APPLICATION("application"), POIS("pois"), IDS("ids");
		private final String key;
		EParam(String key) {this.key = key;	}
		public String key() { return this.key; }
	}

	/**
	 * Outcome receiver that each method passes unchanged to its request; success arrives as a
	 * NetworkSuccess, failure as a NetworkError.
	 */
	public static interface Handler {
		public void callback(NetworkSuccess result);
		public void onError(NetworkError result);
	}

	private static final String FORMAT = "json";

	private static final String PARAM_REGION = "region";
	private static final String PARAM_APPLICATION = "application";
	/**
	 * Result is API_URL + formatted path + ".json"; for example ("application/%d", 7) yields
	 * API_URL followed by application/7.json. A malformed URL is rethrown unchecked from the
	 * calling method, so no request is created and the handler gets no call.
	 */
	private static URL urlFor(String pattern, Object... args) {
		try {

			return new URL(API_URL + String.format(pattern, args) + String.format(".%s", FORMAT));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}


	/*
	*****************************************************************************
	*
	* PUBLIC PART
	*
	*
	* */
/*****************************************************************************
 *
 *
 * SETTINGS
 *
 *
 *****************************************************************************/

	private static String BACON;
	private static String BACON_FOR_FAVORITES;

	/**
	 * Stored statically and read when each request is constructed: requests created before this
	 * call carry null, and a later call does not change requests already built.
	 */
	public static void setBacon(String bacon) {
		BACON = bacon;
	}

	/**
	 * Same timing rule as setBacon, but in this class only getPoisFromOtherChannel and
	 * getVisitsFromOtherChannel read this value.
	 */
	public static void setBaconForFavorites(String bacon) {
		BACON_FOR_FAVORITES = bacon;
	}
    /*****************************************************************************
     *
     *
     * GET THINGS
     *
     *
     *****************************************************************************/
	public static void getWeatherStations(final Handler handler, Context context, final int applicationId) {
		// For example, application 5 gives application/5/<weather module URL>.json, cached in
		// weatherStations5.json.
		URL url = urlFor("%1$s/%2$d/%3$s", PARAM_APPLICATION, applicationId, EModule.WEATHER.getURL());
		// The cache lives in the app-private "data" directory and is named per application, so
		// each application keeps its own stations file.
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "weatherStations" + applicationId + ".json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractModuleList.WeatherStations.class, cache)
				.doGET();
	}

	/**
	 * Get regions from API
	 */
	public static void getRegions(final Handler handler, final int applicationId, Context context) {
		// The path carries no id; the application goes as a query parameter, while the cache file
		// name still includes it so each application keeps a separate copy.
		URL url = urlFor("regions");
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "regions" + applicationId + ".json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractList.Regions.class, cache).addParam(PARAM_APPLICATION, applicationId).doGET();
	}


	/**
	 * Get applications from API
	 */
	public static void getApplications(final Handler handler, Context context) {
		URL url = urlFor("applications");
		// One cache file for all callers, since this request sends no parameters.
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "applications.json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractList.Applications.class, cache).doGET();
	}


	public static void getApplication(final Handler handler, final int applicationId, Context context) {
		// Path form application/<id>.json, with a cache file per application id.
		URL url = urlFor("application/%d", applicationId);
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "application" + applicationId + ".json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractObject.Application.class, cache).doGET();
	}

	public static void getMobileApps(final Handler handler, Context context) {
		URL url = urlFor("mobileapps");
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "mobileapps.json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractList.MobileApps.class, cache).doGET();
	}

	/**
	 * The caller supplies the cache file. currentVersion is dereferenced only in the OFFERS and
	 * QUIZZ branches, so it may be null for other modules but not for those two.
	 */
	public static void getModule(final int regionId, final int applicationId, final EModule module, final ModuleDescriptor currentVersion, final Handler handler, final File cache) {
		URL url = urlFor("%s", module.getURL());
		CachedApiAsyncRequest req = new CachedApiAsyncRequest(url, handler, BACON, module.classOf(), cache);
		// OFFERS ignores regionId and applicationId and sends the mobile app id from DataManager
		// plus the version. QUIZZ and every other module send either the region or the
		// application, chosen by isRegionConfined, and QUIZZ also adds the version.
		switch (module) {
			case OFFERS:
				req.addParam("mobileapp", DataManager.getInstance().getMobileAppId());
				req.addParam("version", currentVersion.getVersion());
				break;
			case QUIZZ:
				if (module.isRegionConfined()) {
					req.addParam(PARAM_REGION, regionId);
				} else {
					req.addParam(PARAM_APPLICATION, applicationId);
				}
				req.addParam("version", currentVersion.getVersion());
				break;
			default:
				if (module.isRegionConfined()) {
					req.addParam(PARAM_REGION, regionId);
				} else {
					req.addParam(PARAM_APPLICATION, applicationId);
				}
				break;
		}
		req.doGET();
	}

	public static void getPois(final Handler handler, final int regionId, Context context) {
		URL url = urlFor("%s", "pois");
		// Cache named modules-<POIS identifier>-<regionId>.json, one file per region.
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "modules-" + EModule.POIS.getIdentifier() + "-" + regionId + ".json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractModuleList.Pois.class, cache)
				.addParam(PARAM_REGION, regionId)
				.doGET();
	}

	/**
	 * Uses BACON_FOR_FAVORITES and passes no cache file; the application id goes in the path, and
	 * all ids travel together in one "ids" parameter.
	 */
	public static void getPoisFromOtherChannel(final Handler handler, final int applicationId, final Collection<Integer> ids) {
		URL url = urlFor("application/%d/pois", applicationId);
		new CachedApiAsyncRequest(url, handler, BACON_FOR_FAVORITES, AbstractModuleList.Pois.class, null)
				.addParam(EParam.IDS.key(), Helpers.toString(ids, null))
				.doGET();
	}
	public static void getVisitsFromOtherChannel(final Handler handler, final int applicationId, final Collection<Integer> ids) {
		URL url = urlFor("application/%d/visits", applicationId);
		new CachedApiAsyncRequest(url, handler, BACON_FOR_FAVORITES, AbstractModuleList.Visits.class, null)
				.addParam(EParam.IDS.key(), Helpers.toString(ids, null))
				.doGET();
	}

	public static void getMessages(final Handler handler, final int mobileAppId, final int visitorId, Context context) {
		URL url = urlFor("%s", "messages");
		// The cache file is keyed by mobile app only, so different visitorId values for the same
		// mobile app read and write the same file.
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "messages-" + mobileAppId + ".json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractModuleList.Messages.class, cache)
				.addParam("mobileapp", mobileAppId)
				.addParam("visitor", visitorId)
				.addParam("platform", com.taldenor.mycity.core.helpers.Helpers.DEVICE_PLATFORM_ID)
				.doGET();
	}
	////////////////// SEARCH POIS ////////////////////
	public static void getSearchResult(final Handler handler,final int applicationId, String term,Context context) {
		// No cache file is passed; onlyReference is always sent as 1 alongside the term and
		// application.
		URL url = urlFor("%s","pois/search");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractModuleList.SearchResult.class, null)
				.addParam("term", term)
				.addParam(PARAM_APPLICATION, applicationId)
				.addParam("onlyReference", 1)
				.doGET();
	}

	public static void getVisitSearchResult(final Handler handler,final int applicationId, String term,Context context) {
		// Same shape as getSearchResult, aimed at visits/search and decoded as VisitSearchResult.
		URL url = urlFor("%s","visits/search");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractModuleList.VisitSearchResult.class, null)
				.addParam("term", term)
				.addParam(PARAM_APPLICATION, applicationId)
				.addParam("onlyReference", 1)
				.doGET();
	}
	/////////////////// WEATHER RELATED /////////////////////////
	public static void getWeatherForStation(final int stationId, final Handler handler) {
		// Example: station 12 gives API_URL followed by weather/station/12.json; no cache file is
		// passed.
		URL url = urlFor("%1$s/%2$d", "weather/station", stationId);
		new CachedApiAsyncRequest(url, handler, BACON, AbstractObject.WeatherV2.class, null).doGET();}

	///////////////// CATEGORIES ////////////////
	public static void getCategories(final Handler handler,final Context context) {
		URL url = urlFor("%s", "categories");
		final File cache = new File(context.getDir("data", Context.MODE_PRIVATE), "categories.json");
		new CachedApiAsyncRequest(url, handler, BACON, AbstractList.Categories.class, cache)
				.doGET();
	}

	////////////////////// VISITOR ///////////////////////

	public static void postVisitor(final Handler handler, String language, JsonInstalledApps[] installedApps, JsonSocialProfile socialProfile, Integer visitor_id) {
		URL url = urlFor("%s", "visitor");

		// The body is assembled as text. It starts empty and gets id first only when visitor_id is
		// non-null. It then gets social_profile and installed_apps serialized by GSON, and
		// language wrapped in quotes as a JSON string. The result is enclosed in braces and sent
		// as the "visitor" entity.
		String entityToPost = "";
		if (visitor_id != null) {
			entityToPost = com.taldenor.mycity.core.helpers.Helpers.merge(entityToPost, "id", visitor_id.toString());
		}
		entityToPost = com.taldenor.mycity.core.helpers.Helpers.merge(entityToPost,"social_profile", com.taldenor.mycity.core.helpers.Helpers.GSON.toJson(socialProfile));
		entityToPost = com.taldenor.mycity.core.helpers.Helpers.merge(entityToPost,"language", "\"" + language + "\"");
		entityToPost = com.taldenor.mycity.core.helpers.Helpers.merge(entityToPost, "installed_apps", com.taldenor.mycity.core.helpers.Helpers.GSON.toJson(installedApps));

		// Null response class and null cache file, as in every POST and in the DELETE of this
		// class.
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		request.addSingleEntity("visitor", "{"+entityToPost+"}");
		request.doPOST();
	}

	/**
	 * deletes the given visitor
	 */
	public static void deleteVisitor(final Handler handler, Integer visitor_id) {
		try {
			// Built by hand rather than through urlFor, so the path has no .json suffix. A null
			// visitor_id turns into the text "null" in the path. A malformed URL is only logged,
			// so no request is made and the handler gets no call.
			URL url = new URL(API_URL + "visitor/" + visitor_id + "/delete");
			final CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
			request.doDELETE();
		} catch (MalformedURLException e) {
			MyCityLog.e(TAG + "#deleteVisitor", e);
		}
	}

	/////////////////// VISITED /////////////////////
	public static void postPoisVisited(final Handler handler,JSONArray json) {
		URL url = urlFor("%s", "pois/visited");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		// Each post method sends its JSON as one named entity whose name depends on the endpoint,
		// here "visitedpoi".
		request.addSingleEntity("visitedpoi", json);
		request.doPOST();
	}

	public static void postVisitsVisited(final Handler handler,JSONArray json) {
		URL url = urlFor("%s", "visits/visited");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		request.addSingleEntity("visitedgt", json);
		request.doPOST();
	}

	//////////////// STATS ////////////////////////
	public static void postPoisStats(final Handler handler,JSONArray json) {
		URL url = urlFor("%s", "pois/stats");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		request.addSingleEntity("statspoi", json);
		request.doPOST();
	}

	public static void postVisitsStats(final Handler handler,JSONArray json) {
		URL url = urlFor("%s", "visits/stats");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		request.addSingleEntity("statsvisit", json);
		request.doPOST();
	}
	/**
	 * Sends the feedback to the api
	 */
	public static void postFeedback(final Handler handler, JSONObject json) {
		URL url = urlFor("%s", "feedback");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		// Sends a JSONObject rather than an array, under the entity name "feedback".
		request.addSingleEntity("feedback", json);
		request.doPOST();
	}

	public static void postQuizzWinner(final Handler handler,JSONObject json) {
		URL url = urlFor("%s", "quizz/winner");
		CachedApiAsyncRequest request = new CachedApiAsyncRequest(url, handler, BACON, null, null);
		request.addSingleEntity("winner", json);
		request.doPOST();
	}

	////////////////// RECOMMENDATIONS /////////////////////

	/**
	 * Fetcher for recommendations
	 */
	public static class RecommendationsFetcher {
		/**
		 * Built completely in the constructor; withDate only appends parameters, and nothing is
		 * sent until execute.
		 */
		private CachedApiAsyncRequest req;
		/**
		 * preferences must be non-null: its text is hashed with SHA256 to name the cache file, so
		 * each distinct preference set gets its own file. A null or negative regionId, e.g. -1,
		 * switches to the application id from DataManager. visitorId is added only when present.
		 */
		public RecommendationsFetcher(
				final Handler handler, Integer regionId,
				Integer visitorId, JSONArray preferences,
				Context context) {
			URL url = urlFor("%s","pois/recommended");
			final File cache = new File(context.getDir("data", Context.MODE_PRIVATE),"recommendations-"+ com.taldenor.mycity.core.helpers.Helpers.SHA256(preferences.toString())+".json");
			req = new CachedApiAsyncRequest(url, handler, BACON, AbstractList.Recommendations.class, cache);
			if (regionId != null && regionId >= 0) {
				req.addParam(PARAM_REGION, regionId);
			} else {
				req.addParam(PARAM_APPLICATION, DataManager.getInstance().getApplicationId());
			}
			if (visitorId != null) {
				req.addParam("visitor", visitorId);
			}
			req.addParam("preferences", preferences);
		}

		/**
		 * Call withDate before this so that the date parameters are part of the request that goes
		 * out.
		 */
		public void execute() {
			req.doGET();
		}

		/**
		 * Adds the date formatted by dftDateApi under the key returned by what's toString, and
		 * returns this so calls can chain before execute.
		 */
		public RecommendationsFetcher withDate(DateTime date,DATE_PARAM_FETCHER what){
			req.addParam(what.toString(),date.toString(dftDateApi));
			return this;
		}

	}
	public enum DATE_PARAM_FETCHER {
		START_DATE("start_date"),END_DATE("end_date");
		private final String mParam;

		DATE_PARAM_FETCHER(String what){this.mParam = what;}

		/**
		 * Returns the wire key, which withDate uses directly as the parameter name, e.g. END_DATE
		 * gives "end_date".
		 */
		@Override
		public String toString() {
			return mParam;
		}
	}

}
