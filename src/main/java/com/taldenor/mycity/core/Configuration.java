/*
 * Catalogues the app's content modules as an enum, each pairing a server identifier with the JSON
 * class its data parses into, how it is offered (a STATIC module has its own cached JSON file, a
 * BOOLEAN one is only an on/off feature) and whether it is limited to a region. Static lookup
 * tables, filled once when the enum class initialises, map an identifier string or a parsed class
 * back to its module. Each module derives its endpoint path, its cache directory and its cache
 * filename from these fields.
 */
package com.taldenor.mycity.core;

import android.content.Context;

import com.taldenor.mycity.core.network.AbstractJsonStruct;

import java.io.File;
import java.util.HashMap;

/**
 * Holds only nested types; the private constructor keeps it from being instantiated.
 */
public class Configuration {
    private Configuration() {}

    /**
     * VERSATILE is declared but no module below uses it.
     */
    public enum Availability {
        STATIC,
        VERSATILE,
        BOOLEAN
    }

    private interface IEnum {
        File getDir(Context context);
        String getFilename();
    }

    /**
     * Four-argument entries set region confinement explicitly; all others default to true, so only
     * WEATHER, POIGROUP and VISITGROUP are not region-confined.
     */
    public enum EModule implements IEnum {
        POIS ("pois", AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois.class, Availability.STATIC),
        EVENTS("events", null, Availability.BOOLEAN),
        WEBCAMS("webcams", AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion.Webcams.class, Availability.STATIC),
        WEATHER("weather", AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations.class, Availability.BOOLEAN, false),
        OBJECT_LINK("objectlinks", AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion.ObjectLinks.class, Availability.STATIC),
        QR("qrcode",null, Availability.BOOLEAN),
        NEWS("news",AbstractJsonStruct.AbstractModule.AbstractObject.News.class, Availability.STATIC),
        CONTACT("contact",AbstractJsonStruct.AbstractModule.AbstractObject.Contact.class, Availability.STATIC),
        WEBLINKS("weblinks",AbstractJsonStruct.AbstractModule.AbstractModuleList.Weblinks.class, Availability.STATIC),
        MEDIAS("multimedia",AbstractJsonStruct.AbstractModule.AbstractModuleList.Multimedia.class, Availability.STATIC),
        SPONSORED("sponsors",null, Availability.BOOLEAN),
        MESSAGES("messages",null, Availability.BOOLEAN),
        HUNT_TREASURE("hunttreasure",null, Availability.BOOLEAN),
        SOCIAL("social",null, Availability.BOOLEAN),
        CONTESTS("contests",null, Availability.BOOLEAN),
        VISITS("visits", AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits.class, Availability.STATIC),
        AR("ra", AbstractJsonStruct.AbstractModule.AbstractObject.AR.class, Availability.BOOLEAN),
        QUIZZ("quizz", AbstractJsonStruct.AbstractModule.AbstractModuleList.QuizzSet.class, Availability.STATIC),
        POIGROUP("grouppois", AbstractJsonStruct.AbstractModule.AbstractModuleList.PoiGroups.class, Availability.STATIC,false),
        VISITGROUP("groupvisits", AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups.class, Availability.STATIC,false),
        OFFERS("offers", AbstractJsonStruct.AbstractModule.AbstractModuleList.Offers.class, Availability.STATIC),
        NEWS_LIST("listnews",null, Availability.BOOLEAN);

        /**
         * Modules declared with a null class all share the null key, so later puts overwrite
         * earlier ones and getModule with null yields NEWS_LIST, the last of them.
         */
        private static HashMap<Class<?>, EModule> classToData = new HashMap<>();
        private static HashMap<String, EModule> idToModule = new HashMap<>();

        static {
            for (EModule d : values()) {
                idToModule.put(d.mIdentifier, d);
                classToData.put(d.mClass, d);
            }
        }

        public static <T extends AbstractJsonStruct> EModule getModule(Class<T> c) {
            return classToData.get(c);
        }

        /**
         * Identifiers are matched exactly; an unknown string yields null.
         */
        public static EModule getModule(String s) {
            return idToModule.get(s);
        }

        private final String mIdentifier;
        private final Class<?> mClass;
        private final Availability mAvailability;
        private final Boolean mRegionConfined;

        <T extends AbstractJsonStruct> EModule(String iIdentifier, Class<T> iClass, Availability iAvailability) {
            mIdentifier = iIdentifier;
            mClass = iClass;
            mAvailability = iAvailability;
            mRegionConfined=true;
        }

        <T extends AbstractJsonStruct> EModule(String iIdentifier, Class<T> iClass,
                                               Availability iAvailability, Boolean iRegionConfined) {
            mIdentifier = iIdentifier;
            mClass = iClass;
            mAvailability = iAvailability;
            mRegionConfined=iRegionConfined;
        }

        /**
         * Unchecked cast of the stored class; modules declared with null return null.
         */
        public <T extends AbstractJsonStruct.AbstractModule> Class<T> classOf() {
            return (Class<T>) mClass;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        /**
         * Three modules use a REST path that differs from their identifier, e.g. POIGROUP maps to
         * pois/groups; the rest reuse the identifier, so AR requests ra.
         */
        public String getURL() {
            switch (mIdentifier){
                case "grouppois":
                    return "pois/groups";
                case "groupvisits":
                    return "visitgroups";
                case "weather":
                    return "weather/stations";
                default:
                    return getIdentifier();
            }
        }

        public Availability getAvailability() {
            return mAvailability;
        }

        private static final String DIRECTORY = "modules";

        /**
         * All modules share the one private modules directory, so their files are told apart only
         * by getFilename.
         */
        @Override
        public File getDir(Context iContext) {
            return iContext.getDir(DIRECTORY, Context.MODE_PRIVATE);
        }

        /**
         * Only STATIC modules are cached to disk, e.g. POIS gives pois.json; BOOLEAN modules
         * return null.
         */
        @Override
        public String getFilename() {
            return mAvailability == Availability.STATIC? mIdentifier + ".json" : null;
        }

        public Boolean isRegionConfined(){
            return mRegionConfined;
        }
    }

}
