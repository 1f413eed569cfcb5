package com.taldenor.mycity.core.data;

import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.network.AbstractJsonStruct;

/**
 * A station together with its last fetched weather and the time of that fetch.
 */
public class WeatherStationItem extends AbstractLabeledItem<AbstractJsonStruct.AbstractObject.WeatherStation>
{
	private Long lastCheck;
	private AbstractJsonStruct.AbstractObject.WeatherV2 weather;

	WeatherStationItem(AbstractJsonStruct.AbstractObject.WeatherStation station)
	{
		super(station);
		// 0 makes the first freshness check in WeatherStationItemManager always count as stale.
		lastCheck = 0L;
		weather = null;
	}

	public boolean hasLocation()
	{
		// A station at exactly 0 latitude or 0 longitude counts as having no location.
		return mRawObject.getLatitude() != 0.0 && mRawObject.getLongitude() != 0.0;
	}

	public long getLastCheck()
	{
		return lastCheck;
	}

	public void setLastCheck(long time)
	{
		lastCheck = time;
	}

	public AbstractJsonStruct.AbstractObject.WeatherV2 getWeather()
	{
		return weather;
	}

	public void setWeather(AbstractJsonStruct.AbstractObject.WeatherV2 weatherV2)
	{
		weather = weatherV2;
	}

	/**
	 * Returns UNKNOWN unless weather has been loaded and the provider is "meteonewsstation".
	 */
	public MyCityConsts.EWeatherStatus getSimpleWeather(int forecastDayOffset)
	{
		int weatherCondition = -1;

		/* Check default weather */
		if (weather != null && "meteonewsstation".equals(mRawObject.getWeatherProvider()))
		{
			/* Current day, get current weather */
			if (forecastDayOffset == 0 || weather.getWeatherForecast().size() == 0)
			{
				weatherCondition = weather.getTodayWeather().getCondition();
			}
			/* Else get forecast or the last available forecast */
			else
			{
				// Offsets past the forecast reuse its last entry. For example, with 3 entries
				// offset 5 reads index 2.
				if (forecastDayOffset >= weather.getWeatherForecast().size())
				{
					weatherCondition = weather.getWeatherForecast().get(weather.getWeatherForecast().size() - 1).getCondition();
				}
				else
				{
					weatherCondition = weather.getWeatherForecast().get(forecastDayOffset).getCondition();
				}
			}

			// This mapping matches conditionFromProvider in WeatherStationItemManager, so both
			// need the same changes. Codes not listed give UNKNOWN.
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
}
