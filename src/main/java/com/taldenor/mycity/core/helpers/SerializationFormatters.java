/*
 * Defines Gson-mapped data holders that shape the JSON describing a visitor, their device and
 * social profile, visits, POIs and category preferences. Each class only stores constructor values
 * in fields whose JSON keys come from @SerializedName, so the annotation strings, not the Java
 * field names, set the wire format. References to other records are wrapped in JsonId or
 * JsonObject, so an id appears as an object holding an "id" key, as in {"visit": {"id": 7}}.
 * JsonVisitor and JsonVisit inherit id or time fields from package-private base classes, and Gson
 * writes those fields alongside the subclass fields.
 */
package com.taldenor.mycity.core.helpers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SerializationFormatters {
    
    /**
     * Only the nested classes are meant to be used, so the outer class cannot be instantiated.
     */
    private SerializationFormatters(){

    }
    
    /**
     * This class is used to store the visitor info of the targeted visitor.
     * 
     */
    public static class JsonVisitor extends JsonObject {
        
        @SerializedName("language")
        private final String mLanguage;
        
        @SerializedName("social_profile")
        private final JsonSocialProfile mSocialProfile;
        
        @SerializedName("installed_apps")
        private final JsonInstalledApps mInstalledeApps;
        
        /**
         * The id goes to the inherited top-level "id" key, with language, social profile and
         * installed apps beside it; the profile and apps objects become nested JSON objects.
         */
        public JsonVisitor(int pId, String pLanguage, JsonInstalledApps pInstalledeApps, JsonSocialProfile pSocialProfile) {
            super(pId);
            this.mLanguage = pLanguage;
            this.mSocialProfile = pSocialProfile;
            this.mInstalledeApps = pInstalledeApps;
        }
    }
    
    /**
     * This class is used to store the installed softwares information on the targeted visitor's phone.
     * 
     */
    public static class JsonInstalledApps {
        
        @SerializedName("app_version")
        private final String mAppVerion;
        
        @SerializedName("device_model")
        private final String mDeviceModel;
        
        @SerializedName("device_platform")
        private final int mDevicePlatform;
        
        @SerializedName("device_version")
        private final String mDeviceVersion;
        
        @SerializedName("identifier")
        private final String mIdentifier;
        
        @SerializedName("push_token")
        private final String mPushToken;
        
        /**
         * Built in the constructor from the plain app id, so it serializes as {"id": n} rather
         * than a bare number.
         */
        @SerializedName("mobileapp")
        private final JsonObject mMobileApp;
        
        @SerializedName("download_token")
        private final String mDownloadToken;
        
        public JsonInstalledApps(String pAppVerion, String pDeviceModel, int pDevicePlatform, String pDeviceVersion, String pIdentifier,
                String pPushToken, int mobileAppId, String pDownloadToken) {
            super();
            this.mAppVerion = pAppVerion;
            this.mDeviceModel = pDeviceModel;
            this.mDevicePlatform = pDevicePlatform;
            this.mDeviceVersion = pDeviceVersion;
            this.mIdentifier = pIdentifier;
            this.mPushToken = pPushToken;
            this.mMobileApp = new JsonObject(mobileAppId);
            this.mDownloadToken = pDownloadToken;
        }
    }
    
    /**
     * This class is used to get information about the social profile of the targeted visitor.
     * 
     */
    public static class JsonSocialProfile {
        
        @SerializedName("birthday")
        private final String mBirthday;
        
        @SerializedName("facebook_id")
        private final String mFacebookId;
        
        @SerializedName("gender")
        private final Integer mGender;
        
        @SerializedName("travel_type")
        private final Integer mTravelType;
        
        /**
         * A value of -1 marks gender or travel type as absent and becomes null, so no number is
         * written for that key; any other value, including 0, is boxed unchanged.
         */
        public JsonSocialProfile(String birthday, String facebookId, int gender, int travelType) {
            this.mBirthday = birthday;
            this.mFacebookId = facebookId;
            this.mGender = (gender == -1) ? null : Integer.valueOf(gender);
            this.mTravelType = (travelType == -1) ? null : Integer.valueOf(travelType);
        }
    }
    
    /**
     * This class is used to store the visit related information
     * 
     */
    public static class JsonVisit extends JsonTimed {
        @SerializedName("visit")
        private final JsonId mId;
        @SerializedName("start_latitude")
        private final double mStartLatitude;
        @SerializedName("start_longitude")
        private final double mStartLongitude;
        @SerializedName("stop_latitude")
        private final double mStopLatitude;
        @SerializedName("stop_longitude")
        private final double mStopLongitude;
        @SerializedName("visited_p_o_is")
        private final List<String> mPoiData;
        
        /**
         * Start and stop times are written into the fields inherited from JsonTimed, whose only
         * constructor takes no arguments, and appear as start_time and stop_time. The POI list is
         * stored by reference, so changes made to it before serialization show up in the JSON.
         */
        public JsonVisit(int pIdVisit, String pStartTime, double pStartLatitude, double pStartLongitude, String pEndTime, double pEndLatitude, double pEndLongitude,
                List<String> pPoiData) {
            mId = new JsonId(pIdVisit);
            mStart = pStartTime;
            mStartLatitude = pStartLatitude;
            mStartLongitude = pStartLongitude;
            mStop = pEndTime;
            mStopLatitude = pEndLatitude;
            mStopLongitude = pEndLongitude;
            mPoiData = pPoiData;
            
        }
    }
    
    /**
     * This class is used to store the visit id
     * 
     */
    public static class JsonVisitStat {
        /**
         * Same nested shape as the id in JsonVisit, giving {"visit": {"id": n}} and nothing else.
         */
        @SerializedName("visit")
        private final JsonId mId;
        
        public JsonVisitStat(int pIdVisit) {
            mId = new JsonId(pIdVisit);
        }
    }
    
    
    /**
     * This class is used to store the poi related information
     * 
     */
    public static class JsonPoi {
        @SerializedName("poi")
        private final JsonId mId;
        
        public JsonPoi(int pIdPoi) {
            mId = new JsonId(pIdPoi);
        }
    }
    
    /**
     * This class identifies a visitor
     * 
     */
    public static class JsonIdVisitor {
        @SerializedName("visitor")
        private final JsonId mId;
        
        /**
         * Takes an Integer, so a null id is accepted and passed on to the nested JsonId.
         */
        public JsonIdVisitor(Integer pId) {
            mId = new JsonId(pId);
        }
    }
    
    /**
     * This class is intended to store the preference info in the json format
     * 
     */
    public static class JsonPreference {
        @SerializedName("grade")
        private final int mUserRating;
        @SerializedName("category")
        private final JsonId mId;
        
        /**
         * The id comes first here, the reverse of the field order; the rating is written as
         * "grade" and the id is nested under "category".
         */
        public JsonPreference(int pId, int pUserRating) {
            super();
            this.mUserRating = pUserRating;
            this.mId = new JsonId(pId);
        }
    }
    
    /**
     * A generic json object class which has an id as a member.
     * 
     */
    static class JsonObject {
        /**
         * Protected and non-final so subclasses such as JsonVisitor share this single "id" key; a
         * subclass must not declare another field serialized as "id", which Gson rejects.
         */
        @SerializedName("id")
        protected int mId;
        
        public JsonObject(int pId) {
            super();
            this.mId = pId;
        }
    }
    
    /**
     * This class specifies an id that is nested in the json objects.
     * 
     */
    static class JsonId {
        /**
         * Boxed, unlike the int in JsonObject, so a null id can be held.
         */
        @SerializedName("id")
        private final Integer mId;
        
        public JsonId(Integer pId) {
            super();
            this.mId = pId;
        }
    }
    
    /**
     * Contains the start and stop time of a visit.
     * 
     */
    static class JsonTimed {
        /**
         * Times are kept as preformatted strings; no date parsing or formatting happens in these
         * classes.
         */
        @SerializedName("start_time")
        protected String mStart;
        @SerializedName("stop_time")
        protected String mStop;

        JsonTimed() {}

    }
}
