/*
 * Collects four kinds of visitor statistics from StatsManager and posts each one to MyCityApi,
 * then reports the outcomes to static listeners. sendAll is the entry point; onStartCommand uses
 * it, and other code can call it directly. It starts the four uploads, which run independently and
 * share one Helpers.Compteur. Each upload calls plusplus exactly once, whether its data is null,
 * the post fails or it succeeds, and that counter's onMax hands completion to the optional
 * SendAllListener. Per-type results go to every subscribed StatsServiceListener through the
 * broadcast helpers.
 */
package com.taldenor.mycity.core.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taldenor.mycity.core.data.StatsManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.SerializationFormatters;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class StatsService extends Service {

	/**
	 * Static, so subscriptions are shared by all callers and outlive any service instance; a
	 * listener added twice is held once.
	 */
	private static Set<StatsServiceListener> smListeners=new HashSet<StatsService.StatsServiceListener>();



	public interface StatsServiceListener{
		public void onSuccessfulUpload(VisitorDataType type);
		public void onFailUpload(VisitorDataType type, NetworkError err);
	}

	/**
	 * One value per upload, telling a listener callback which upload it refers to.
	 */
	public static enum VisitorDataType{
		FOLLOWED_VISITS,STATS_POI,VISITED_POIS,STATS_VISIT
	}

	public interface SendAllListener {
        public void onFinish();
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		// No listener is passed, so completion is reported to no one here; per-type results still
		// reach subscribers.
		sendAll(null,this);

		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// repeat the uploads.
		return Service.START_NOT_STICKY;
	}

	public static void sendAll(final SendAllListener listener, Context context){
		// The 4 matches the four update calls below, each of which calls plusplus once on every
		// path.
		Helpers.Compteur comp = new Helpers.Compteur(4) {
			@Override
			protected void onMax() {
                // listener may be null, as it is when called from onStartCommand.
                if (listener != null)
                    listener.onFinish();
			}

            @Override
            protected void onError(Object err) {

            }
        };
		updateStatsPois(comp, context);
		updateVisitedPois(comp, context);
		updateVisitedGT(comp, context);
		updateFavoriteVisits(comp, context);
	}
	
	private static void updateVisitedGT(final Helpers.Compteur comp, Context context){
		JSONArray jsonVisitTravel = StatsManager.getInstance().getFollowedVisitsHandler(context).getAllAndMarkAsUploading();
		// A null array means there is nothing to upload; the counter is still advanced so that the
		// total of four is reached.
		if (jsonVisitTravel != null) {
			MyCityApi.postVisitsVisited(new MyCityApi.Handler() {
				@Override
				public void onError(NetworkError err) {
					broadcastOnFailUpload(VisitorDataType.FOLLOWED_VISITS, err);
					comp.plusplus();
				}

				@Override
				public void callback(NetworkSuccess response) {
					broadcastOnSuccessfullUpload(VisitorDataType.FOLLOWED_VISITS);
					comp.plusplus();
				}

			}, jsonVisitTravel);
		} else comp.plusplus();
	}

	private static void updateStatsPois(final Helpers.Compteur comp, Context context){
		// The user id is wrapped in JsonIdVisitor and serialized with GSON before it is passed to
		// getStatsLog, matching the argument built for the visit stats below.
		final JSONArray poi_stats = StatsManager.getInstance().getCountersHandler(context).getStatsLog(Helpers.GSON.toJson(new SerializationFormatters.JsonIdVisitor(Helpers.getUserId(context))));
		if (poi_stats != null) {
			MyCityApi.postPoisStats(new MyCityApi.Handler() {
				@Override
				public void onError(NetworkError err) {
					broadcastOnFailUpload(VisitorDataType.STATS_POI, err);
					comp.plusplus();
				}

				@Override
				public void callback(NetworkSuccess response) {
					broadcastOnSuccessfullUpload(VisitorDataType.STATS_POI);
					comp.plusplus();
				}

			}, poi_stats);
		} else comp.plusplus();
	}

	private static void updateVisitedPois(final Helpers.Compteur comp, Context context){
		JSONArray poi_visited = StatsManager.getInstance().getVisitedPoiHandler(context).getAllAndMark();
		if (poi_visited != null) {
			MyCityApi.postPoisVisited(new MyCityApi.Handler() {
				@Override
				public void onError(NetworkError err) {
					broadcastOnFailUpload(VisitorDataType.VISITED_POIS, err);
					comp.plusplus();
				}

				@Override
				public void callback(NetworkSuccess response) {
					broadcastOnSuccessfullUpload(VisitorDataType.VISITED_POIS);
					comp.plusplus();
				}

			}, poi_visited);
		} else comp.plusplus();
	}

	/**
	 * Results are broadcast as STATS_VISIT.
	 */
	private static void updateFavoriteVisits(final Helpers.Compteur comp, Context context){
		JSONArray visit_stats = StatsManager.getInstance().getStatsVisitHandler(context).getAll(Helpers.GSON.toJson(new SerializationFormatters.JsonIdVisitor(Helpers.getUserId(context))));
		if (visit_stats != null){
			MyCityApi.postVisitsStats(new MyCityApi.Handler() {
				@Override
				public void onError(NetworkError err) {
					broadcastOnFailUpload(VisitorDataType.STATS_VISIT, err);
					comp.plusplus();
				}

				@Override
				public void callback(NetworkSuccess response) {
					broadcastOnSuccessfullUpload(VisitorDataType.STATS_VISIT);
					comp.plusplus();
				}

			}, visit_stats);
		} else comp.plusplus();
	}

	public static void subscribe(StatsServiceListener listener){
		smListeners.add(listener);
	}

	public static void unsubscribe(StatsServiceListener listener){
		smListeners.remove(listener);
	}

	/**
	 * Iterates the shared set directly and calls each listener on the thread that delivered the
	 * network callback.
	 */
	private static void broadcastOnSuccessfullUpload(VisitorDataType type){
		for(StatsServiceListener listener:smListeners){
			listener.onSuccessfulUpload(type);
		}
	}

	private static void broadcastOnFailUpload(VisitorDataType type, NetworkError err){
		for(StatsServiceListener listener:smListeners){
			listener.onFailUpload(type, err);
		}
	}

}
