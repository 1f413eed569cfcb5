package com.taldenor.mycity.core.data;

import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import org.joda.time.DateTime;

/**
 * Singleton holding stations by id. Each station asks the API again only once
 * TIME_BETWEEN_WEATHER_CHECK has passed since its last successful fetch.
 */
public class WeatherStationItemManager
{
	/**
	 * Station used when no location is given.
	 */
	public static final int DEFAULT_STATION_ID = 14;

	private static WeatherStationItemManager smInstance;
	/* Time in milliseconds between two weather check from the api (here 1 hour) */
	private static final long TIME_BETWEEN_WEATHER_CHECK = 3600000;

	private SparseArray<WeatherStationItem> mStations;

	private WeatherStationItemManager(final AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations stations)
	{
		super();
		mStations = new SparseArray<>();
		if (stations != null && stations.getList() != null)
		{
			mStations = new SparseArray<>();
			for (AbstractJsonStruct.AbstractObject.WeatherStation station : stations.getList())
			{
				mStations.append(station.getId(), new WeatherStationItem(station));
				currentWeatherForStation(mStations.get(station.getId()), null);
			}
		}
	}

	/**
	 * Returns null without creating anything when stations or its list is null. Once an instance
	 * exists, the argument is ignored.
	 */
	public static WeatherStationItemManager getInstance(final AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations stations)
	{
		if (stations == null || stations.getList() == null)
			return null;

		if (smInstance == null)
			smInstance = new WeatherStationItemManager(stations);
		return smInstance;
	}

	/**
	 * Builds from the WEATHER module, which must be a WeatherStations, otherwise the cast throws.
	 * A null module leaves the station map empty.
	 */
	public static WeatherStationItemManager getInstance()
	{
		if (smInstance == null)
			smInstance = new WeatherStationItemManager((AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations)
					DataManager.getInstance().getModule(Configuration.EModule.WEATHER));

		return smInstance;
	}

	/**
	 * Same mapping as WeatherStationItem.getSimpleWeather. Providers other than "meteonewsstation"
	 * give UNKNOWN.
	 */
	public MyCityConsts.EWeatherStatus conditionFromProvider(final String provider, final int weatherCondition)
	{
		if ("meteonewsstation".equals(provider))
		{
			switch (weatherCondition)
			{
				case 0:  // Not available
				case 7: //Wind
				case 8: //Fog
				case 9: //Haze
				case 10://Isolated snowflakes in the flatlands
				case 11: //Snow in the flatlands
				case 12: //Showers in flatlands
					return MyCityConsts.EWeatherStatus.NEUTRAL;
				case 1: //Sunny
					return MyCityConsts.EWeatherStatus.GOOD;
				case 2: //Cloudy with occasional sun
					return MyCityConsts.EWeatherStatus.GOOD;
				case 3: //Cloudy spells
				case 4: //Cloudy
				case 55: //Cloudy / Sunny variable
					break;
				case 5: //Slightly clouded
				case 6: //Part cloudy
					return MyCityConsts.EWeatherStatus.NEUTRAL;
				case 13: //Risk of showers
				case 14: //Rain
				case 15: //Forte pluie
				case 16: //Thunderstorms
				case 17: //Very strong shower
				case 18://Pelting rain
					return MyCityConsts.EWeatherStatus.BAD;
				case 19: //Sunny veils
				case 20: //Sunny spells
				case 21: //Very sunny with some clouds
				case 22: //Good weather
				case 23: //Beautiful weather
				case 24: //Beautiful clear sky
					return MyCityConsts.EWeatherStatus.NEUTRAL;
				case 25: // Snowfall
				case 26: // Strong snowfall
				case 27: // Ton-cluster with snowfalls
				case 28: //Orage Neige
				case 29: //Snow storms
				case 30: //Ton-grele with snow
					return MyCityConsts.EWeatherStatus.BAD;
				case 31: //Rain and sunspots
				case 32: //Alternating between rain and sunspots
				case 33: //Frequent rain and sunspots
				case 34: //Risk of rain and sunshine
				case 35: //Very cloudy
				case 36: //Thunderstorms and sunshine
					return MyCityConsts.EWeatherStatus.NEUTRAL;
				case 37: //Thunderstorms and cloudiness
				case 38: //Frequent thunderstorms and cloudy
				case 39: //Risk of thunderstorms and cloudiness
				case 40: //Some very cloudy clouds
				case 41: //Thunderstorms and heavy rain
				case 42: //Alternating between heavy rain and storm
					return MyCityConsts.EWeatherStatus.BAD;
				case 43: //Thunderstorms and frequent showers
				case 44: //Frequent thunderstorms and strong rain
				case 45: //Risk of thunderstorms and rain
				case 46: //Alternating between thunderstorms and showers
				case 47: //Thunderstorms and very strong rain
				case 48: //Nothing but thunder and pelting rain
					return MyCityConsts.EWeatherStatus.BAD;
				case 49: //Storm and cloudiness
				case 50: //Frequent storm and cloudiness
				case 51: //Risk of storm and cloudiness
				case 52: //Alternating between storm and very cloudy
				case 53: //Storm and heavy rain
				case 54: //Alternating between heavy rain
					return MyCityConsts.EWeatherStatus.BAD;
				case 56: //Unknown
					return MyCityConsts.EWeatherStatus.NEUTRAL;
				case 90: //Without precipitation
					return MyCityConsts.EWeatherStatus.GOOD;
				default:
					return MyCityConsts.EWeatherStatus.UNKNOWN;
			}
			// Reached only by codes 3, 4 and 55, which break out of the switch.
			return MyCityConsts.EWeatherStatus.GOOD;
		}
		return MyCityConsts.EWeatherStatus.UNKNOWN;
	}

	/**
	 * Starts from the default station, which is null if no station has DEFAULT_STATION_ID. A null
	 * location returns it directly.
	 */
	public WeatherStationItem getClosestWeatherStation(final Location location)
	{
		/* Use default station */
		WeatherStationItem closestStation = mStations.get(DEFAULT_STATION_ID);

		if (location == null)
		{
			return closestStation;
		}

		float minDistance = Float.MAX_VALUE;

		WeatherStationItem station;
		float tempDistance;
		for (int i = 0; i < mStations.size(); i++)
		{
			station = mStations.valueAt(i);
			// Stations without coordinates are skipped. A station at exactly zero distance is
			// skipped too, by the check below.
			if (station == null || !station.hasLocation())
				continue;

			tempDistance = location.distanceTo(station.getRawObject().getLocation());
			/* If current distance is closer than minimum distance, replace the current minimum */
			if (tempDistance > 0 && (closestStation == null || tempDistance < minDistance))
			{
				closestStation = station;
				minDistance = tempDistance;
			}
		}
		return closestStation;
	}

	public void currentWeatherForNearestStationFromUser(final WeatherUpdater updater)
	{
		WeatherStationItem targetStation = getClosestWeatherStation(GPSManager.getInstance().getCurrentLocation());
		if (targetStation != null)
		{
			currentWeatherForStation(targetStation, updater);
		}
		else
		{
			currentWeatherForStation(DEFAULT_STATION_ID, updater);
		}
	}

	public void currentWeatherForNearestStationFromLocation(final Location location, final WeatherUpdater updater)
	{
		WeatherStationItem targetStation = getClosestWeatherStation(location);
		if (targetStation != null)
		{
			currentWeatherForStation(targetStation, updater);
		}
		else
		{
			currentWeatherForStation(DEFAULT_STATION_ID, updater);
		}
	}

	public void currentWeatherForStation(final int id, final WeatherUpdater updater)
	{
		final WeatherStationItem station = mStations.get(id);
		if (station != null)
			currentWeatherForStation(station, updater);
	}

	/**
	 * With fresh weather, updater runs synchronously. With stale weather it runs later from the
	 * API callback, and with a null updater nothing happens at all.
	 */
	public void currentWeatherForStation(final WeatherStationItem station, final WeatherUpdater updater)
	{
		if (station == null)
		{
			return;
		}
		// Check if we need to have the current weather from the api. It is not the case if we already have
		// a recent weather for this station
		final long now = new DateTime().getMillis();
		// 3600000 ms is one hour, so weather fetched at 10:00 is reused until just after 11:00.
		if ((now - station.getLastCheck()) > TIME_BETWEEN_WEATHER_CHECK)
		{
			// Current weather needs to be updated.
			if (updater != null)
			{
				// Use of the api to get the current weather for the current station.
				MyCityApi.getWeatherForStation(station.getRawObject().getId(), new MyCityApi.Handler()
				{
					@Override
					public void callback(final NetworkSuccess result)
					{
						station.setWeather((AbstractJsonStruct.AbstractObject.WeatherV2)result.getJsonObject());

						updater.update(station);
						// lastCheck is set only on success and after updater has run. Errors
						// therefore retry on the next call, and calls made before the reply each
						// send their own request.
						station.setLastCheck(now);
					}

					@Override
					public void onError(final NetworkError error)
					{
						Log.w("WeatherStationItemMngr",
								"Failed to retrieve weather for station: " + station.getRawObject().getId());
						// On error the updater still runs, with the station's previous weather,
						// which may be null.
						updater.update(station);
					}
				});
			}
		}
		else if (updater != null)
		{
			updater.update(station);
		}
	}

	/**
	 * get the weather station which id match with the one in parameter.
	 *
	 * @param id The id of the weather station to get
	 * @return the weather station if the id is correct, null otherwise.
	 */
	public WeatherStationItem getWeatherStationWithID(final int id)
	{
		return mStations.get(id);
	}

	/**
	 * return the last known weather for the weather station which id match with the one in parameter.
	 *
	 * @param stationID The id of the station to retrieve the last weather.
	 * @return the weather if one exists, null otherwise.
	 */
	public AbstractJsonStruct.AbstractObject.WeatherV2 getLastKnownWeather(final int stationID)
	{
		// When no weather is stored yet, this returns null right away and starts a fetch. A later
		// call returns the result once it has arrived.
		final WeatherStationItem station = mStations.get(stationID);
		AbstractJsonStruct.AbstractObject.WeatherV2 weather = null;
		if (station != null)
		{
			// We try to get the saved weather for this station; it may be null
			// if no communication succeed so it will just stays like that.
			weather = station.getWeather();

			// if the weather is null, we try to get a new weather.
			if (weather == null)
			{
				// We try to get the current weather from the station.
				currentWeatherForStation(station, new WeatherUpdater()
				{
					@Override
					public void update(final WeatherStationItem updatedStation)
					{
						// We get the updated station and change it into ours (directly from the manager.
						mStations.get(stationID).setWeather(updatedStation.getWeather());
					}
				});
			}
		}
		return weather;
	}

	/**
	 * Receives the station after a fetch attempt, or right away when its stored weather is still
	 * fresh.
	 */
	public interface WeatherUpdater
	{
		void update(final WeatherStationItem station);
	}
}
