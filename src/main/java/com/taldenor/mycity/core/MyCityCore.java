/*
 * Singleton core that starts the shared services and tracks which region the device is in. Static
 * helpers store and reset user profile data through Helpers and the default shared preferences,
 * with the assistant-done flag keyed per access token. startMyCitySystem requires DataManager to
 * be loaded and moves itself off the main thread. It then sets cache directories and wires
 * GPSManager, the stats managers, RecommendedPOIsNotifier and LocalNotificationSender before
 * marking the core started. As a GPS observer, it resolves each location to a region id on a new
 * thread and notifies MyCityCoreObserver listeners when an unmatched location lies in another
 * application's area.
 */
package com.taldenor.mycity.core;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.res.XmlResourceParser;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.BitmapDownloader;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.ImageDownloader;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyCityCore implements GPSManager.GPSManagerObserver
{
	public static final String BUNDLE_MYCITY_ACTION = "com.taldenor.mycity.core.BUNDLE_MYCITY_ACTION";
	// \\= Singleton =\\ //
	private static MyCityCore mInstance;

	private MyCityCore()
	{
	}

	public static MyCityCore getInstance()
	{
		if(MyCityCore.mInstance == null)
		{
			MyCityCore.mInstance = new MyCityCore();
		}
		return MyCityCore.mInstance;
	}

	// \\= Static methods =\\ //
	public static void setFacebookUserID(Context context, String userId)
	{
		if(context != null)
		{
			Helpers.setFacebookId(context, userId);
		}
	}

	public static void setAge(int age, Context context)
	{
		try
		{
			// IllegalArgumentException from Helpers.setAge is swallowed, so callers get no signal
			// that the age was rejected.
			Helpers.setAge(age, context);
		}
		catch(IllegalArgumentException e)
		{
		}
	}

	public static void setTravelType(MyCityConsts.ETravelMode type, Context context)
	{
		Helpers.setTravelType(type, context);
	}

	public static void setGender(MyCityConsts.EGender gender, Context context)
	{
		Helpers.setGender(gender, context);
	}

	public static void setPersonalData(MyCityConsts.IPersonalData data, Context context)
	{
		Helpers.setPersonalData(data, context);
	}

	public static MyCityConsts.ETravelMode getTravelType(Context context)
	{
		// A stored number that matches no current weight maps to UNKNOWN.
		return MyCityConsts.ETravelMode.getFromNumber(Helpers.getTravelType(context));
	}

	public static void pushTokenRegister(Context context)
	{
		if(Helpers.checkPlayServices(context))
		{
			String registrationId = Helpers.getRegistrationId(context);

			// An empty id means no token is stored yet, so registration starts in the background;
			// otherwise the existing token is only logged.
			if(registrationId.equals(""))
			{
				Helpers.registerInBackground(context);
			}
			else
			{
				Log.i("GoogleCloudMessaging", "Token: " + registrationId);
			}
		}
	}

	public static boolean isAssistantCompleted(Context context, String userAccessToken)
	{
		// The key is the assistant prefix plus the access token, so each user has a separate flag,
		// which defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MyCityConsts.PrefKey.PREF_KEY_ASSISTANT_DONE + userAccessToken,
				false);
	}

	public static void setAssistantCompleted(Context context, String userAccessToken)
	{
		setAssistantCompleted(context, userAccessToken, true);
	}

	public static void setAssistantCompleted(Context context, String userAccessToken, Boolean isCompleted)
	{
		Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// commit writes synchronously before returning.
		e.putBoolean(MyCityConsts.PrefKey.PREF_KEY_ASSISTANT_DONE + userAccessToken, isCompleted).commit();
	}

	public static void resetAssistantCompleted(Context context, String userAccessToken)
	{
		// Clears both the flag stored under the bare prefix and the one for this user.
		setAssistantCompleted(context, "", false);
		setAssistantCompleted(context, userAccessToken, false);
	}

	// \\= Private attributes =\\ //
	private Boolean mMyCityStarted = false;
	/**
	 * True once a start is handed to its thread, so that screens opened meanwhile see the core as
	 * started rather than sending the user back to the launcher.
	 */
	private volatile boolean mMyCityStarting = false;
	private int mRegionId = -1;
	private Context mApplicationContext;
	private final List<MyCityCoreObserver> mObservers = new LinkedList<MyCityCore.MyCityCoreObserver>();

	public static interface MyCityCoreObserver
	{

		public void inOtherMyCityApplication(AbstractJsonStruct.AbstractObject.Application app);

		public void regionHasChangedTo();
	}

	// \\= Public methods =\\ //
	public boolean isLoaded()
	{
		// Also true while a start is running on its background thread.
		return mMyCityStarted || mMyCityStarting;
	}

	private void notifyRegionHasChangedTo()
	{
		for(MyCityCoreObserver obs : mObservers)
		{
			obs.regionHasChangedTo();
		}
	}

	private void notifyInOtherMyCityApplication(AbstractJsonStruct.AbstractObject.Application app)
	{
		for(MyCityCoreObserver obs : mObservers)
		{
			obs.inOtherMyCityApplication(app);
		}
	}

	public void startMyCitySystem(final Context context, final StatsManager.UserIdCallback callback)
	{
		if(DataManager.getInstance().isNotLoaded())
		{
			// Startup depends on DataManager data, such as the regions read by locationReceived,
			// so an unloaded DataManager is a hard error.
			throw new RuntimeException("DataManager is not loaded...");
		}
		if(mMyCityStarted)
		{
			Log.e("MyCityCore", ".startMyCitySystem() -> Already started");
		}
		else
		{

			// On the main thread, the same method re-runs on a new thread, where this check fails
			// and the setup branch does the work.
			if(Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				// A start already handed to its thread is not handed on a second time.
				if(mMyCityStarting)
				{
					return;
				}
				Log.d("startMyCitySystem", "Re-run on another thread");
				// Set before the thread starts, so a second main-thread call during startup
				// returns early.
				mMyCityStarting = true;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						startMyCitySystem(context, callback);
					}
				}).start();
			}
			else
			{

				Log.d("DEBUG-STATUS", Helpers.isAppDebug().toString());
				// initiate BitmapDownloader cacheDir to the cacheDir of the current context
				BitmapDownloader.mCacheDir = context.getCacheDir();
				ImageDownloader.initCacheDir(context);
				mApplicationContext = context;

				// Registering this core makes locationReceived drive mRegionId.
				GPSManager.getInstance().addObserver(this);
				GPSManager.getInstance().addObserver(RecommendedPOIsNotifier.getInstance());
				GPSManager.getInstance().startGPS(context);

				com.taldenor.mycity.core.data.StatsManager.getInstance().startService(context);
				StatsManager.getInstance().subscribe(RecommendedPOIsNotifier.getInstance());
				RecommendedPOIsNotifier.getInstance().addObserver(LocalNotificationSender.getInstance());
				UserPathManager.addObserver(com.taldenor.mycity.core.data.StatsManager.getInstance().getVisitedPoiHandler(context));
				StatsManager.getInstance().setVisitor(context, new StatsManager.UserIdCallback()
				{
					@Override
					public void userIdSetted(Integer id)
					{
						callback.userIdSetted(id);
					}
				});

				if(Helpers.isAppDebug())
				{
					// Debug builds put analytics in dry-run mode, so hits are not sent.
					GoogleAnalytics.getInstance(context).setDryRun(true);

				}

				if(context.getString(R.string.mycity_app_name).equals("Core"))
				{
					Log.e("---DEBUG", "Don't forget to set the name in mycity_app_name :)");
				}
				// read ga_trackingId from the analytics XML to warn if the default one is still set
				String ga_trackingId = "UA-00000000-0";
				try
				{
					XmlResourceParser gaParser = context.getResources().getXml(R.xml.analytics);
					// Advances past the start of the document before reading event types.
					gaParser.next();
					int eventType = gaParser.getEventType();
					boolean found = false;
					while(eventType != XmlPullParser.END_DOCUMENT)
					{
						if(eventType == XmlPullParser.START_TAG)
						{
							// A start tag whose first attribute value is ga_trackingId marks the
							// element, and the next text event is taken as the tracking id. If
							// none is found, the placeholder stays.
							if((gaParser.getAttributeCount() > 0) && gaParser.getAttributeValue(0).equals("ga_trackingId"))
							{
								found = true;
							}
						}
						else if(eventType == XmlPullParser.TEXT)
						{
							if(found)
							{
								ga_trackingId = gaParser.getText();
								break;
							}
						}
						eventType = gaParser.next();
					}
					gaParser.close();
				}
				catch(XmlPullParserException |IOException e)
				{
					// Parse errors are printed and leave the placeholder, which then triggers the
					// warning below.
					e.printStackTrace();
				}

				if(ga_trackingId.equals("UA-00000000-0"))
				{
					Log.e("---DEBUG", "Don't forget to set the tracking ID in ga_trackingId :)");
				}
				// Set last, after all the wiring. mMyCityStarting is not cleared, and isLoaded
				// reads either flag.
				mMyCityStarted = true;
			}
		}
	}

	public int getRegionId()
	{
		return mRegionId;
	}

	public Context getApplicationContext()
	{
		return mApplicationContext;
	}

	public void addObserver(MyCityCoreObserver observerToAdd)
	{

		// Null and already-registered observers are ignored, so each listener is notified once per
		// event.
		if(observerToAdd != null && !mObservers.contains(observerToAdd))
		{
			mObservers.add(observerToAdd);
		}
	}

	public void removeObserver(MyCityCoreObserver observerToRemove)
	{
		mObservers.remove(observerToRemove);
	}

	/**
	 * Updates the current region id from the given location, and notifies the observers
	 * if the location is in the area of another MyCity application.
	 */
	@Override
	public void locationReceived(final Location location)
	{
		// Each location spawns its own thread to scan regions and application areas.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				for(AbstractJsonStruct.AbstractObject.Region reg : DataManager.getInstance().getRegions())
				{

					// The first region containing the location wins; returning here keeps its id
					// and skips the other-application check.
					if(reg.getPolygon().isIn(location))
					{

						mRegionId = reg.getId();
						return;
					}
				}

				List<AbstractJsonStruct.AbstractObject.Application> otherMyCities = DataManager.getInstance().getOthersApplications();
				if(otherMyCities != null)
				{
					// Only the first application whose area contains the location is notified.
					for(AbstractJsonStruct.AbstractObject.Application app : otherMyCities)
					{
						if(app.getArea().isIn(location))
						{
							notifyInOtherMyCityApplication(app);
							break;
						}
					}
				}
				// Reached only when no region matched.
				mRegionId = -1;
			}
		}).start();
	}

	@Override
	public void bearingUpdate(Location location, float bearing)
	{
		// NOP, we don't care
	}

	@Override
	public void locationServiceDisabled()
	{
		// NOP, we don't care
	}

	/**
	 * Clears stored user, push, Facebook, assistant, travel, age and gender data, as well as the
	 * category ratings.
	 */
	static void resetUserProfile(Context current, String userAccessToken)
	{
		Helpers.resetUserId(current);
		Helpers.resetRegistrationId(current);
		Helpers.resetFacebookId(current);
		MyCityCore.resetAssistantCompleted(current, userAccessToken);
		Helpers.resetTravelType(current);
		Helpers.resetAge(current);
		Helpers.resetGender(current);
		PoiItemManager.getInstance().resetCategoriesRatings();
	}

}
