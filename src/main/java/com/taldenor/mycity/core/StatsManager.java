/*
 * Handles visitor identity and recommendation fetching against the MyCity API.
 * fetchRecommendations first flushes pending stats through StatsService.sendAll. It then requests
 * recommendations using the user's category preferences and an optional date range. It records the
 * preferences and travel mode that produced the result and broadcasts the list, or null on error,
 * to subscribed listeners. needFetchRecommandations compares those recorded values with the
 * current ones. setVisitor registers the visitor and stores the returned id; removeVisitor deletes
 * the visitor and resets the local profile.
 */
package com.taldenor.mycity.core;

import android.content.Context;
import android.util.Log;

import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;
import com.taldenor.mycity.core.services.StatsService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsManager {
    private static final String TAG = "StatsManager";

	/**
	 * Held in a HashSet, so subscribing twice has no extra effect and broadcast order is
	 * unspecified.
	 */
	private Set<RecommendationsListener> smListeners = new HashSet<RecommendationsListener>();
    /**
     * Stays null until the first successful fetch, so needFetchRecommandations returns true before
     * then.
     */
    private String mLastPreferences = null;
    private MyCityConsts.ETravelMode mLastTravelMode = MyCityConsts.ETravelMode.UNKNOWN;
	
    private static StatsManager mInstance = null;
	public static StatsManager getInstance() {
		if (mInstance == null)
			mInstance = new StatsManager();
		return mInstance;
	}
	
	public void subscribe(RecommendationsListener listener) {
		smListeners.add(listener);
	}
	
	public void unsubscribe(RecommendationsListener listener) {
		smListeners.remove(listener);
	}

	/**
	 * True if no fetch has succeeded yet, if the category preferences JSON has changed, or if the
	 * travel mode has changed since the last success.
	 */
	public boolean needFetchRecommandations(Context context) {
		return mLastPreferences == null ||
			!mLastPreferences.equals(PoiItemManager.getInstance().getAllCategoriesForJson()) ||
			mLastTravelMode != MyCityCore.getTravelType(context);
	}
	
	/**
	 * Uses the user id stored through Helpers.
	 */
	public void fetchRecommendations(Integer districtId, Context context, DateTime startDate, DateTime endDate) {
		fetchRecommendations(districtId, Helpers.getUserId(context), context, startDate, endDate);
	}

	public void fetchRecommendations(final Integer districtId, final Integer userId,
			final Context context, final DateTime startDate, final DateTime endDate) {
		// The request is built only in onFinish, so pending stats are sent before recommendations
		// are requested.
		StatsService.sendAll(new StatsService.SendAllListener() {
			@Override
			public void onFinish() {
				try {
					MyCityApi.Handler handler = new MyCityApi.Handler() {
						@Override
						public void onError(NetworkError error) {
							MyCityLog.e(TAG + "#fetchRecommendations", error.error);
                            brodcastListeners(null);
						}
						@Override
						public void callback(NetworkSuccess networkSuccess) {
							// Recorded only on success; after a failed fetch,
							// needFetchRecommandations still compares against the last successful
							// values.
							mLastPreferences = PoiItemManager.getInstance().getAllCategoriesForJson();
                            mLastTravelMode = MyCityCore.getTravelType(context);

                            brodcastListeners(((AbstractJsonStruct.AbstractList.Recommendations)networkSuccess.getJsonObject()).getList());
                        }
					};
					// If the preferences string does not parse as a JSON array, the catch below
					// skips the request and no listener is called.
					JSONArray preferencies = new JSONArray(PoiItemManager.getInstance().getAllCategoriesForJson());

                    MyCityApi.RecommendationsFetcher fetcher = new MyCityApi.RecommendationsFetcher(handler, districtId, userId,
							preferencies, context);
					// Each date is optional; a null date adds no date parameter.
					if (startDate != null)
						fetcher.withDate(startDate, MyCityApi.DATE_PARAM_FETCHER.START_DATE);
					if (endDate != null)
						fetcher.withDate(endDate, MyCityApi.DATE_PARAM_FETCHER.END_DATE);
					fetcher.execute();
				} catch (JSONException e) {}
			}
		}, context);
	}

	public interface UserIdCallback {
		public void userIdSetted(Integer userid);
	}

	/**
	 * First posts the visitor with the stored user id. On success it parses "id" from the
	 * response, stores it and passes it to the callback.
	 */
	public void setVisitor(final Context context, final UserIdCallback callback) {

		MyCityApi.Handler handler = new MyCityApi.Handler() {
			@Override
			public void onError(NetworkError error) {
				Log.w("StatsManager", "setVisitor - error: " + ((error != null) ? error.toString() : ""));
				// Fallback when the first post fails: it posts again with a null id. If this also
				// fails, the callback receives whatever id is already stored, which may be null.
				MyCityApi.Handler postVisitorHandler = new MyCityApi.Handler() {
					@Override
					public void callback(NetworkSuccess networkSuccess) {
						// A response without a readable "id" is logged, and the callback is not
						// called.
						try {
							JSONObject responseJSON = new JSONObject(networkSuccess.getEntity());
							Helpers.setUserId(context, responseJSON.getInt("id"));
							callback.userIdSetted(responseJSON.getInt("id"));
						} catch (JSONException e) {
							MyCityLog.e(TAG + "#SetVisitor", e);
						}
					}

					@Override
					public void onError(NetworkError error) {
						callback.userIdSetted(Helpers.getUserId(context));
					}
				};
				MyCityApi.postVisitor(postVisitorHandler,
						Helpers.getLanguage(context), Helpers.getAppSettings(context),
						Helpers.getSocialProfile(context), null);
			}
			@Override
			public void callback(NetworkSuccess networkSuccess) {
                try {
                    JSONObject responseJSON = new JSONObject(networkSuccess.getEntity());
                    Helpers.setUserId(context, responseJSON.getInt("id"));
                    callback.userIdSetted(responseJSON.getInt("id"));
                } catch (JSONException e) {
                	MyCityLog.e(TAG + "#SetVisitor", e);
                }
			}
		};
		MyCityApi.postVisitor(handler, Helpers.getLanguage(context),
					Helpers.getAppSettings(context), Helpers.getSocialProfile(context), Helpers.getUserId(context));
	}

	public interface RemoveVisitorCallback {
		public void visitorRemoved();
		public void onVisitorRemovedError();
	}

	public void removeVisitor(final Context context, final String assistantVersion, final RemoveVisitorCallback callback) {

		Integer userId = Helpers.getUserId(context);

		// With no stored id, nothing is sent and neither callback method runs.
		if (userId == null) {
			MyCityLog.d(TAG, "user id is not set yet, abort");
			return;
		}

		MyCityApi.Handler handler = new MyCityApi.Handler() {
			@Override
			public void callback(NetworkSuccess networkSuccess) {
				Log.d(TAG, "DELETE request success");
				// The local profile is reset only after the server confirms the deletion.
				MyCityCore.resetUserProfile(context, assistantVersion);
				callback.visitorRemoved();
			}

			@Override
			public void onError(NetworkError error) {
				callback.onVisitorRemovedError();
			}
		};

		MyCityApi.deleteVisitor(handler, userId);
	}

	/**
	 * Every listener receives the same list instance, or null after a fetch error.
	 */
	private void brodcastListeners(List<AbstractJsonStruct.AbstractObject.Recommendation> recommendations) {
		for (RecommendationsListener listener : smListeners)
			listener.onChangedRecommendations(recommendations);
	}

	public interface RecommendationsListener {
		public void onChangedRecommendations(@Nullable List<AbstractJsonStruct.AbstractObject.Recommendation> recommendations);
	}
}
