/*
 * Holds app-wide constants: bundle keys with defaults, preference keys, date patterns and several
 * enums. The personal-data enums EGender and ETravelMode share the IPersonalData interface, and
 * each builds a static lookup map and a set of visible constants in a static block that runs after
 * all its constants exist. ListenedUserActions likewise builds two inverse maps between database
 * column names and JSON keys. EWeatherStatus maps integer codes to constants that carry a weight,
 * and the Ga* enums name analytics event fields.
 */
package com.taldenor.mycity.core;

import android.content.Intent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class MyCityConsts
{
	/**
	 * The EWeatherStatus codes, given to its constants and matched by valueOf(int).
	 */
	private static final int ID_BAD = 1;
	private static final int ID_GOOD = 3;
	private static final int ID_NEUTRAL = 2;
	private static final int ID_UNKNOWN = 0;

	private MyCityConsts()
	{
	}

	// datatype section
	public static enum EDataType
	{
		POI, POI_CATEGORY, ALL_POIS, VISIT, VISIT_CATEGORY, ALL_VISITS, MEDIA, MEDIA_CATEGORY, ALL_MEDIAS;
		/**
		 * Reads the key from EBundleKey, so using EDataType initializes EBundleKey first; the
		 * value is "data_type".
		 */
		private static final String KEY = EBundleKey.DATA_TYPE.key();

		public static String key()
		{
			return KEY;
		}
	}

	// bundle default data section
	public static enum EBundleKey
	{
		/**
		 * String-valued entries default to null and id entries to a boxed 0.
		 */
		DATA_TYPE("data_type", null), DATA_ID("data_id", 0), RESOURCE_ID("resource_id", 0), FRAGMENT_TAG("fragment_tag", null);

		private final String mKey;
		private final Object mDefault;

		private EBundleKey(String key, Object defaultValue)
		{
			mKey = key;
			mDefault = defaultValue;
		}

		public String key()
		{
			return mKey;
		}

		public Object defaultValue()
		{
			return mDefault;
		}
	}

	public final static class PrefKey
	{
		private PrefKey()
		{
		}

		public static final String USER_ID = "user_id";

		public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
		public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
		public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

		public static final String PREF_KEY_ASSISTANT_DONE = "mycity.first_assistant.done";
	}

	public static enum Availability
	{
		STATIC, VERSATILE, BOOLEAN;
	}

	public static enum EWeatherStatus
	{
		/**
		 * Weights rise with better weather: BAD 10, NEUTRAL 20, GOOD 30, and UNKNOWN 0.
		 */
		BAD(ID_BAD, 10), GOOD(ID_GOOD, 30), NEUTRAL(ID_NEUTRAL, 20), UNKNOWN(ID_UNKNOWN,0);
		private final int mCode;
		private final int mWeight;

		private EWeatherStatus(int code, int weight)
		{
			this.mCode = code;
			this.mWeight = weight;
		}

		/**
		 * Overloads the generated valueOf(String) to look up by code, and any code outside 1 to 3
		 * gives UNKNOWN. For example, valueOf(2) is NEUTRAL and valueOf(7) is UNKNOWN.
		 */
		public static EWeatherStatus valueOf(int code)
		{
			EWeatherStatus res;
			switch(code)
			{
				case ID_BAD:
					res = BAD;
					break;
				case ID_NEUTRAL:
					res = NEUTRAL;
					break;

				case ID_GOOD:
					res = GOOD;
					break;

				default:
					res = UNKNOWN;
					break;
			}

			return res;
		}

		public int getWeight()
		{
			return mWeight;
		}
	}

	public static final DateTimeFormatter DATE_FORMATTER_DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	public static final int DEVICE_PLATFORM_ID = 2;

	public interface IPersonalData
	{
		int getId();

		int getStringRes();

		boolean isVisible();

		IPersonalData getPersonalData(int id);

	}

	public static enum EGender implements IPersonalData
	{

		/**
		 * UNKNOWN has id -1, no string resource and is not visible, so it never appears in
		 * getVisibles.
		 */
		UNKNOWN(-1, 0, false), MALE(1, R.string.core_assistant_gender_male, true), FEMALE(0, R.string.core_assistant_gender_female, true);

		private final int mGenderId;
		private final int mStringRes;
		private final boolean mIsVisible;
		private static final String mPrefKey = "info_gender_type";
		private static final int mTitleRes = R.string.core_assistant_gender_title;
		/**
		 * Filled by the static block at the end of the enum, because enum constructors run before
		 * these static fields are initialized and so cannot register themselves here.
		 */
		private static HashSet<EGender> smVisibles = new HashSet<MyCityConsts.EGender>();
		private static HashMap<Integer, EGender> smIdToGender = new HashMap<Integer, EGender>();

		private EGender(int genderId, int stringRes, boolean isVisible)
		{
			this.mGenderId = genderId;
			this.mStringRes = stringRes;
			this.mIsVisible = isVisible;
		}

		public static EGender[] getVisibles()
		{
			// The order of the returned array follows HashSet iteration and is not defined, unlike
			// ETravelMode.getVisibles, which sorts.
			return smVisibles.toArray(new EGender[smVisibles.size()]);
		}

		public static int getTitleRes()
		{
			return mTitleRes;
		}

		@Override
		public int getId()
		{
			return mGenderId;
		}

		@Override
		public int getStringRes()
		{
			return mStringRes;
		}

		@Override
		public boolean isVisible()
		{
			return mIsVisible;
		}

		@Override
		public EGender getPersonalData(int id)
		{
			// The lookup is static, so calling this on any constant gives the same result; an
			// unknown id returns null.
			return smIdToGender.get(id);
		}

		public static String getPrefKey()
		{
			return mPrefKey;
		}

		static
		{
			for(EGender gender : values())
			{
				smIdToGender.put(gender.getId(), gender);
				if(gender.isVisible())
				{
					smVisibles.add(gender);
				}
			}
		}

	}

	public static enum ETravelMode implements IPersonalData
	{

		/**
		 * Weights start equal to the API ids 0 to 3, and UNKNOWN gets weight 1_000, outside that
		 * range.
		 */
		UNKNOWN(-1, 1_000, 0, false), SINGLE(0, 0, R.string.travelType_single, true), COUPLE(1, 1, R.string.travelType_couple, true), FAMILY(2,
				2, R.string.travelType_family, true), FRIENDS(3, 3, R.string.travelType_friends, true);

		private final int mApiId;
		/**
		 * Weight and string resource can be changed through setWeight and setStringRes. Since enum
		 * constants are shared, a change is seen everywhere in the process.
		 */
		private int mWeight;
		private int mStringRes;
		private final boolean mIsVisible;

		private static final String mPrefKey = "info_travel_mode";
		private static final int mTitleRes = R.string.core_assistant_travelType_title;
		private static HashSet<ETravelMode> smVisibles = new HashSet<MyCityConsts.ETravelMode>();
		private static HashMap<Integer, ETravelMode> smIdToType = new HashMap<Integer, MyCityConsts.ETravelMode>();

		private ETravelMode(int apiId, int weight, int stringRes, boolean isVisible)
		{
			this.mApiId = apiId;
			this.mWeight = weight;
			this.mStringRes = stringRes;
			this.mIsVisible = isVisible;
		}

		/**
		 * Scans constants in declaration order and compares their current weights. For example, 2
		 * gives FAMILY and 5 gives UNKNOWN; if two weights match, the first declared wins.
		 */
		public static ETravelMode getFromNumber(int number)
		{
			ETravelMode res = UNKNOWN;
			for(ETravelMode type : values())
			{
				if(type.mWeight == number)
				{
					res = type;
					break;
				}
			}

			return res;
		}

		public static ETravelMode[] getVisibles()
		{
			TreeSet<ETravelMode> sorter = new TreeSet<ETravelMode>(new Comparator<ETravelMode>()
			{
				@Override
				public int compare(ETravelMode lhs, ETravelMode rhs)
				{
					// Never returns 0, so constants with equal weights are all kept instead of
					// merged. The result is in ascending weight order, e.g. SINGLE, COUPLE,
					// FAMILY, FRIENDS with their initial weights.
					return lhs.mWeight < rhs.mWeight ? -1 : 1;
				}
			});
			sorter.addAll(smVisibles);

			return sorter.toArray(new ETravelMode[smVisibles.size()]);
		}

		public static int getTitleRes()
		{
			return mTitleRes;
		}

		public ETravelMode setWeight(int newWeight)
		{
			mWeight = newWeight;
			return this;
		}

		@Override
		public int getId()
		{
			// The id is the current weight, not mApiId; getFromNumber and smIdToType also key on
			// weight.
			return mWeight;
		}

		@Override
		public int getStringRes()
		{
			return mStringRes;
		}

		public ETravelMode setStringRes(int newRes)
		{

			mStringRes = newRes;
			return this;
		}

		@Override
		public boolean isVisible()
		{
			return mIsVisible;
		}

		@Override
		public ETravelMode getPersonalData(int id)
		{
			// Keys are the weights at class initialization, and a later setWeight does not re-key
			// this map.
			return smIdToType.get(id);
		}

		public static String getPrefKey()
		{
			return mPrefKey;
		}

		static
		{
			for(ETravelMode type : values())
			{
				smIdToType.put(type.mWeight, type);
				if(type.isVisible())
				{
					smVisibles.add(type);
				}
			}
		}
	}

	public static final int DEFAULT_USER_RATING = 3;

	public static final String DATE_PATTERN_DMY_HMS = "dd-MM-yyyy HH:mm:ss";
	public static final String DATE_PATTERN_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

	public enum SupportedIntentActions
	{
		/**
		 * CALL uses ACTION_DIAL, which opens the dialer with the number rather than placing the
		 * call.
		 */
		CALL(Intent.ACTION_DIAL), SEND(Intent.ACTION_SEND);

		private final String mAction;

		private SupportedIntentActions(String intentAction)
		{
			mAction = intentAction;
		}

		public String getAction()
		{
			return mAction;
		}
	}
	public enum ListenedUserActions 
	{
		DETAILS_SHOWN("details_shown", "shown"),
		DETAILS_SHOWN_PUSH("show_push", "show_push"),
		EMAIL("email", "email"),
		FACEBOOK("facebook", "facebook"),
		IMAGES("images", "images"),
		SHARE_OTHER("share_other", "share_other"),
		MORE_INFO("moreinfo", "moreinfo"),
		SEARCH("search", "search"),
		TWITTER("twitter", "twitter");
		
		private final String mColName;
		private final String mJsonKey;
		/**
		 * Inverse maps between column names and JSON keys, filled in the static block. Column and
		 * key differ only for DETAILS_SHOWN (details_shown and shown).
		 */
		private static HashMap<String, String> smColumnNameToJsonKey = new HashMap<String, String>();
		private static HashMap<String, String> smJsonKeyToColumnName = new HashMap<String, String>();
		
		private ListenedUserActions(String colName, String jsonKey)
		{
			mColName = colName;
			mJsonKey = jsonKey;
		}
		
		/**
		 * Unknown keys return null; for example, toColumnName("shown") gives "details_shown".
		 */
		public static String toColumnName(String jsonKey)
		{
			return smJsonKeyToColumnName.get(jsonKey);
		}
		public static String toJsonKey(String colName)
		{
			return smColumnNameToJsonKey.get(colName);
		}
		public String getColumName()
		{
			return mColName;
		}
		public String getJsonKey()
		{
			return mJsonKey;
		}
		
		static
		{
			for(ListenedUserActions action : values())
			{
				smJsonKeyToColumnName.put(action.getJsonKey(), action.getColumName());
				smColumnNameToJsonKey.put(action.getColumName(), action.getJsonKey());
			}
		}
	}
	
	// Google Analytics event enums
	public enum GaEventCategory
	{
		UI_ACTION
	}

	public enum GaEventAction
	{
		BUTTON_PRESS, OPEN_FRAGMENT, VISIT_START, VISIT_STOP;
	}

	public enum GaEventLabel
	{
		VISIT_ID, POI_ID, AR, GPS_TRACKING, SEARCH, IN_RANGE_POIS, CATEGORY_RATING, SETTINGS, VISIT;
	}
}
