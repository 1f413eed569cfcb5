/*
 * Tracks the device position through the fused location provider and its compass heading through
 * HeadingEventListener, and fans both out to registered observers. A singleton owns one location
 * receiver and one heading listener; each accurate fix is pushed to location observers and then
 * handed to the heading listener so headings can be corrected for that spot, while heading ticks
 * come back through an internal bearing observer and are paired with the last fix. startGPS,
 * stopGPS, pause and resume switch between high-accuracy tracking, a low-power mode kept only
 * while local notifications are enabled, and off. All notify methods synchronise on the manager,
 * so callbacks from location worker threads and the heading timer never overlap with each other or
 * with observer registration.
 */
package com.taldenor.mycity.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public class GPSManager {

    private static GPSManager sInstance;

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static GPSManager getInstance() {
        if (sInstance == null) {
            sInstance = new GPSManager();
        }
        return sInstance;
    }

    private class LocationReceiver implements
            LocationListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private GoogleApiClient mLocationClient;
        private LocationRequest mLocationRequest;
        /**
         * Foreground requests ask for a fix every 5 s and accept one every 3 s; the LOW pair, 120
         * s and 60 s, is used while paused.
         */
        private static final long UPDATE_INTERVAL = 5*1000;
        private static final long FASTEST_INTERVAL = 3*1000;
        private static final long UPDATE_INTERVAL_LOW = 120*1000;
        private static final long FASTEST_INTERVAL_LOW = 60*1000;

        /**
         * Updated on every fix, including ones too inaccurate to be broadcast, and read directly
         * by the outer class for distances and replays.
         */
        private Location mLastLocation;

        /**
         * Each call builds a fresh client; updates are requested only once the asynchronous
         * connect reaches onConnected.
         */
        public void start(Context iContext, boolean iActivate) {
            mLocationClient = new GoogleApiClient.Builder(iContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create();
            if(iActivate) {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(UPDATE_INTERVAL);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            }else{
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(UPDATE_INTERVAL_LOW);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL_LOW);
            }
            mLocationClient.connect();
        }


        /**
         * IllegalStateException from a client that is not connected is swallowed so stop can be
         * called in any state.
         */
        public void stop() {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            }catch(IllegalStateException e) {
            }
            try {
                mLocationClient.disconnect();
            }catch(IllegalStateException e) {

            }
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            try{
                // Without location permission this throws SecurityException: no updates arrive,
                // and observers are told the location service is disabled.
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            } catch (IllegalStateException e) {
            } catch (SecurityException e) {
                notifyLocationServiceDisabled();
            }
        }

        @Override
        public void onLocationChanged(final Location iLocation) {
            mLastLocation = iLocation;
            // Only fixes with an accuracy radius under 100 m reach observers, and each is
            // delivered on a new thread so the location callback returns without waiting for
            // listener work.
            if(mLastLocation.getAccuracy() < 100) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        notifyLocationReceived(iLocation);
                    }
                }).start();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    }

    /**
     * Keyed by observer hashCode and held weakly: two observers with equal hash codes replace each
     * other, and entries whose observer was collected stay in the map and are skipped when
     * notifying.
     */
    private final ConcurrentHashMap<Integer, WeakReference<GPSManagerObserver>> mObservers;
    private final List<IsHorizontalObserver> mObserversIsHorizontal;

    private final LocationReceiver mLocationReceiver;
    private final HeadingEventListener mHeadingReceiver;

    private GPSManager() {
        mObservers = new ConcurrentHashMap<>(50);
        mObserversIsHorizontal = new CopyOnWriteArrayList<>();
        mLocationReceiver = new LocationReceiver();
        mHeadingReceiver = new HeadingEventListener();
        // Bearing ticks are paired with the last location fix, which is still null before the
        // first fix arrives.
        mHeadingReceiver.addObserver(new HeadingEventListener.BearingObserver(){
            public void bearingUpdate(float iBearing){
                notifyBearingUpdate(mLocationReceiver.mLastLocation,iBearing);
            }
            @Override
            public void horizontalUpdate(boolean iIsHorizontal, double iTilt){
                notifyChangeHorizontal(iIsHorizontal,iTilt);
            }
        });
    }

    private synchronized void notifyLocationReceived(Location iLocation) {
        for (WeakReference<GPSManagerObserver> w : mObservers.values()) {
            GPSManagerObserver o = w.get();
            if(o != null) {
                o.locationReceived(iLocation);
            }
        }
        // Feeding the fix to the heading listener lets later headings include the magnetic
        // declination for this position.
        mHeadingReceiver.setLocation(iLocation);
    }

    private synchronized void notifyBearingUpdate(Location iLocation,float iBearing){
        for (WeakReference<GPSManagerObserver> w : mObservers.values()) {
            GPSManagerObserver o = w.get();
            if(o != null) {
                o.bearingUpdate(iLocation,iBearing);
            }
        }
    }

    private synchronized void notifyChangeHorizontal(boolean iIsHorizontal, double iTilt){
        for(IsHorizontalObserver o:mObserversIsHorizontal){
            o.changeIsHorizontal(iIsHorizontal,iTilt);
        }
    }

    private synchronized void notifyLocationServiceDisabled() {
        for (WeakReference<GPSManagerObserver> w : mObservers.values()) {
            GPSManagerObserver o = w.get();
            if(o != null) {
                o.locationServiceDisabled();
            }
        }

    }

    public void startGPS(Context iContext) {
        mLocationReceiver.start(iContext, true);
        mHeadingReceiver.start(iContext);
    }

    public void stopGPS() {
        mLocationReceiver.stop();
        mHeadingReceiver.stop();
    }

    /**
     * Stops both sources; only location restarts, in the low-power mode and only when
     * notifications are on, so heading updates stay off while paused.
     */
    public void pause(Context iContext) {
        Log.i(GPSManager.class.getSimpleName(), "Go in back mode");
        stopGPS();
        if(LocalNotificationSender.getNotify()) {
            // Start GPS with a big interval between locations
            mLocationReceiver.start(iContext, false);
        }
    }

    /**
     * Stopping first tears down any low-power client that pause started before a high-accuracy one
     * replaces it.
     */
    public void resume(Context iContext) {
        Log.i(GPSManager.class.getSimpleName(), "Resume from back mode");
        stopGPS();
        startGPS(iContext);
    }

    /**
     * A new observer immediately gets the last fix and, if known, the last heading, so it does not
     * wait for the next update; nothing is replayed before the first fix.
     */
    public synchronized void addObserver( GPSManagerObserver observer ) {
        if(observer != null) {
            if (mLocationReceiver.mLastLocation != null) {
                observer.locationReceived(mLocationReceiver.mLastLocation);
                if(mHeadingReceiver.getLastAzimuth() != null) {
                    observer.bearingUpdate(mLocationReceiver.mLastLocation, mHeadingReceiver.getLastAzimuth());
                }
            }
            mObservers.put(observer.hashCode(), new WeakReference<>(observer));
        }
    }

    public synchronized void addHorizontalObserver(IsHorizontalObserver observer){
        if(observer != null && !mObserversIsHorizontal.contains(observer)) {
            mObserversIsHorizontal.add(observer);
        }
    }

    public synchronized void removeObserver( GPSManagerObserver observer) {
        mObservers.remove(observer.hashCode());
    }

    public synchronized void removeHorizontalObserver(IsHorizontalObserver observer){
        mObserversIsHorizontal.remove(observer);
    }

    public float getDistanceToPoi(PoiItem iPoi) {
        return getDistanceTo(iPoi.getRawObject().getPosition());
    }

    public float getDistanceTo(AbstractJsonStruct.AbstractObject.Position iPosition) {
        return getDistanceTo(iPosition.getLocation());
    }

    /**
     * Returns metres from the last fix, or -1 when no fix has arrived yet, so callers must treat a
     * negative result as unknown.
     */
    public float getDistanceTo(Location iLocation) {
        if(mLocationReceiver.mLastLocation != null) {
            return mLocationReceiver.mLastLocation.distanceTo(iLocation);
        }else{
            return -1;
        }
    }

    @Nullable
    public Location getCurrentLocation() {
        return mLocationReceiver.mLastLocation;
    }

    @Nullable
    public Float getCurrentBearing(){
        return mHeadingReceiver.getLastAzimuth();
    }

    public interface GPSManagerObserver {
        void locationReceived(Location iLocationReceived);
        void bearingUpdate(Location iLocationReceived, float iBearing);
        void locationServiceDisabled();
    }

    public interface IsHorizontalObserver{
        void changeIsHorizontal(boolean iIsHorizontal, double iTilt);
    }
}
