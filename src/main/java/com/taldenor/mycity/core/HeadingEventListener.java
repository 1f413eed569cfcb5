/*
 * Derives a compass heading and a device tilt from accelerometer and magnetometer readings. Sensor
 * callbacks only store the latest vectors under a lock; a timer calls run every period, which
 * builds the rotation matrix, converts azimuth to whole degrees, corrects it by magnetic
 * declination once a location has been set, and pushes heading and horizontal state to every
 * observer. start must precede any output, and stop unregisters the sensors and cancels the timer.
 */
package com.taldenor.mycity.core;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.Nullable;

public class HeadingEventListener implements SensorEventListener {

    private SensorManager mSensorManager;
    private float[] mGravity = new float[3];
    private float[] mMagnetic = new float[3];
    private float[] mDirection = new float[9];
    private float[] mValuesOrientation = new float[3];
    private Timer mCheck;
    private Location mLocation;
    private final Object mLock = new Object();
    /**
     * Set while run executes so a call arriving before the previous one finishes returns at once.
     */
    private Boolean mThreadIsRunning = false;
    private Float mLastHeading;

    private ConcurrentLinkedQueue<BearingObserver> mObservers = new ConcurrentLinkedQueue<>();

    private Boolean mLastIsHorizontal=false;

    public interface BearingObserver{
        void bearingUpdate(float iBearing);
        void horizontalUpdate(boolean iIsHorizontal,double iTilt);
    }

    public void start(Context iContext) {
        start(iContext,1000);
    }

    /**
     * Zeroing gravity makes run skip output until a fresh accelerometer reading arrives after each
     * start.
     */
    public void start(Context iContext, long iPeriod) {

        mGravity[0]=0;
        mGravity[1]=0;
        mGravity[2]=0;
        mSensorManager = (SensorManager) iContext.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        mCheck = new Timer();
        mCheck.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                HeadingEventListener.this.run();
            }
        },0, iPeriod);
    }

    public void stop(){
        if(mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager =null;
        }
        if(mCheck != null) {
            mCheck.cancel();
            mCheck =null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are replaced as cloned arrays under the lock so run never builds the matrix
        // from a vector the sensor thread is rewriting.
        synchronized (mLock) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    mGravity = event.values.clone();
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    mMagnetic = event.values.clone();
                    break;

                default:
                    return;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor iSensor, int iAccuracy) {

    }

    public void run() {
        if(mThreadIsRunning) {
            return;
        }else{
            mThreadIsRunning=true;
        }
            // An all-zero gravity vector means no accelerometer sample yet, so no heading is
            // produced.
            if(!Arrays.equals(mGravity,new float[3])) {
                synchronized (mLock) {
                    SensorManager.getRotationMatrix(mDirection, null, mGravity, mMagnetic);
                }
                // Example: an azimuth of -0.5 rad is about -28.6 degrees; adding 360 and taking
                // the remainder gives 331.4, truncated to 331. Tilt is the roll angle, in degrees.
                SensorManager.getOrientation(mDirection, mValuesOrientation);
                // Azimuth in whole degrees within [0, 360)
                float angle = (int) ((Math.toDegrees(mValuesOrientation[0]) + 360) % 360);
                double tilt = Math.toDegrees(mValuesOrientation[2]);

                if(mLocation != null) {
                    // Example: a heading of 350 with a declination of 15 gives (350 + 15 + 360) %
                    // 360 = 5.
                    GeomagneticField f = new GeomagneticField(
                            (float) mLocation.getLatitude(),
                            (float) mLocation.getLongitude(),
                            (float) mLocation.getAltitude(),
                            System.currentTimeMillis()
                    );
                    // Adds declination for the current position and time, turning the magnetic
                    // azimuth into a true-north heading, kept within [0, 360).
                    angle = (angle + f.getDeclination() + 360) % 360;
                }
                mLastHeading= angle;
                mLastIsHorizontal= isHorizontal(tilt);
                for(BearingObserver o:mObservers){
                    o.bearingUpdate(angle);
                    o.horizontalUpdate(mLastIsHorizontal, tilt);
                }
            }
        mThreadIsRunning =false;
    }

    /**
     * Hysteresis: an absolute tilt strictly between 60 and 120 degrees is horizontal, below 30 or
     * above 150 is not, and the bands in between keep the previous answer, so a tilt of 45 stays
     * true after 90 and false after 10.
     */
    public boolean isHorizontal(double iTilt){
        double absTilt= Math.abs(iTilt);
        if(absTilt>60 && absTilt<120){
            return true;
        }else  if(absTilt<30|| absTilt>150){
            return false;
        }else{
            return mLastIsHorizontal;
        }
    }

    /**
     * Null until the first heading is computed; the last value survives stop.
     */
    @Nullable
    public Float getLastAzimuth() {
        return mLastHeading;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void addObserver(BearingObserver o){
        mObservers.add(o);
    }

    public void removeObserver(BearingObserver o){
        mObservers.remove(o);
    }

}
