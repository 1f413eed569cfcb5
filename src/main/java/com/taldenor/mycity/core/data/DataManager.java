/*
 * Loads and holds the app's shared data in one lazily created singleton. A first phase copies the
 * map database from the assets when it is missing and fetches regions, weather stations and the
 * application list, reporting through a shared counter to a DataManagerObserver. A second phase
 * walks every module of every region, taking each from its cache file or the network, and merges
 * per-region results into one map keyed by module. When every descriptor has been counted, the
 * item managers are built from that map. Later calls can import extra POIs and visits "from
 * another channel", persist them and rebuild the matching managers.
 */
package com.taldenor.mycity.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taldenor.mycity.core.Configuration;
import com.taldenor.mycity.core.MyCityCore;
import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.UserPathManager;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.taldenor.mycity.core.network.MyCityApi;
import com.taldenor.mycity.core.network.NetworkError;
import com.taldenor.mycity.core.network.NetworkSuccess;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton that owns the loaded modules, regions, weather stations, applications and messages.
 * Loading must run startLoadingBaseInformation to its success before
 * startLoadingDataFromAllRegions, because the second reads mRegions and mApplicationId set by the
 * first.
 */
public class DataManager {

    /**
     * Thrown by getActiveModule when the module has no stored data, whether it is absent or stored
     * with a null value.
     */
    public class ModuleNotActiveException extends Exception {
    }

    public class ManagerNotInitialized extends Exception {
    }

    /**
     * Codes passed to DataManagerObserver; NO_ERROR marks success and the others name the step
     * that failed, e.g. REGIONS_ERROR when the region request fails.
     */
    public enum LOADING_ERROR {
        NO_ERROR, UNKNOWN_ERROR, REGION_UNKNOWN, UNKNOWN_MODULE, APPLICATIONS_ERROR, CATEGORIES_ERROR,
        REGIONS_ERROR, ERROR_GET_POIS, ERROR_PARSE_MODULE, NO_POI, WEATHER_ERROR
    }


    ;

    private final static String TAG = "DataManager";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DataManager mInstance = null;

    /**
     * Key presence is what makes a module active, see isModuleActive; the value may be null for
     * BOOLEAN modules and for modules that answered 404, so readers must expect null even for
     * active modules.
     */
    private final HashMap<Configuration.EModule, AbstractJsonStruct.AbstractModule> mLoadedModules
            = new HashMap<Configuration.EModule, AbstractJsonStruct.AbstractModule>();

    /**
     * Set by the regions request in the base phase; getRegions and the region loop dereference it,
     * so they need that phase to have succeeded.
     */
    private AbstractJsonStruct.AbstractList.Regions mRegions;
    private AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations mWeatherStations;

    /**
     * Both stay -1 until every counted base task has succeeded, since they are assigned only in
     * onMax.
     */
    private int mApplicationId = -1, mMobileAppId = -1;
    /**
     * Gate checked by startLoadingDataFromAllRegions, which throws while this is false.
     */
    private Boolean mIsBaseLoaded = false;
    /**
     * Set only after all item managers are built; isNotLoaded reads it.
     */
    private Boolean mIsLoaded = false;
    /**
     * When true, the base phase copies the map database from the assets if the database file does
     * not exist yet.
     */
    private boolean mMapFromAssets = true;
    /**
     * Filled only by a successful applications request; getOthersApplications returns null until
     * then.
     */
    private AbstractJsonStruct.AbstractList.Applications mApplications;


    /**
     * Replaced as a whole by setMessages; getMessages hands out this same list, not a copy.
     */
    private final List<AbstractJsonStruct.AbstractObject.Message> mMessages
            = new ArrayList<AbstractJsonStruct.AbstractObject.Message>();


    private DataManager() {
    }

    /**
     * Lazy creation with no locking; the first caller creates the instance and every later call
     * returns it.
     */
    public static DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Set the database from the assets or not (Default is true)
     *
     * @param b
     */
    public void setMapFromAsset(boolean b) {
        // Must be set before startLoadingBaseInformation to affect the database copy.
        this.mMapFromAssets = b;
    }

    /**
     * Start loading all the data for our app
     *
     * @param callback      You must implement this interface to be notified when the base information is loaded
     * @param applicationId
     * @param mobileAppId
     * @param context       this could be your mainActivity, some fragments need it !
     */
    public void startLoadingBaseInformation(final DataManagerObserver callback,
                                            final int applicationId, final int mobileAppId, final Context context) {
        Helpers.getLocale(context);
        // On the main thread the method restarts itself on a new thread with the same arguments
        // and returns at once, so the caller never waits; all results come back through the
        // callback.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.d(TAG, "startLoadingBaseInformation - Re-run on another thread");
            new Thread(new Runnable() {
                public void run() {
                    startLoadingBaseInformation(callback, applicationId, mobileAppId, context);
                }
            }).start();
            return;
        }
        // Counts the map database, the regions and the weather stations
        Helpers.Compteur compteur = new Helpers.Compteur(3) {
            @Override
            public void onMax() {
                // The ids are stored only on full success, so getApplicationId stays -1 if any
                // counted task failed.
                mIsBaseLoaded = true;
                mApplicationId = applicationId;
                mMobileAppId = mobileAppId;
                callback.baseInformationsLoaded(LOADING_ERROR.NO_ERROR);
            }

            @Override
            protected void onError(Object arg1) {
                // arg1 is the LOADING_ERROR that a failing task handed to compteur.error, e.g.
                // WEATHER_ERROR.
                callback.baseInformationsLoaded((LOADING_ERROR) arg1);
            }
        };
        // CASE THERE'S THE MOBILE LOADS DATABASE TO DO
        if (mMapFromAssets) {
            // Copies only when the database file is absent; an existing file is counted at once
            // without checking its content.
            if (!context.getDatabasePath(context.getString(R.string.param_mycity_assets_map)).exists()) {
                // DbLoader expects the context as params[0] and the counter as params[1]; it counts
                // the database once the copy is done.
                new DbLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, compteur);
            } else {
                compteur.plusplus();
            }
        } else {
            // Without asset loading there is nothing to copy, but the slot is still counted so the
            // three expected completions can be reached.
            compteur.plusplus();
        }

        // Chargement des regions

        MyCityApi.getRegions(new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess success) {
                // Stored before counting, so onMax never runs before mRegions is set.
                mRegions = (AbstractJsonStruct.AbstractList.Regions) success.getJsonObject();
                compteur.plusplus();
            }

            @Override
            public void onError(NetworkError error) {
                compteur.error(LOADING_ERROR.REGIONS_ERROR);
            }
        }, applicationId, context);

        // Chargement des infos météo
        MyCityApi.getWeatherStations(new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess success) {
                // Stored before counting, so the weather stations are in place when the base phase
                // reports success.
                mWeatherStations = (AbstractJsonStruct.AbstractModule.AbstractModuleList.WeatherStations) success.getJsonObject();
                compteur.plusplus();
            }

            @Override
            public void onError(NetworkError error) {
                compteur.error(LOADING_ERROR.WEATHER_ERROR);
            }
        }, context, applicationId);

        // get the list of applications, to know if there is any new app update.
        MyCityApi.getApplications(new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess success) {
                // The success path never calls plusplus, so the application list is not one of the
                // three counted tasks; only its failure reaches the counter.
                mApplications = (AbstractJsonStruct.AbstractList.Applications) success.getJsonObject();
                // Stops at the first entry whose id, read as an integer, is above the installed
                // versionCode; e.g. versionCode 12 with ids "11" and "14" triggers newAppVersion
                // once, on "14".
                for (AbstractJsonStruct.AbstractObject.Application app : mApplications.getList()) {
                    try {
                        if (context.getPackageManager() != null &&
                                Integer.valueOf(app.getAppId()) > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                            callback.newAppVersion();
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException nfe) {}
                    catch (NumberFormatException nfe) {}
                }
            }
            @Override
            public void onError(NetworkError error) {
                compteur.error(LOADING_ERROR.APPLICATIONS_ERROR);
            }
        }, context);

        // Runs right after the three requests are started, without waiting for their outcome.
        MyCityCore.pushTokenRegister(context);
    }

    /**
     * Here we load all the data from Regions in MyCity's App. So when we switch from regions there's no problem.
     *
     * @param callback
     * @param context
     */
    public void startLoadingDataFromAllRegions(final DataManagerObserver callback, final Context context) {
        // Precondition: the base phase must have succeeded, since mRegions and mApplicationId come
        // from it.
        if (!mIsBaseLoaded) {
            throw new RuntimeException("You must call startLoadingBaseInformation before loading régions...");
        }
        // Same main-thread escape as the base phase: the work restarts on a new thread and this
        // call returns.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.d(TAG, " startLoadingDataFromAllRegions - Re-run on another thread");
            new Thread(new Runnable() {
                public void run() {
                    startLoadingDataFromAllRegions(callback, context);
                }
            }).start();
            return;
        }
        // One counter slot per module descriptor over all regions; e.g. regions with 3 and 2
        // modules give 5, and each descriptor must report exactly once for onMax to be reached.
        int len = 0;
        for (AbstractJsonStruct.AbstractObject.Region region : mRegions.getList()) {
            len += region.getModules().size();
        }

        Helpers.Compteur compteur = new Helpers.Compteur(len) {
            public void onMax() {
                // A POIS entry stored with a null value also yields NO_POI, since get cannot tell
                // it from an absent key.
                if (mLoadedModules.get(Configuration.EModule.POIS) == null) {
                    callback.dataLoaded(LOADING_ERROR.NO_POI);
                } else {
                    // Building the item managers runs on its own thread, and the observer hears
                    // NO_ERROR only after all five builders and mIsLoaded are done.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            poisToPoiItem(context);
                            visitsToVisitItems(context);
                            mediasToMediaItem(context);
                            quizzToQuizzItem();
                            weatherToWeatherStationItem();

                            mIsLoaded = true;
                            // to init our user path singleton
                            UserPathManager.getInstance();
                            callback.dataLoaded(LOADING_ERROR.NO_ERROR);
                        }
                    }).start();
                }
            }

            // Forwards the first failing module's error code, usually ERROR_PARSE_MODULE.
            protected void onError(Object arg1) {
                callback.dataLoaded((LOADING_ERROR) arg1);
            }

        };
        // Cleared before loading so the first region to deliver a module starts a fresh entry and
        // later regions merge into it; modules of an earlier load are dropped.
        mLoadedModules.clear();
        for (AbstractJsonStruct.AbstractObject.Region region : mRegions.getList()) {
            loadRegionInfos(region, context, compteur);
        }
    }

    /**
     * Build quizz model from Json
     */
    private void quizzToQuizzItem() {
        // The cast gives null when QUIZZ was never loaded or was stored with a null value, and
        // that null is handed over as is.
        AbstractJsonStruct.AbstractModule.AbstractModuleList.QuizzSet quizzSet = (AbstractJsonStruct.AbstractModule.AbstractModuleList.QuizzSet) mLoadedModules.get(Configuration.EModule.QUIZZ);
        QuizzItemManager.getInstance().loadQuizz(quizzSet);
    }

    /**
     * Build POI model from Json
     *
     * @param context
     */
    private void poisToPoiItem(final Context context) {

        /**
         * POI
         */
        PoiItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois) mLoadedModules.get(Configuration.EModule.POIS)));

        /**
         * POI GROUPs
         */
        if (isModuleActive(Configuration.EModule.POIGROUP)) {
            PoiGroupItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.PoiGroups)
                    getModule(Configuration.EModule.POIGROUP)));
        }

    }

    /**
     * Build Visit model from Json
     *
     * @param context
     */
    private void visitsToVisitItems(final Context context) {

        // Unlike POIS, the VISITS entry is not checked before this call and may be null.
        VisitItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits) mLoadedModules.get(Configuration.EModule.VISITS)));

        /**
         * POI GROUPs Visits
         */
        if (isModuleActive(Configuration.EModule.VISITGROUP)) {
            VisitGroupItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.VisitGroups)
                    getModule(Configuration.EModule.VISITGROUP)));
        }
    }

    /**
     * Build Wheather Station model from Json
     */
    private void weatherToWeatherStationItem() {
        // Builds the weather model from the stations fetched in the base phase, not from
        // mLoadedModules.
        WeatherStationItemManager.getInstance(mWeatherStations);
    }

    /**
     * Build media model from Json
     *
     * @param context
     */
    private void mediasToMediaItem(final Context context) {
        // The MEDIAS entry may be null if the module was absent or answered 404.
        MediaItemManager.setInstance
                (context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Multimedia) mLoadedModules.get(Configuration.EModule.MEDIAS)));
    }

    /**
     * Module's load due to a region (pois by region for example)
     *
     * @param region
     * @param context
     * @param compteur
     */
    private void loadRegionInfos(AbstractJsonStruct.AbstractObject.Region region, Context context, Helpers.Compteur compteur) {


        for (AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleDescriptor : region.getModules()) {

            // Unknown identifiers still count one slot, otherwise the counter sized from all
            // descriptors would never reach its total.
            Configuration.EModule moduleToLoad = Configuration.EModule.getModule(moduleDescriptor.getIdentifier());
            if (moduleToLoad == null) {
                Log.d(TAG, "UNKNOWN_MODULE: " + moduleDescriptor.toString());
                compteur.plusplus();
                continue;
            }
            //Here we test if it's a boolean module (it is only enabled, there is no data to load)
            if (moduleToLoad.getAvailability() == Configuration.Availability.BOOLEAN) {
                Log.i("Module", moduleDescriptor.getName() + " is enabled!");
                mLoadedModules.put(moduleToLoad, null);
                compteur.plusplus();
                continue;
            }

            // Counting for this descriptor happens inside the load, possibly later from a network
            // callback.
            loadModule(region, context, compteur, moduleDescriptor, moduleToLoad);

        }
    }

    /**
     * This could load a module. This method first see in the local cache. If it is present, it will load it from it.
     * Otherwhise it will download a new version of the module if :
     * - availability is VERSATILE
     * - There is not a cache file of this module
     * - There is no version stored in the preferences, or it is lower than the version received
     *
     * @param region
     * @param context
     * @param compteur
     * @param moduleToLoad
     * @param emodule
     */
    private void loadModule(AbstractJsonStruct.AbstractObject.Region region, Context context, Helpers.Compteur compteur,
                            AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, Configuration.EModule emodule) {
        AbstractJsonStruct.AbstractModule cacheModule = null;
        // Null when no version was ever stored for this module and region.
        Long version = getModuleVersion(moduleToLoad, region.getId(), context);
        // Cache file per module and region, e.g. identifier "pois" and region 4 give
        // "modules-pois-4.json" in the private "data" directory.
        File moduleFile = new File(context.getDir("data", Context.MODE_PRIVATE), "modules-" +
                emodule.getIdentifier() + "-" + region.getId() + ".json");

        try {
            cacheModule = Helpers.getJsonFromFile(moduleFile, emodule.classOf());
            // A file that parses to null, or fails to read, is deleted and leaves cacheModule
            // null, which forces a download.
            if (cacheModule == null) {
                moduleFile.delete();
            }
        } catch (IOException e) {
            moduleFile.delete();
        }

        // Exactly one of the two paths runs, and each counts the descriptor once.
        if (mustDownloadModule(moduleToLoad, emodule, cacheModule, version)) {
            downloadModule(region, context, compteur, moduleToLoad, emodule, moduleFile);
        } else {
            loadModuleFromCache(region, context, compteur, moduleToLoad, emodule, cacheModule);
        }
    }

    /**
     * Check if the module needs to be downloaded again
     */
    private boolean mustDownloadModule(AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, Configuration.EModule emodule, AbstractJsonStruct.AbstractModule cacheModule, Long version) {
        // Downloads when any test holds; e.g. a stored version 3 against descriptor version 5
        // downloads, while 5 against 5 with a readable cache and a non-VERSATILE module reads the
        // cache.
        return emodule.getAvailability() == Configuration.Availability.VERSATILE
                || cacheModule == null || version == null
                || moduleToLoad.getVersion() > version;
    }

    /**
     * Download trigger
     */
    private void downloadModule(AbstractJsonStruct.AbstractObject.Region region, Context context, Helpers.Compteur compteur, AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, Configuration.EModule emodule, File moduleFile) {
        Log.i("Module", "Loading of " + moduleToLoad.getName());
        // WEBCAMS and OBJECT_LINK keep the region id with each element, so they use the
        // region-aware merge; every other module merges plain lists.
        switch (emodule) {
            case WEBCAMS:
            case OBJECT_LINK:
                handleModuleWithRegion(region, context, compteur, moduleToLoad, emodule, moduleFile);
                break;
            default:
                handleModule(region, context, compteur, moduleToLoad, emodule, moduleFile);
        }
    }


    /**
     * Appends every POI saved in the other-channel directory to the loaded POI list; callers run
     * it only after a non-null POIS entry has been stored.
     */
    private void loadPoisFromOtherChannel(Context context) {
        File dir = getOtherChannelDir(context, Configuration.EModule.POIS);
        ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois) mLoadedModules.get(Configuration.EModule.POIS)).getList()
                .addAll(Helpers.getOtherChannelFromCache(dir, AbstractJsonStruct.AbstractObject.Poi.class));
    }

    /**
     * Same as for POIs, reading saved visits into the loaded VISITS list, which must already hold
     * a list.
     */
    private void loadVisitsFromOtherChannel(Context context) {
        File dir = getOtherChannelDir(context, Configuration.EModule.VISITS);
        ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits) mLoadedModules.get(Configuration.EModule.VISITS)).getList()
                .addAll(Helpers.getOtherChannelFromCache(dir, AbstractJsonStruct.AbstractObject.Visit.class));
    }

    /**
     * Download a module whose elements are stored along with the id of their region.
     *
     * @param region
     * @param ctx
     * @param compteur
     * @param moduleToLoad
     * @param emodule
     * @param moduleFile
     */
    private void handleModuleWithRegion(final AbstractJsonStruct.AbstractObject.Region region, final Context ctx,
                                        final Helpers.Compteur compteur, final AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad,
                                        final Configuration.EModule emodule, final File moduleFile) {
        MyCityApi.getModule(region.getId(), mApplicationId, emodule, moduleToLoad, new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess success) {

                // A later region merges its elements into the list built by an earlier region,
                // tagged with this region's id.
                if (mLoadedModules.get(emodule) != null) {
                    try {
                        ((AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion) mLoadedModules.get(emodule))
                                .addElementsOf(
                                        (AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                                                success.getJsonObject(), region.getId());
                    } catch (ClassCastException nee) {
                        MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                    }
                } else {
                    // The first region builds an empty list of the module's class and adds to it,
                    // so even the first region's elements carry a region id.
                    AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion tmp = null;
                    try {
                        tmp = (AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                                emodule.classOf().newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    tmp.addElementsOf(
                            (AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                                    success.getJsonObject(), region.getId());
                    mLoadedModules.put(emodule, tmp);

                }

                // The version is saved only for data that came over the network, so an answer
                // served from cache does not mark the new version as fetched.
                if (success.isNotFromCache()) {
                    setModuleVersion(moduleToLoad, region.getId(), moduleToLoad.getVersion(), ctx);
                }
                compteur.plusplus();
            }

            @Override
            public void onError(NetworkError error) {
                // A 404 counts as success: the module is stored with null data, so it reads as
                // active but empty, unless other regions already gave data. Any other status stops
                // the whole load with ERROR_PARSE_MODULE.
                if (error.getStatus().getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // containsKey rather than get, so a 404 never replaces data that another
                    // region already supplied.
                    if (!mLoadedModules.containsKey(emodule)) mLoadedModules.put(emodule, null);
                    compteur.plusplus();
                } else {
                    compteur.error(LOADING_ERROR.ERROR_PARSE_MODULE);
                }
            }
        }, moduleFile);
    }


    /**
     * Download a module and merge its elements with the ones already loaded from other regions.
     *
     * @param region
     * @param ctx
     * @param compteur
     * @param moduleToLoad
     * @param emodule
     * @param moduleFile
     */
    private void handleModule(AbstractJsonStruct.AbstractObject.Region region, final Context ctx, final Helpers.Compteur compteur,
                              final AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, final Configuration.EModule emodule,
                              final File moduleFile) {
        MyCityApi.getModule(region.getId(), mApplicationId, emodule, moduleToLoad, new MyCityApi.Handler() {
            @Override
            public void callback(NetworkSuccess success) {
                // Read before any put, so merged is false only for the first region delivering
                // this module.
                final boolean merged = mLoadedModules.get(emodule) != null;
                if (merged) {
                    try {
                        ((AbstractJsonStruct.AbstractModule.AbstractModuleList) mLoadedModules.get(emodule))
                                .addElementsOf((AbstractJsonStruct.AbstractModule.AbstractModuleList)
                                        success.getJsonObject());
                    } catch (ClassCastException nee) {
                        MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                    }
                } else {
                    try {
                        // The first region's object itself becomes the stored entry, and later
                        // regions append to it.
                        mLoadedModules.put(emodule, (AbstractJsonStruct.AbstractModule) success.getJsonObject());
                    } catch (ClassCastException nee) {
                        MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                    }
                }
                if (success.isNotFromCache()) {
                    setModuleVersion(moduleToLoad, region.getId(), moduleToLoad.getVersion(), ctx);
                }
                // With the first region's data, items imported earlier from the other channel are
                // read back from their directory and appended, once.
                switch (emodule) {
                    case POIS:
                        if (!merged) loadPoisFromOtherChannel(ctx);
                        break;
                    case VISITS:
                        if (!merged) loadVisitsFromOtherChannel(ctx);
                        break;
                    default:
                        break;
                }

                compteur.plusplus();
            }

            @Override
            public void onError(NetworkError error) {
                // A 404 counts as success and stores a null entry, unless other regions already
                // gave data. Any other status reports ERROR_PARSE_MODULE through the counter.
                if (error.getStatus().getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    // Same 404 rule as the region-aware path: a null entry is kept only when no
                    // region stored this module yet.
                    if (!mLoadedModules.containsKey(emodule)) mLoadedModules.put(emodule, null);
                    compteur.plusplus();
                } else {
                    compteur.error(LOADING_ERROR.ERROR_PARSE_MODULE);
                }
            }
        }, moduleFile);
    }


    /**
     * Load one module from cache.
     *
     * @param region       the region in which the module is
     * @param ctx
     * @param compteur
     * @param moduleToLoad The descriptor we will use to download if it is needed
     * @param emodule      The Current module to load.
     * @param cacheModule
     */
    private void loadModuleFromCache(AbstractJsonStruct.AbstractObject.Region region, Context ctx, Helpers.Compteur compteur, AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, Configuration.EModule emodule, AbstractJsonStruct.AbstractModule cacheModule) {
        Log.i("Module", moduleToLoad.getName() + " is loaded from cache");
        // Check if the module is a different downloading kind;
        if (emodule == Configuration.EModule.WEBCAMS || emodule == Configuration.EModule.OBJECT_LINK) {
            // This happens if the module was already loaded for another region.
            if (mLoadedModules.get(emodule) != null) {
                try {
                    ((AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion) mLoadedModules.get(emodule))
                            .addElementsOf((AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                                    cacheModule, region.getId());

                } catch (ClassCastException nee) {
                    MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                }
            } else {
                AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion tmp = null;
                try {
                    tmp = (AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                            emodule.classOf().newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                tmp.addElementsOf((AbstractJsonStruct.AbstractModule.AbstractModuleList.ModuleListWithRegion)
                        cacheModule, region.getId());
                mLoadedModules.put(emodule, tmp);
            }

        } else {
            // As in handleModule, merged decides whether other-channel items are appended, which
            // happens only for the first region.
            final boolean merged = mLoadedModules.get(emodule) != null;
            if (merged) {
                try {
                    ((AbstractJsonStruct.AbstractModule.AbstractModuleList) mLoadedModules.get(emodule))
                            .addElementsOf((AbstractJsonStruct.AbstractModule.AbstractModuleList) cacheModule);
                } catch (ClassCastException nee) {
                    MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                }
            } else {
                try {
                    mLoadedModules.put(emodule, cacheModule);
                } catch (ClassCastException nee) {
                    MyCityLog.d("DATA_CASTING", "Module " + emodule.toString() + " data failed explicit cast");
                }
            }

            // Items imported earlier from the other channel are appended once, with the first
            // region's data, whether it came from cache or network.
            switch (emodule) {
                case POIS:
                    if (!merged) loadPoisFromOtherChannel(ctx);
                    break;
                case VISITS:
                    if (!merged) loadVisitsFromOtherChannel(ctx);
                    break;
                default:
                    break;
            }
        }

        compteur.plusplus();
    }

    /**
     * Here we return the version stored in the preferenced, that has been stored after a download
     *
     * @param moduleToLoad
     * @param regionId
     * @param ctx
     * @return
     */
    @Nullable
    private Long getModuleVersion(AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, int regionId, Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Key per module and region, e.g. "pois-4"; the -1 default is never returned because the
        // key is checked first.
        String key = moduleToLoad.getIdentifier() + "-" + regionId;
        if (settings.contains(key)) {
            return settings.getLong(key, -1);
        } else {
            return null;
        }

    }

    /**
     * Here we store in preference the version of the module (but not in the cache file for that module)
     *
     * @param moduleToLoad
     * @param regionId
     * @param version
     * @param ctx
     */
    private void setModuleVersion(AbstractJsonStruct.AbstractObject.ModuleDescriptor moduleToLoad, int regionId, long version, Context ctx) {
        // Uses the same key as getModuleVersion; apply writes asynchronously, so the value is
        // visible in memory at once.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(
                moduleToLoad.getIdentifier() + "-" + regionId, version).apply();
    }

    /**
     * Return the AbstractModule object
     *
     * @param module
     * @return AbstractModule
     */
    public AbstractJsonStruct.AbstractModule getModule(Configuration.EModule module) {
        // Returns null both for inactive modules and for active ones stored without data.
        if (isModuleActive(module)) {
            return mLoadedModules.get(module);
        } else {
            return null;
        }
    }

    /**
     * @param module
     * @return
     * @throws ModuleNotActiveException
     */
    public AbstractJsonStruct.AbstractModule getActiveModule(Configuration.EModule module) throws ModuleNotActiveException {
        AbstractJsonStruct.AbstractModule m = getModule(module);
        // So BOOLEAN modules and modules that answered 404 also throw here despite being active.
        if (m == null) {
            throw new ModuleNotActiveException();
        }
        return m;
    }

    /**
     * Just check that this module is active or not.
     *
     * @param module
     * @return
     */
    public boolean isModuleActive(Configuration.EModule module) {
        // True even when the stored value is null, which is how BOOLEAN modules are reported as
        // enabled.
        return mLoadedModules.containsKey(module);
    }

    /**
     * Method to call to have to check if the manager is loaded.
     *
     * @return boolean
     */
    public boolean isNotLoaded() {
        // Both the data flag and the POI manager must be ready; either one missing counts as not
        // loaded.
        return !mIsLoaded || !PoiItemManager.isInit();
    }

    //============================================================
    //                      Messages
    //============================================================

    /**
     * Save the messages that we just get
     *
     * @param messages
     */
    public void setMessages(List<AbstractJsonStruct.AbstractObject.Message> messages) {
        // Copies the given items into the held list, so later changes to the argument list are not
        // seen here.
        mMessages.clear();
        mMessages.addAll(messages);
    }

    /**
     * Get all the messages stored in the app
     *
     * @return
     */
    public List<AbstractJsonStruct.AbstractObject.Message> getMessages() {
        return mMessages;
    }

    /**
     * Get the message from his position (first is 0)
     *
     * @param position
     * @return
     */
    public AbstractJsonStruct.AbstractObject.Message getMessage(int position) {
        // Positions follow the order passed to setMessages; an out-of-range position throws
        // IndexOutOfBoundsException.
        return mMessages.get(position);
    }

    //============================================================
    //           Import POI/Visit from another channel
    //============================================================

    static File getOtherChannelDir(Context ctx, Configuration.EModule module) {
        // One directory per module, e.g. "modules-pois-otherchannel", next to the per-region cache
        // files; it holds one saved file per imported item.
        return new File(
                ctx.getDir("data", Context.MODE_PRIVATE),
                "modules-" + module.getIdentifier() + "-otherchannel");
    }


    /**
     * Fetches the given POI ids, saves each POI to the other-channel directory so the next full
     * load reads it back, appends them to the loaded POIS list and rebuilds PoiItemManager.
     */
    public void addPoisFromOtherChannel(final Context context, final Set<Integer> ids, final PoisFromOtherChannelResult callback) {
        MyCityApi.getPoisFromOtherChannel(
                new MyCityApi.Handler() {
                    @Override
                    public void callback(NetworkSuccess success) {
                        File dir = getOtherChannelDir(context, Configuration.EModule.POIS);
                        // Created on demand, since no directory exists before the first import.
                        dir.mkdirs();
                        AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois newPois =
                                (AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois) success.getJsonObject();
                        for (AbstractJsonStruct.AbstractObject.Poi poi : newPois.getList()) {
                            try {
                                Helpers.saveAsFile(dir, poi);
                            } catch (IOException e) {
                                MyCityLog.e(TAG + "#addPoisFromOtherChannel.callback", e, "Failed to write to file: " + dir.getPath());
                            }
                        }
                        ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois)
                                DataManager.this.mLoadedModules.get(Configuration.EModule.POIS)).addElementsOf(newPois);
                        // Rebuilt from the whole merged list so the manager sees the new POIs.
                        PoiItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Pois) DataManager.this.mLoadedModules.get(Configuration.EModule.POIS)));
                        // Answers with the manager's items for the requested ids, looked up after
                        // the rebuild.
                        callback.onPoiImportSuccess(
                                new HashSet<>(PoiItemManager.getInstance().get(ids))
                        );
                    }

                    @Override
                    public void onError(NetworkError error) {
                        MyCityLog.e(TAG + "#addPoisFromOtherChannel.onError", error.error, error.response);
                        // The whole request failed, so every requested id is reported back as
                        // failed.
                        callback.onPoiImportFailure(ids);
                    }
                },
                mApplicationId, ids);
    }


    /**
     * Result of a POI import; success carries the resolved items, failure carries the requested
     * ids.
     */
    public static interface PoisFromOtherChannelResult {
        void onPoiImportSuccess(Set<PoiItem> pois);
        void onPoiImportFailure(Set<Integer> failedPoisIds);
    }


    /**
     * Fetches visits, saves each one, imports any POIs their steps need that PoiItemManager lacks,
     * then merges the visits and rebuilds VisitItemManager.
     */
    public void getVisitsFromOtherChannel(final Context context, final Set<Integer> ids, final VisitsFromOtherChannelResult callback) {
        MyCityApi.getVisitsFromOtherChannel(
                new MyCityApi.Handler() {
                    @Override
                    public void callback(NetworkSuccess success) {
                        File dir = getOtherChannelDir(context, Configuration.EModule.VISITS);
                        dir.mkdirs();
                        final AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visits = (AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits) success.getJsonObject();
                        Set<Integer> newPoisCodes = new HashSet<Integer>();
                        for (AbstractJsonStruct.AbstractObject.Visit visit : visits.getList()) {
                            try {
                                Helpers.saveAsFile(dir, visit);
                                // Collects ids of step POIs unknown to PoiItemManager; a visit
                                // whose save fails skips this scan for its remaining steps.
                                for (AbstractJsonStruct.AbstractObject.Step step : visit.getSteps()) {
                                    int poiId = step.getPoi().getId();
                                    if (PoiItemManager.getInstance().get(step.getPoi().getId()) == null) {
                                        newPoisCodes.add(poiId);
                                    }
                                }
                            } catch (IOException e) {
                                MyCityLog.e(TAG + "#addPoisFromOtherChannel.callback", e, "Failed to write to file: "  + dir.getPath());
                            }
                        }
                        // With missing POIs, they are imported first so the visit manager is
                        // rebuilt with its POIs already in place.
                        if (newPoisCodes.size() > 0) {
                            DataManager.this.addPoisFromOtherChannel(
                                    context,
                                    newPoisCodes,
                                    new PoisFromOtherChannelResult() {
                                        @Override
                                        public void onPoiImportSuccess(Set<PoiItem> pois) {
                                            postProcess(visits);
                                        }
                                        @Override
                                        public void onPoiImportFailure(Set<Integer> failedPoisIds) {
                                            // The visits are merged even when the POI import
                                            // fails.
                                            postProcess(visits);
                                        }
                                    }
                            );
                        } else {
                            postProcess(visits);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        MyCityLog.e(TAG + "#addPoisFromOtherChannel.onError", error.error, error.response);
                        callback.onVisitImportFailure(ids);
                    }

                    // Appends the fetched visits to the loaded VISITS list, rebuilds
                    // VisitItemManager from it and reports the items found for the requested ids.
                    void postProcess(AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits visits) {
                        ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits)
                                DataManager.this.mLoadedModules.get(Configuration.EModule.VISITS)).addElementsOf(visits);
                        VisitItemManager.setInstance(context, ((AbstractJsonStruct.AbstractModule.AbstractModuleList.Visits) DataManager.this.mLoadedModules.get(Configuration.EModule.VISITS)));
                        callback.onVisitImportSuccess(
                                new HashSet<>(VisitItemManager.getInstance().get(ids))
                        );
                    }
                },
                mApplicationId, ids);
    }


    /**
     * Result of a visit import; failure carries the requested ids.
     */
    public static interface VisitsFromOtherChannelResult {
        void onVisitImportSuccess(Set<VisitItem> pois);
        void onVisitImportFailure(Set<Integer> failedPoisIds);
    }

    // =============================================================================================
    // 							Other
    // =============================================================================================


    public List<AbstractJsonStruct.AbstractObject.Region> getRegions() {
        // Needs a successful base phase, since mRegions is only set there.
        return this.mRegions.getList();
    }

    public int getApplicationId() {
        return mApplicationId;
    }

    public int getMobileAppId() {
        return mMobileAppId;
    }
    @Nullable
    public List<AbstractJsonStruct.AbstractObject.Application> getOthersApplications() {
        // Null until the applications request has succeeded.
        return mApplications != null
                ? mApplications.getList()
                : null;
    }


    // =============================================================================================
    //							Interface(s)
    // =============================================================================================

    private static class DbLoader extends AsyncTask<Object, Void, Helpers.Compteur> {
        /**
         * Copy the map database from the assets
         *
         * @param params
         * @return
         */
        @Override
        protected Helpers.Compteur doInBackground(Object... params) {
            // The copy runs on the executor's background thread, so the calling thread is not
            // blocked.
            Helpers.copyDataBase((Context) params[0], ((Context) params[0]).getString(R.string.param_mycity_assets_map));
            return (Helpers.Compteur) params[1];

        }

        @Override
        protected void onPostExecute(Helpers.Compteur compteur) {
            // AsyncTask runs this on the main thread after doInBackground returns, counting the
            // database slot.
            compteur.plusplus();
        }
    }

    /**
     * This will notify the observer that we have finished the loading of the modules.
     */
    public interface DataManagerObserver {
        /**
         * Gets NO_ERROR after the database, regions and weather stations are all in, or the error
         * code that a failing base task passed to the counter.
         */
        void baseInformationsLoaded(@NotNull LOADING_ERROR error);

        /**
         * Gets NO_ERROR once the item managers are built, NO_POI when there is no POI data, or a
         * module error code.
         */
        void dataLoaded(@NotNull LOADING_ERROR error);

        /**
         * Called at most once per applications response, apart from baseInformationsLoaded, when a
         * listed app id exceeds the installed versionCode.
         */
        void newAppVersion();
    }

}
