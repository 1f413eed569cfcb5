/*
 * Shows a full-screen camera preview with up to five nearby points of interest floated over it as
 * tappable cards, plus red points on a radar layout on Honeycomb and later. Location fixes from
 * the network and GPS providers feed changeDistancePOI, which picks the closest items from the
 * shared POI set and creates, updates or removes their views. A timer started by changeDisplayPOI
 * then repositions those views twice a second from the compass azimuth that onSensorChanged
 * computes. The timer thread and the UI thread share the POI list under mutexDistance and the
 * orientation under mutexSensor. Tapping a card returns its id as the activity result and
 * finishes.
 */
package com.taldenor.mycity.core.ui.ar;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldenor.mycity.core.GPSManager;
import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.helpers.BitmapDownloader;
import com.taldenor.mycity.core.helpers.Helpers;
import com.taldenor.mycity.core.helpers.MyCityLog;
import com.taldenor.mycity.core.helpers.comparators.PoiItemComparators;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class AugmentedRealityActivity extends Activity implements SurfaceHolder.Callback, LocationListener,
                                                                  SensorEventListener, GPSManager.IsHorizontalObserver {

  /**
   * Intent extra; when true, changeIsHorizontal closes the screen as soon as the device is
   * reported as not horizontal.
   */
  public static final String EXTRA_QUIT_AUTO = "EXTRA_QUIT_AUTO";

  private static final String TAG = AugmentedRealityActivity.class.getSimpleName();

  /**
   * Card height in dp; changeDistancePOI caps its pixel value at a quarter of the screen height
   * and stacks the cards by it.
   */
  private final static int HEIGHT_POIVIEW_IN_DP = 80;

  /**
   * Upper bound on how many of the closest items get a card and a radar point at once.
   */
  private static final int MAX_POIS_NEAR = 5;

  /**
   * GPS updates are requested no more often than every 10 s and only after 42 m of movement, since
   * Android takes milliseconds and metres here.
   */
  private static final long MIN_GPS_REFRESH_INTERVAL = 10000;

  private static final float MIN_GPS_REFRESH_DISTANCE = 42;

  /**
   * Network updates come at most every 100 s, with no distance threshold.
   */
  private static final long MIN_NETWORK_REFRESH_INTERVAL = 100000;

  private static final float MIN_NETWORK_REFRESH_DISTANCE = 0;

  static final float ALPHA = 0.2f; // smoothing factor of the low pass filter

  RelativeLayout layoutRadar;
  private ProgressDialog pdialog = null;

  /**
   * Set from the GPS provider state in onCreate and from the provider callbacks; onResume reads it
   * to decide between fetching a location and showing the settings prompt.
   */
  private boolean isActivateGPS = false;

  /**
   * Tracks whether the rotation warning is shown, so the timer posts a UI change only when the
   * state flips.
   */
  private boolean isAlertOn = false;

  /**
   * True on Honeycomb and later, where the radar layout is made visible and radar points are added
   * and rotated.
   */
  private boolean isRadar = false;

  private SurfaceView mSurfaceView;

  private Camera mCamera;

  private Camera.Size mPreviewSize;

  private int mScreenWidth;

  private int mScreenHeight;

  private SensorManager mSensorManager;

  private Sensor mAccelerometer;

  private Sensor magnetic;

  private LocationManager mLocationManager;

  private Timer mTimer;

  private RelativeLayout layoutAr;

  private TextView alertRotated;

  /**
   * Guards the orientation values written by the sensor callback and read by the timer thread.
   */
  private final Object mutexSensor = new Object();
  /**
   * Guards mListPois and the view maps while changeDistancePOI rebuilds them and the timer
   * iterates them.
   */
  private final Object mutexDistance = new Object();

  /**
   * Current closest items, in the closeness order of the set they were copied from.
   */
  private List<PoiItem> mListPois = new LinkedList<>();
  private Location mLocUser = null;
  /**
   * Location at the last rebuild; later fixes within 30 m of it cause no rebuild.
   */
  private Location mLastLocation;
  /**
   * Low-pass-filtered accelerometer reading; the timer also reads its x and y to detect a wrongly
   * held device.
   */
  private float[] mAcceleromterVector = new float[3];
  private float[] mMagneticVector = new float[3];
  private final float[] mResultMatrix = new float[9];
  private final float[] mValuesOrientation = new float[3];
  /**
   * Card views keyed by POI id; reused across rebuilds so only new items are inflated.
   */
  private final SparseArray<View> mPoisLayout = new SparseArray<>();
  /**
   * Radar points keyed by POI id, kept in step with mPoisLayout.
   */
  private final SparseArray<PoiPointOnRadar> mPoisPointRadar = new SparseArray<>();
  /**
   * Holds the preview surface when it is created before the camera opens, so initializationCamera
   * can attach it later.
   */
  private SurfaceHolder mHolder = null;
  /**
   * The tapped card's tag is the PoiItem set in changeDistancePOI; its id goes back to the caller
   * with RESULT_OK.
   */
  private final View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Intent intent = new Intent();
      PoiItem poiItem = (PoiItem) v.getTag();
      intent.putExtra("id", poiItem.getId());
      AugmentedRealityActivity.this.setResult(Activity.RESULT_OK, intent);
      finish();
    }
  };
  /**
   * Obtained once when the activity is constructed; every rebuild ranks this whole set.
   */
  private final Set<PoiItem> mAllPois = PoiItemManager.getInstance().get();

  // ===================================================
  // android activity overrides
  // ===================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestWindowFeature has to run before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.module_ar);

    // Must come before the provider calls below, since it assigns mLocationManager.
    initialization();

    isActivateGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    // Each provider is requested in its own try, so a missing provider or a denied permission on
    // one does not stop the other registration.
    try {
      mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_NETWORK_REFRESH_INTERVAL,
                                              MIN_NETWORK_REFRESH_DISTANCE, this);
    }
    catch (IllegalArgumentException | SecurityException e) {
      MyCityLog.e(TAG + "#onCreate", e, "Network provider doesn't exist");
    }

    try {
      mLocationManager
          .requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_GPS_REFRESH_INTERVAL, MIN_GPS_REFRESH_DISTANCE,
                                  this);
    }
    catch (IllegalArgumentException | SecurityException e) {
      MyCityLog.e(TAG + "#onCreate", e, "GPS provider doesn't exist");
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override
  protected void onResume() {
    super.onResume();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    // Request code 0 is what onRequestPermissionsResult matches; until the permission is granted,
    // the camera is opened from that callback instead of here.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 0);
    }
    else {
      try {
        initializationCamera();
      }
      catch (FeatureNotAvailableException e) {
        MyCityLog.e(TAG + "#onResume", e);
      }
    }

    // Listeners are registered only for sensors the device has; onPause unregisters them.
    if (mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
      mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }
    if (mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
      mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
    }

    // With GPS off, or the location permission missing, the user gets a dialog offering the
    // location settings.
    if (isActivateGPS) {
      try {
        initializationLocationUser();
      }
      catch (SecurityException e) {
        AugmentedRealityActivity.this.buildAlertMessageNoGps();
      }
    }
    else {
      AugmentedRealityActivity.this.buildAlertMessageNoGps();
    }

    // Registers for horizontal-state changes used by changeIsHorizontal; onPause removes the
    // observer.
    GPSManager.getInstance().addHorizontalObserver(this);
    GPSManager.getInstance().resume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The camera is released on every pause and reopened in onResume.
    if (mCamera != null) {
      mCamera.release();
      mCamera = null;
    }

    // onResume shows a new one if still no location is known.
    if (pdialog != null) {
      pdialog.dismiss();
      pdialog = null;
    }

    // Stops the repositioning timer; onResume starts a new one through initializationLocationUser
    // once a location is known.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
    }

    mSensorManager.unregisterListener(this);

    GPSManager.getInstance().removeHorizontalObserver(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The location updates requested in onCreate end with the activity.
    mLocationManager.removeUpdates(this);
  }

  // ===================================================
  // private methods
  // ===================================================

  private void initialization() {

    // Looks up views, reads the screen size in pixels and gets the sensor and location services.
    mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
    layoutAr = (RelativeLayout) findViewById(R.id.layout_ar);
    layoutRadar = (RelativeLayout) findViewById(R.id.layout_radar);
    alertRotated = (TextView) findViewById(R.id.rotated);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    mScreenWidth = metrics.widthPixels;
    mScreenHeight = metrics.heightPixels;
    SurfaceHolder holder = mSurfaceView.getHolder();
    // Makes surfaceCreated and surfaceDestroyed arrive here.
    holder.addCallback(this);

    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    // Before Honeycomb the surface is set to push buffers for the camera preview and the radar
    // stays hidden.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    else {
      layoutRadar.setVisibility(View.VISIBLE);
      isRadar = true;
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only request code 0, the camera request from onResume, is handled; denial or an unusable
    // camera closes the screen.
    if (requestCode == 0) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        try {
          initializationCamera();
        }
        catch (FeatureNotAvailableException e) {
          finish();
        }
      }
      else {
        finish();
      }
    }
  }

  @SuppressLint("InlinedApi")
  private void initializationCamera() throws FeatureNotAvailableException {
    // Camera.open returns null when there is no back-facing camera, so getParameters below throws
    // NullPointerException, which is rewrapped as FeatureNotAvailableException.
    mCamera = Camera.open();
    try {
      // Picks the supported preview size closest to the screen size and aspect ratio.
      mPreviewSize = getOptimalPreviewSize(mCamera.getParameters().getSupportedPreviewSizes(), mScreenWidth,
                                           mScreenHeight);
      Camera.Parameters params = mCamera.getParameters();
      params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }
      else {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      }

      mCamera.setParameters(params);
      mCamera.startPreview();

      // If surfaceCreated already ran, its saved holder is attached now; otherwise surfaceCreated
      // attaches the surface itself later.
      if (mHolder != null) {
        try {
          mCamera.setPreviewDisplay(mHolder);
        }
        catch (IOException e) {
          // ignored
        }
      }
    }
    catch (NullPointerException e) {
      throw new FeatureNotAvailableException("Device has no camera!", e);
    }
  }

  private void initializationLocationUser() throws SecurityException {
    // Takes the newer of the GPS and network last known fixes; with neither, a non-cancelable
    // progress dialog waits until onLocationChanged dismisses it.
    mLocUser = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    /*
     * if no GPS location is known, fall back to the last known location of the network provider
     */
    if (mLocUser == null) {
      mLocUser = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (mLocUser == null) {
        pdialog = new ProgressDialog(AugmentedRealityActivity.this);
        pdialog.setCancelable(false);
        // Back is the only way out of the waiting dialog.
        pdialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.generic_confirmation_back),
                          new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              onBackPressed();
                            }
                          });
        pdialog.setMessage(getString(R.string.ar_geolocalization_in_progress));
        pdialog.show();
      }
    }
    else {
      Location l = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (l != null) {
        // Location.getTime is the fix time in milliseconds, so the more recent of the two wins.
        if (mLocUser.getTime() < l.getTime()) {
          mLocUser = l;
        }
      }
    }

    // Builds the cards and starts the timer only once a location exists, since the timer calls
    // bearingTo on mLocUser.
    if (mLocUser != null) {
      changeDistancePOI(mLocUser);
      changeDisplayPOI();
    }
  }

  private void initializationSurface() {
    mCamera.stopPreview();
    int previewWidth = mPreviewSize.width, previewHeight = mPreviewSize.height;
    if (mScreenWidth * previewHeight > mScreenHeight * previewWidth) {
      final int scaledChildWidth = previewWidth * mScreenHeight / previewHeight;
      mSurfaceView.layout((mScreenWidth - scaledChildWidth) / 2, 0, (mScreenWidth + scaledChildWidth) / 2, mScreenHeight);
    }
    else {
      final int scaledChildHeight = previewHeight * mScreenWidth / previewWidth;
      mSurfaceView.layout(0, (mScreenHeight - scaledChildHeight) / 2, mScreenWidth, (mScreenHeight + scaledChildHeight) / 2);
    }
    mCamera.startPreview();
  }

  /**
   * Offers the location settings screen or leaving; setCancelable(false) leaves no other way to
   * close it.
   */
  private void buildAlertMessageNoGps() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.ar_error_gps_not_activated)).setCancelable(false)
           .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(final DialogInterface dialog, final int id) {
               final Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
               startActivity(callGPSSettingIntent);
             }
           }).setNegativeButton(getString(R.string.generic_confirmation_back), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int id) {
        onBackPressed();
      }
    });
    final AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  /**
   * Selects the size whose height is closest to h among those within 0.1 of the w/h ratio, falling
   * back to all sizes when none qualify; for a 1920x1080 screen (ratio 1.78) with sizes 1280x720
   * and 640x480, 640x480 (1.33) is skipped and 1280x720 is returned. A null list gives null.
   */
  private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
    final double ASPECT_TOLERANCE = 0.1;
    double targetRatio = (double) w / h;
    if (sizes == null) {
      return null;
    }

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    int targetHeight = h;

    // Try to find an size match aspect ratio and size
    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
        continue;
      }
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimalSize;
  }

  /**
   * Replaces any running timer with one that, every 500 ms starting at once, shows or hides the
   * rotation warning and slides each card to the horizontal position matching its bearing; view
   * changes are posted to the UI thread because the timer runs on its own thread.
   */
  private void changeDisplayPOI() {

    if (mTimer != null) {
      mTimer.cancel();
    }
    mTimer = new Timer(false);

    mTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        float x;
        float y;
        int az;

        synchronized (mutexSensor) {
          x = mAcceleromterVector[0];
          y = mAcceleromterVector[1];
          // The azimuth from getOrientation lies within -180..180 degrees; adding 90 and 360
          // before the modulo keeps the result in 0..359, so -120 degrees becomes 330.
          az = (int) ((Math.toDegrees(mValuesOrientation[0]) + 90 + 360) % 360);
        }

        // Shows the warning when x is negative or y falls outside -5..5, and hides it when y is
        // strictly inside and x positive; boundary values such as y = 5 with x positive, or x = 0,
        // match neither branch and leave the state as it is.
        if (x < 0 || y < -5 || y > 5) {
          if (!isAlertOn) {
            isAlertOn = true;

            synchronized (this) {
              runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  alertRotated.setVisibility(View.VISIBLE);
                }
              });
            }
          }
        }
        else if (y > -5 && y < 5 && x > 0) {
          if (isAlertOn) {
            isAlertOn = false;

            synchronized (this) {
              runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  alertRotated.setVisibility(View.GONE);
                }
              });
            }
          }
        }

        synchronized (mutexDistance) {
          for (final PoiItem poi : mListPois) {
            // bearingTo gives degrees east of true north in -180..180; adding 360 and taking the
            // modulo maps it to 0..359.
            float bearing = mLocUser.bearingTo(poi.getLocation());
            float di = (bearing + 360) % 360;

            // Wrapped into -180..179, so a bearing of 355 seen from an azimuth of 5 gives -10.
            final int dif = ((int) di - az + 540) % 360 - 180;

            // The 60 degrees from -30 to +29 are spread over the screen width: for dif -10 on a
            // 1080 px screen, (20 % 60) * 1080 / 60 = 360, and the card's x becomes 360 - 75 =
            // 285.
            int i = (((dif + 30) % 60)) * mScreenWidth / 60;
            final int length = i - 75;

            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                View poiView = mPoisLayout.get(poi.getId());
                if (poiView != null) {
                  // Cards outside ±30 degrees are hidden rather than moved.
                  if (dif < 30 && dif > -30) {
                    ObjectAnimator.ofFloat(poiView, "x", length).setDuration(100).start();
                    poiView.setVisibility(View.VISIBLE);
                  }
                  else {
                    poiView.setVisibility(View.GONE);
                  }

                  // The radar point's view is rotated by the same angle difference.
                  if (isRadar) {
                    PoiPointOnRadar poiPointRadar = mPoisPointRadar.get(poi.getId());
                    poiPointRadar.setRotation(dif);
                  }
                }
              }
            });
          }
        }
      }
    }, 0, 500);
  }

  /**
   * Rebuilds the set of up to MAX_POIS_NEAR closest cards for loc, unless loc is under 30 m from
   * the location of the previous rebuild.
   */
  private void changeDistancePOI(Location loc) {
    if (mLastLocation != null) {
      if (loc.distanceTo(mLastLocation) < 30) {
        return;
      }
    }

    mLastLocation = loc;

    synchronized (mutexDistance) {
      /*
       * collection of points of interest close to user's location
       */
      Set<PoiItem> closePois = new TreeSet<>(PoiItemComparators.closeness(loc));
      /*
       * populates closePois
       */
      closePois.addAll(mAllPois);
      /*
       * collection of points of interest close to user's location but with a maximum number of positions
       */
      Set<PoiItem> returnClosePois = new TreeSet<>(PoiItemComparators.closeness(loc));
      /*
       * used for loop exit control
       */
      int counter = 1;

      for (final PoiItem item : closePois) {
        returnClosePois.add(item);
        // The counter starts at 1 and is tested before its increment, so the loop breaks right
        // after the fifth item is added.
        if (counter++ >= MAX_POIS_NEAR) {
          break;
        }
      }

      /*
       * keeps in mListPois only the items that are no longer among the closest ones,
       * so that their views can be removed
       */
      mListPois.removeAll(returnClosePois);

      // Each dropped item loses its card and radar point from both the layouts and the id maps, so
      // a later rebuild inflates fresh ones if it comes back.
      for (PoiItem poi : mListPois) {
        View poiView = mPoisLayout.get(poi.getId());
        poiView.setVisibility(View.GONE);
        layoutAr.removeView(poiView);
        View poiPointRadar = mPoisPointRadar.get(poi.getId());
        poiPointRadar.setVisibility(View.GONE);
        layoutRadar.removeView(poiPointRadar);
        mPoisLayout.remove(poi.getId());
        mPoisPointRadar.remove(poi.getId());
      }

      // mListPois now follows the closeness order of returnClosePois.
      mListPois.clear();
      mListPois.addAll(returnClosePois);

      /*
       * Distance from the radar circle to its center and increment in pixels
       */
      int radius = getPx(70), increment = getPx(3);
      // The last item in that order sets the radar scale; it is 0 when no items are known.
      float maxDistance = mListPois.isEmpty() ? 0 : mListPois.get(mListPois.size() - 1).distanceTo(loc);
      // Example at density 2 on a 1920 px tall screen: 80 dp is 160 px, under 1920 / 4 = 480, and
      // marginY starts at 160 * 4 / 2 = 320.
      int HeightPOIToScreen = Math.min(getPx(HEIGHT_POIVIEW_IN_DP), mScreenHeight / 4);
      int marginY = HeightPOIToScreen * (MAX_POIS_NEAR - 1) / 2;

      for (PoiItem poi : mListPois) {
        PoiPointOnRadar poiRadar = mPoisPointRadar.get(poi.getId());
        View poiView = mPoisLayout.get(poi.getId());
        boolean add = false;
        // Only items without a card get a new card and radar point; existing ones keep the radar
        // offset computed when they were created.
        if (poiView == null) {
          add = true;

          // Closer items get a larger value: distance 0 gives radius + increment and the last item
          // gives increment; at density 2 (radius 140 px, increment 6 px) an item at half the
          // maximum distance gets 140 - 70 + 6 = 76.
          float distanceFromCenter = radius - poi.distanceTo(loc) * radius / maxDistance + increment;

          // The radius and this value become the point the radar view draws at.
          poiRadar = new PoiPointOnRadar(this, radius, distanceFromCenter);
          poiView = getLayoutInflater().inflate(R.layout.poi_layout, layoutAr, false);

          mPoisLayout.put(poi.getId(), poiView);
          mPoisPointRadar.put(poi.getId(), poiRadar);
        }

        // Cards start hidden; the timer shows them when their bearing is within ±30 degrees.
        poiView.setVisibility(View.GONE);
        poiView.setTag(poi);
        poiView.setOnClickListener(mClickListener);
        ImageView image = (ImageView) poiView.findViewById(R.id.image_poiar);
        // The cover image is loaded asynchronously into the card on every rebuild.
        new BitmapDownloader(
        		new BitmapDownloader.Params( poi.getCover(), image, BitmapDownloader.SIZE.SIZE_480))
        		.execute();

        TextView txtName = (TextView) poiView.findViewById(R.id.name_poiar);
        txtName.setText(poi.getTitle(AugmentedRealityActivity.this));
        TextView txtDist = (TextView) poiView.findViewById(R.id.dist_poiar);
        txtDist.setText(Helpers.distanceFormatter(poi.distanceTo(loc)));
        // With the example numbers the five cards go to y = 1240, 1080, 920, 760 and 600, so the
        // first item in order sits lowest.
        poiView.setY(mScreenHeight / 2 - 40 + marginY);
        marginY -= HeightPOIToScreen;

        if (add) {
          if (isRadar) {
            layoutRadar.addView(poiRadar);
          }
          layoutAr.addView(poiView);
        }
      }

      // Keeps the rotation warning above newly added cards.
      alertRotated.bringToFront();
    }
  }

  /**
   * Helper method to convert dps to pixels.
   */
  public int getPx(int dp) {
    float density = getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 80 dp at density 1.5 gives (int) 120.5 = 120.
    return (int) (dp * density + 0.5f);
  }

  // ===================================================
  // inherited methods
  // ===================================================

  @Override
  public void onSensorChanged(SensorEvent event) {
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        // Accelerometer readings are smoothed, while magnetic readings are taken raw.
        mAcceleromterVector = lowPass(event.values, mAcceleromterVector).clone();
        break;

      case Sensor.TYPE_MAGNETIC_FIELD:
        mMagneticVector = event.values.clone();
        break;

      default:
        break;
    }

    // getRotationMatrix returns false when it cannot compute a matrix, such as in free fall, and
    // the previous orientation is then kept.
    boolean success = SensorManager.getRotationMatrix(mResultMatrix, null, mAcceleromterVector, mMagneticVector);

    if (success) {
      synchronized (mutexSensor) {
        // Writes azimuth, pitch and roll in radians; the timer reads only the azimuth.
        SensorManager.getOrientation(mResultMatrix, mValuesOrientation);
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Do Nothing!
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Whichever of the surface and the camera comes second links them: here if the camera is
    // already open, otherwise in initializationCamera through mHolder.
    try {
      if (mCamera != null) {
        mCamera.setPreviewDisplay(holder);
        mHolder = null;
      }
      else {
        mHolder = holder;
      }
    }
    catch (IOException e) {
      MyCityLog.e(TAG + "#surfaceCreated", e, "IOException caused by setPreviewDisplay()");
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Do Nothing!
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Only the preview stops here; the camera itself is released in onPause.
    if (mCamera != null) {
      mCamera.stopPreview();
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // Every fix replaces the location the timer measures bearings from, even one that the 30 m
    // check in changeDistancePOI skips.
    this.mLocUser = location;

    changeDistancePOI(mLocUser);

    // A waiting dialog means no timer runs yet, so the first fix also starts it.
    if (pdialog != null) {
      pdialog.dismiss();
      pdialog = null;

      changeDisplayPOI();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    // The provider name is not checked, so a change to the network provider sets this flag too.
    isActivateGPS = false;
  }

  @Override
  public void onProviderEnabled(String provider) {
    isActivateGPS = true;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  	
    if (status == LocationProvider.OUT_OF_SERVICE) {
      MyCityLog.e(TAG + "#onStatusChanged", "OUT_OF_SERVICE");
    }
    else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
      MyCityLog.e(TAG + "#onStatusChanged", "TEMPORARILY_UNAVAILABLE");
    }
    else if (status == LocationProvider.AVAILABLE) {
      Log.i("GPS", "AVAILABLE");
    }
  }

  @Override
  public void changeIsHorizontal(boolean horizontal, double angle) {
    // Quits only when the caller asked for it with EXTRA_QUIT_AUTO.
    if (getIntent().getBooleanExtra(EXTRA_QUIT_AUTO, false) && !horizontal) {
      finish();
    }
  }

  // ===================================================
  // auxiliary methods
  // ===================================================

  /**
  * low pass filter <br>
  * */
  protected float[] lowPass(float[] input, float[] output) {
    if (output == null) {
      return input;
    }
    // Moves each output value a fraction ALPHA toward the input, in place: from 0 toward a steady
    // 10 it gives 2, then 3.6; a null output returns the input unchanged.
    for (int i = 0; i < input.length; i++) {
      output[i] = output[i] + ALPHA * (input[i] - output[i]);
    }
    return output;
  }

  /**
   * Thrown by initializationCamera when the camera cannot be opened; onResume logs it, and the
   * permission callback finishes the activity.
   */
  private class FeatureNotAvailableException extends Exception {
    public FeatureNotAvailableException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }
  }

}
