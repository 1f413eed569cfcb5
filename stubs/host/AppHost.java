package com.taldenor.mycity.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taldenor.mycity.core.network.MyCityApi;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The device's part for the app on the JVM, with Robolectric as the host: it starts the stand-in
 * API server and points the app at it, starts the launcher activity from the manifest, runs the
 * main looper and the background work until the screen settles, starts the activities that the
 * app starts, hands results back, and plays user steps (see {@link #play(String)}).
 */
public final class AppHost {

    private static ApiServer sServer;

    /** An activity on the host's back stack, with the one that started it for a result, if any. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity resultTo;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Activity resultTo, Intent intent) {
            this.controller = controller;
            this.resultTo = resultTo;
            this.intent = intent;
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    /** Intents that no activity of the app answers (camera, browser, dialler…), the newest last. */
    private final List<Intent> mOutside = new ArrayList<>();
    private final List<Activity> mOutsideFrom = new ArrayList<>();
    private Activity mPermissionFrom;
    /** True once the sensors have reported: the app then reads them once a second. */
    private boolean mSensed;

    /** The stand-in API server of this process, started once on a free loopback port. */
    public static synchronized ApiServer server() {
        if (sServer == null) {
            try {
                sServer = ApiServer.start(0, Path.of("stubs/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mycity.api.url", sServer.baseUrl());
        }
        return sServer;
    }

    /**
     * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, pointed at the
     * stand-in server unless the API address is already set.
     */
    public static AppHost launch() {
        if (System.getProperty("mycity.api.url") == null) {
            server();
        }
        Application app = RuntimeEnvironment.getApplication();
        // The phone's sensors: an accelerometer and a magnetometer (see the heading and aim steps).
        SensorManager sensors = (SensorManager) app.getSystemService(Activity.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost host = new AppHost();
        host.start(launch, null);
        host.settle();
        return host;
    }

    /** The activity on top of the back stack, or null once every activity has finished. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** The intents handed on to activities outside the app, oldest first. */
    public List<Intent> outside() {
        return mOutside;
    }

    /**
     * Plays one step as a user or the device would: tap=ID, tap-text=TEXT, tap-item=N, type=ID:TEXT
     * (in a drop-down list: picks that item), rotate, back, allow, deny, location=LAT,LNG, gps=on|off,
     * heading=DEGREES, aim=DEGREES, marker=TITLE, slide=TEXT:VALUE, result=ok|cancel,
     * wait=SECONDS, alarm. Then lets the app settle.
     *
     * @return what the device did not do of the step (a tap on a list item that is not enabled), or null
     */
    public String play(String step) {
        String note = null;
        int eq = step.indexOf('=');
        String verb = eq < 0 ? step : step.substring(0, eq);
        String arg = eq < 0 ? "" : step.substring(eq + 1);
        switch (verb) {
            case "tap":
                click(findById(arg));
                break;
            case "tap-text":
                note = tapText(arg);
                break;
            case "tap-item":
                note = tapItem(Integer.parseInt(arg));
                break;
            case "type":
                int colon = arg.indexOf(':');
                View field = findById(arg.substring(0, colon));
                if (field instanceof Spinner) {
                    choose((Spinner) field, arg.substring(colon + 1));
                } else {
                    ((EditText) field).setText(arg.substring(colon + 1));
                }
                break;
            case "rotate":
                // The phone turned: the top activity is destroyed and made again from its saved state.
                controllerOf(top()).recreate();
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "allow":
            case "deny":
                answerPermission(verb.equals("allow"));
                break;
            case "location":
                String[] latLng = arg.split(",");
                fix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                waitForSensorTick();
                break;
            case "gps":
                // The device's location setting, switched by the user.
                LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
                shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, arg.equals("on"));
                break;
            case "heading":
            case "aim":
                hold(Double.parseDouble(arg), verb.equals("aim"));
                waitForSensorTick();
                break;
            case "marker":
                GoogleMap map = map();
                Marker marker = map.findMarker(arg);
                if (marker == null) {
                    throw new IllegalStateException("no marker titled " + arg);
                }
                map.clickMarker(marker);
                break;
            case "slide":
                int at = arg.lastIndexOf(':');
                slide(arg.substring(0, at), Integer.parseInt(arg.substring(at + 1)));
                break;
            case "result":
                answerOutside(arg.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                break;
            case "wait":
                long millis = (long) (Double.parseDouble(arg) * 1000);
                // The app's own clock (joda-time reads the wall clock) moves on with the device's.
                DateTimeUtils.setCurrentMillisOffset(DateTimeUtils.currentTimeMillis() + millis - System.currentTimeMillis());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            case "alarm":
                fireAlarm();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
        return note;
    }

    /** A GPS fix of 5 m accuracy, as the device's location service reports it. */
    public void fix(double lat, double lng) {
        fix(lat, lng, 5);
    }

    /** A GPS fix of the given accuracy in metres. */
    public void fix(double lat, double lng, float accuracy) {
        // The app asks for one fix every few seconds (two minutes in the background): let that pass.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** The next scheduled alarm goes off: the device starts the service its intent names (it stays scheduled). */
    private void fireAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ALARM_SERVICE);
        Intent intent = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        try {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone held still, as its accelerometer and magnetometer report it (a field of 22 µT
     * north and 42 µT down): lying flat with its top toward the compass heading in degrees, or,
     * when upright, held up in landscape (left edge down) with its back camera toward that heading.
     */
    public void hold(double degrees, boolean upright) {
        double h = Math.toRadians(degrees);
        // The device's axes in east, north, up coordinates.
        double[][] axes = upright
                ? new double[][]{{0, 0, 1}, {-Math.cos(h), Math.sin(h), 0}, {-Math.sin(h), -Math.cos(h), 0}}
                : new double[][]{{Math.cos(h), -Math.sin(h), 0}, {Math.sin(h), Math.cos(h), 0}, {0, 0, 1}};
        float[] gravity = new float[3];
        float[] field = new float[3];
        for (int i = 0; i < 3; i++) {
            gravity[i] = (float) (SensorManager.GRAVITY_EARTH * axes[i][2]);
            field[i] = (float) (22 * axes[i][1] - 42 * axes[i][2]);
        }
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A sensor reports many times a second: enough readings for the app's smoothing to settle.
        for (int i = 0; i < 30; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity.clone()).build(), accelerometer);
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field.clone()).build(), magnetometer);
        }
        mSensed = true;
    }

    /** Once the sensors report, the app pairs them with the last fix on a one-second timer: let one tick pass. */
    private void waitForSensorTick() {
        if (mSensed) {
            settle();
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper as time passes and waits for the app's background work (threads,
     * requests, async tasks) until nothing has happened for half a second (then once more after
     * the main looper's tasks due within the next second), starting the
     * activities the app starts and closing the ones that finish.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        boolean lookedAhead = false;
        while (quiet < 10 && System.currentTimeMillis() < deadline) {
            // The device's clock runs as the host waits: delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = startStarted() | closeFinished();
            boolean busy = busy(MyCityApi.executor) || busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) || working();
            quiet = changed || busy ? 0 : quiet + 1;
            if (quiet == 10 && !lookedAhead) {
                // Once quiet, what the screen has posted for the coming second (a map centres
                // itself as it opens) comes due, as while the user looks at it.
                lookedAhead = true;
                ShadowLooper main = shadowOf(Looper.getMainLooper());
                long until = SystemClock.uptimeMillis() + 1000;
                long next;
                while ((next = main.getNextScheduledTaskTime().toMillis()) > 0 && next <= until) {
                    main.runToNextTask();
                    quiet = 0;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** True while a thread of the app runs (the app's own threads, requests under way). */
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread != Thread.currentThread() && !thread.isDaemon() && !thread.getName().equals("HTTP-Dispatcher")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    private static boolean busy(ThreadPoolExecutor executor) {
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    private void start(Intent intent, Activity resultTo) {
        Activity previous = top();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        mStack.add(new Entry(controller, resultTo, intent));
        controller.setup();
        if (previous != null && !previous.isFinishing()) {
            controllerOf(previous).pause().stop();
        }
    }

    /**
     * Starts what the activities started: the app's own activities, or records an outside one.
     * The activity on top when they were started is taken as their starter.
     */
    private boolean startStarted() {
        boolean changed = false;
        Activity starter = top();
        if (starter == null) {
            return false;
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(starter).getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started for a result only when a request code was given (>= 0).
            handOn(started.intent, started.requestCode >= 0 ? starter : null, starter);
            changed = true;
            // What a newly started activity starts as it opens (e.g. a permission request) is its own.
            starter = top();
        }
        return changed;
    }

    private void handOn(Intent intent, Activity resultTo, Activity from) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            mPermissionFrom = from; // the system's permission dialog: answered by the allow and deny steps
            return;
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        if (intent.getComponent() == null && intent.resolveActivity(pm) != null) {
            intent = new Intent(intent).setComponent(intent.resolveActivity(pm));
        }
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            start(intent, resultTo);
        } else {
            mOutside.add(intent);
            mOutsideFrom.add(from);
        }
    }

    /** Destroys the activities that finished, handing a result to the activity that asked for it. */
    private boolean closeFinished() {
        boolean changed = false;
        for (Entry entry : new ArrayList<>(mStack)) {
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = activity == top();
            mStack.remove(entry);
            entry.controller.pause().stop().destroy();
            if (entry.resultTo != null) {
                ShadowActivity child = shadowOf(activity);
                shadowOf(entry.resultTo).receiveResult(entry.intent, child.getResultCode(), child.getResultIntent());
            }
            if (wasTop && top() != null) {
                controllerOf(top()).restart().resume();
            }
            changed = true;
        }
        return changed;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (Entry entry : mStack) {
            if (entry.controller.get() == activity) {
                return entry.controller;
            }
        }
        throw new IllegalStateException(activity + " is not on the back stack");
    }

    /** Answers the outside activity started last (e.g. the camera) with resultCode. */
    private void answerOutside(int resultCode) {
        int last = mOutside.size() - 1;
        Intent request = mOutside.remove(last);
        Activity from = mOutsideFrom.remove(last);
        Intent data = null;
        if (resultCode == Activity.RESULT_OK && "android.media.action.IMAGE_CAPTURE".equals(request.getAction())) {
            // The camera hands back a small picture in "data".
            data = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        shadowOf(from).receiveResult(request, resultCode, data);
    }

    /**
     * Answers the pending permission request as the user does in the system's dialog. An
     * activity that finished meanwhile gets no answer, as on a device.
     */
    private void answerPermission(boolean granted) {
        Activity activity = mPermissionFrom;
        if (activity == null) {
            throw new IllegalStateException("no permission request pending on " + describe());
        }
        mPermissionFrom = null;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            if (List.of(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Activity.LOCATION_SERVICE);
                shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            }
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Through the activity's own dispatch, as the system answers: it also ends the request
            // in flight, so the app may ask again.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                    ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        }
    }

    // -------------------------------------------------------------------------------------------
    // The screen

    /** The dialog shown over the top activity, if any. */
    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != top()) {
                continue;
            }
            if (dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The views the user sees: the dialog shown, if any, else the top activity's window. */
    private View screen() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    public View findById(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(name, "id", "android");
        }
        View view = id == 0 ? null : screen().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("no view " + name + " on " + describe());
        }
        return view;
    }

    /** Taps the view showing text: a list row through its list, else the view or its clickable parent. */
    private String tapText(String text) {
        View view = findText(screen(), text);
        if (view == null) {
            throw new IllegalStateException("no text '" + text + "' on " + describe());
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            ViewParent parent = child.getParent();
            if (child.hasOnClickListeners()) {
                break; // a row (or a view in it) with its own listener takes the tap, as on a device
            }
            if (parent instanceof AdapterView) {
                return itemClick((AdapterView<?>) parent, ((AdapterView<?>) parent).getPositionForView(child));
            }
        }
        click(view);
        return null;
    }

    /** Picks the item showing text in a drop-down list, as the user does in its pop-up. */
    private void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.contentEquals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new IllegalStateException("no item '" + text + "' in the list on " + describe());
    }

    /** Taps the item at position n (from 0) of the list or grid shown, e.g. a cell without text. */
    private String tapItem(int n) {
        AdapterView<?> list = findList(screen());
        if (list == null || n >= list.getCount()) {
            throw new IllegalStateException("no item " + n + " on " + describe());
        }
        return itemClick(list, n);
    }

    /** A list clicks an item only when its adapter says the item is enabled (a section header is not). */
    private static String itemClick(AdapterView<?> list, int n) {
        if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(n)) {
            return "item " + n + " is not enabled: no click";
        }
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        return null;
    }

    private static AdapterView<?> findList(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves the slider next to the text to value, step by step as the user's key presses do. */
    private void slide(String text, int value) {
        View view = findText(screen(), text);
        SeekBar bar = null;
        for (View v = view; bar == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            bar = findSeekBar(v);
        }
        if (bar == null) {
            throw new IllegalStateException("no slider by '" + text + "' on " + describe());
        }
        while (bar.getProgress() != value) {
            int key = bar.getProgress() < value ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
            if (!bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key))) {
                throw new IllegalStateException("the slider by '" + text + "' stops at " + bar.getProgress());
            }
        }
    }

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // A view that holds what the finger lands on (a pager's current page): a touch at its centre.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        if (!view.dispatchTouchEvent(down) || !view.dispatchTouchEvent(up)) {
            throw new IllegalStateException("nothing clickable at " + view);
        }
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows, in the order of its views. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = topDialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public String describe() {
        return top() == null ? "(no activity)" : top().getClass().getSimpleName() + " " + texts();
    }

    /** The map of the top activity's map fragment, once it is ready. */
    public GoogleMap map() {
        SupportMapFragment fragment = findMap(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
        if (fragment == null) {
            throw new IllegalStateException("no map on " + describe());
        }
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static SupportMapFragment findMap(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportMapFragment) {
                return (SupportMapFragment) fragment;
            }
            SupportMapFragment found = fragment.isAdded() ? findMap(fragment.getChildFragmentManager().getFragments()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes the top activity's window, with the dialog shown over it, to a PNG file. */
    public void screenshot(File file) throws IOException {
        View window = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View view = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - view.getWidth()) / 2f, (window.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
