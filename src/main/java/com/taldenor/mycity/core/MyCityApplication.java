/*
 * Application subclass that publishes itself through the static INSTANCE once created, installs
 * MultiDex before the base context is attached, clears the image cache on low memory, and reports
 * screen views to analytics. Trackers are built lazily in sendScreen from the registered XML
 * resource ids and are rebuilt whenever the number of ids changes.
 */
package com.taldenor.mycity.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;
import java.util.List;

public class MyCityApplication extends Application
{
	public static MyCityApplication INSTANCE;

	public Tracker[] APP_TRACKER;
	// Analytics tracker configurations (XML resource ids), one tracker is built per entry
	private final List<Integer> R_XML_TRACKER = new LinkedList<Integer>();

	public MyCityApplication()
	{
		super();
		R_XML_TRACKER.add(R.xml.analytics);
	}

	synchronized public void sendScreen(String name)
	{
		// Rebuilds every tracker when ids were added since the last build. For example, one built
		// tracker and two registered ids gives 1 != 2, so both trackers are recreated.
		if(APP_TRACKER == null || APP_TRACKER.length != R_XML_TRACKER.size())
		{
			APP_TRACKER = new Tracker[R_XML_TRACKER.size()];
			int i = 0;
			for(Integer trackerId : R_XML_TRACKER)
			{
				APP_TRACKER[i++] = GoogleAnalytics.getInstance(this).newTracker(trackerId);
			}
		}
		for(Tracker tracker : APP_TRACKER)
		{
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			Log.d("ANALYTICS-TRACKER", tracker.get("&tid") + "::" + name);
		}
	}

	synchronized public void addTrackerXML(int id)
	{
		R_XML_TRACKER.add(id);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		ImageDownloader.cleanCache(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		INSTANCE = this;

	}

	@Override
	protected void attachBaseContext(Context context)
	{
		MultiDex.install(context);
		super.attachBaseContext(context);
	}

}
