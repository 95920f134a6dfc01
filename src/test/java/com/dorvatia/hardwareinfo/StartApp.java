/*
 * Puts a fixed device state into Robolectric's shadows of system services and drives the app
 * through it, both in its own start test and through helpers other tests call. The give helpers
 * write battery, memory, storage, camera, sensor and GL data where the app's pages read it, so
 * they must run before the activity is built; giveDevice applies all of them. runTestGL, page,
 * waitFor and the sensor waits let a test reach into DroidInfo's pager and the threads its pages
 * start. Several constants are also read by other tests as inputs or expected values.
 */
package com.dorvatia.hardwareinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: gives Robolectric's stand-in device the state below, runs the app's launcher
 * activity as Android would, runs TestGL when SystemInfo asks for it, shows each of the six pages
 * through the navigation list, prints each page's texts and saves a PNG of each page under
 * target/. Run by the README's start command, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // The stand-in device.
    static final int BATTERY_LEVEL = 80, BATTERY_SCALE = 100, BATTERY_TENTHS_CELSIUS = 312, BATTERY_MILLIVOLTS = 4100;
    /**
     * These are BatteryManager constants, which the battery page turns into "Good", "USB port" and
     * "Charging".
     */
    static final int BATTERY_HEALTH = BatteryManager.BATTERY_HEALTH_GOOD, BATTERY_PLUGGED = BatteryManager.BATTERY_PLUGGED_USB;
    static final int BATTERY_STATUS = BatteryManager.BATTERY_STATUS_CHARGING;
    static final String BATTERY_TECHNOLOGY = "Li-ion";
    /**
     * Shifting left by 20 multiplies by 1,048,576, so these are 4096 MB and 1536 MB in bytes.
     */
    static final long TOTAL_RAM = 4096L << 20, AVAILABLE_RAM = 1536L << 20;
    // StatFs blocks of ShadowStatFs.BLOCK_SIZE (4096) bytes: 32 GB with 8 GB free, 16 GB with 4 GB free.
    static final int INTERNAL_BLOCKS = 8 << 20, INTERNAL_FREE_BLOCKS = 2 << 20;
    static final int EXTERNAL_BLOCKS = 4 << 20, EXTERNAL_FREE_BLOCKS = 1 << 20;
    /**
     * These are comma-separated, as Camera.Parameters stores list values, and the cameras page
     * shows them one per line in this order.
     */
    static final String PICTURE_SIZES = "1920x1080,4032x3024,1280x720", VIDEO_SIZES = "1920x1080,1280x720";
    static final String FOCUS_MODES = "auto,continuous-picture", ANTIBANDING = "off,50hz,60hz", FLASH_MODE = "auto";
    static final int JPEG_QUALITY = 95, THUMBNAIL_QUALITY = 90, THUMBNAIL_WIDTH = 320, THUMBNAIL_HEIGHT = 240;
    static final String FOCAL_LENGTH = "4.38";
    /**
     * x, y and z in m/s², which the sensors page shows to two decimals.
     */
    static final float[] ACCELERATION = {0.1f, 9.81f, -0.25f};
    /**
     * PROXIMITY_RANGE is also set as the proximity sensor's maximum range. The distance and lux
     * values are sent only by start.
     */
    static final float PROXIMITY_RANGE = 5f, PROXIMITY_DISTANCE = 0f, LIGHT_LUX = 120f;
    static final String GL_VENDOR = "Stand-in GPU vendor", GL_RENDERER = "Stand-in GPU renderer";
    static final int GL_ES_VERSION = 0x00030002;

    static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A sticky broadcast stays with the system, so a receiver registered after this call still
     * gets it at once. Sending it again replaces it and reaches receivers already registered. The
     * temperature is in tenths of a degree Celsius, so 312 means 31.2.
     */
    static void giveBatteryState() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", BATTERY_LEVEL).putExtra("scale", BATTERY_SCALE)
                .putExtra("temperature", BATTERY_TENTHS_CELSIUS).putExtra("voltage", BATTERY_MILLIVOLTS)
                .putExtra("health", BATTERY_HEALTH).putExtra("plugged", BATTERY_PLUGGED)
                .putExtra("status", BATTERY_STATUS).putExtra("technology", BATTERY_TECHNOLOGY);
        application().sendStickyBroadcast(battery);
    }

    static void giveMemory(boolean removableStorage) {
        ActivityManager activityManager = (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = TOTAL_RAM;
        memory.availMem = AVAILABLE_RAM;
        shadowOf(activityManager).setMemoryInfo(memory);
        // The free block count is passed as both the free and the available count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), INTERNAL_BLOCKS, INTERNAL_FREE_BLOCKS, INTERNAL_FREE_BLOCKS);
        // External storage counts as present only when it is mounted, removable and has its own
        // stats.
        if (removableStorage) {
            File external = Environment.getExternalStorageDirectory();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageRemovable(external, true);
            ShadowStatFs.registerStats(external, EXTERNAL_BLOCKS, EXTERNAL_FREE_BLOCKS, EXTERNAL_FREE_BLOCKS);
        }
    }

    /** A back camera, the only one; flashMode null leaves it without flash. */
    static void giveBackCamera(String flashMode) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 must be added before open, because DeviceCameraShadow refuses any id not below the
        // camera count.
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", PICTURE_SIZES);
        parameters.set("video-size-values", VIDEO_SIZES);
        parameters.set("focus-mode-values", FOCUS_MODES);
        parameters.set("antibanding-values", ANTIBANDING);
        parameters.set("focal-length", FOCAL_LENGTH);
        parameters.setJpegQuality(JPEG_QUALITY);
        parameters.setJpegThumbnailQuality(THUMBNAIL_QUALITY);
        parameters.setJpegThumbnailSize(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        // Removing flash-mode first means a null flashMode leaves no flash key at all, which the
        // page reports as "No".
        parameters.remove("flash-mode");
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        // The parameters are set before release, so the page's own open finds them, as the Cameras
        // tests expect.
        camera.setParameters(parameters);
        camera.release();
    }

    static SensorManager sensorManager() {
        return (SensorManager) application().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each call adds another sensor, so repeated calls with one type give the device several
     * sensors of that type. The sensor is returned so the caller can shadow it further.
     */
    static Sensor giveSensor(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static void giveSensors() {
        giveSensor(Sensor.TYPE_ACCELEROMETER, "Stand-in accelerometer");
        // The proximity row quotes this range as "Range: 5.0 cm".
        shadowOf(giveSensor(Sensor.TYPE_PROXIMITY, "Stand-in proximity sensor")).setMaximumRange(PROXIMITY_RANGE);
        giveSensor(Sensor.TYPE_LIGHT, "Stand-in light sensor");
    }

    static void sendReading(int type, float... values) {
        // The event carries the type's default sensor and goes to every registered listener.
        Sensor sensor = sensorManager().getDefaultSensor(type);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    static void giveDevice() {
        giveBatteryState();
        giveMemory(true);
        giveBackCamera(FLASH_MODE);
        giveSensors();
        giveGlEsVersion();
    }

    static void giveGlEsVersion() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = GL_ES_VERSION;
        shadowOf((ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** Runs the TestGL that SystemInfo asked for, on a GL that answers the stand-in's strings. */
    static void runTestGL(DroidInfo app) {
        // Takes the TestGL start that SystemInfo recorded on the activity, so the system page must
        // already exist; otherwise request is null.
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        TestGL testGL = Robolectric.buildActivity(TestGL.class, request.intent).setup().get();
        // Answers glGetString for vendor, renderer and version, and gives an empty string for any
        // other name. Every other GL call returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> !method.getName().equals("glGetString") ? null
                        : (Integer) args[0] == GL10.GL_VENDOR ? GL_VENDOR
                        : (Integer) args[0] == GL10.GL_RENDERER ? GL_RENDERER
                        : (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 3.2" : "");
        // The renderer is driven directly with the proxy, and the looper is idled so TestGL's
        // posted work runs. Only then are TestGL's result code and intent handed back as the
        // answer to the app's request.
        testGL.renderer.onSurfaceCreated(gl, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).receiveResult(request.intent, shadowOf(testGL).getResultCode(), shadowOf(testGL).getResultIntent());
    }

    static android.support.v4.app.Fragment page(DroidInfo app, int page) {
        // This is the tag FragmentPagerAdapter gives each page: the pager's id and the position.
        // The result is null if the pager has not created that page.
        return app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    /** Waits until the Sensors page listens to every sensor the device has. */
    static void waitForSensorListeners(DroidInfo app) throws InterruptedException {
        Sensors sensors = (Sensors) page(app, 5);
        // Done only when every sensor in the manager's list has this page as a listener.
        waitFor(() -> sensorManager().getSensorList(Sensor.TYPE_ALL).stream()
                .allMatch(sensor -> shadowOf(sensorManager()).hasListener(sensors, sensor)));
    }

    /**
     * Waits for the Sensors page's list worker, so that none outlives its test: Robolectric keeps
     * sensors and listeners in statics, and a late worker would list and listen in the next test.
     */
    static void waitForSensorsWorker(DroidInfo app) throws InterruptedException {
        // Each step allows null: no activity, no Sensors page yet, or a worker that never started.
        // In every such case there is nothing to join.
        android.support.v4.app.Fragment sensors = app == null ? null : page(app, 5);
        Thread worker = sensors == null ? null : ReflectionHelpers.getField(sensors, "sensorsThread");
        if (worker != null) {
            worker.join();
        }
    }

    /** Draws the activity's window as Android's next frame would, and returns the picture. */
    static Bitmap drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view as laid out. createBitmap throws on a zero width
        // or height, so the window must have had a layout pass.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Idles the main looper until the page's own threads have left it at least this state. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. On timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        giveDevice();
        // The launcher activity is taken from the manifest, as the home screen would take it. The
        // cast to DroidInfo holds only while DroidInfo is that activity.
        Intent launch = application().getPackageManager().getLaunchIntentForPackage(application().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        DroidInfo app = (DroidInfo) Robolectric.buildActivity(launcher, launch).setup().get();
        // By now the activity has requested TestGL, so its result is given before any page is
        // shown.
        runTestGL(app);
        ListView navigation = (ListView) app.findViewById(R.id.fragment_list);

        for (int page = 0; page < 6; page++) {
            navigation.performItemClick(null, page, page);
            // Advances the main looper's clock two seconds, so the page change and anything the
            // page posted with a delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View pageView = page(app, page).getView();
            // The cameras page reads on a worker thread and the sensors page registers its
            // listeners from one, so only these two are waited for. The sensors then get one
            // reading each.
            if (page == 3) {
                waitFor(() -> app.findViewById(R.id.progressCamera).getVisibility() == View.GONE);
            } else if (page == 5) {
                waitForSensorListeners(app);
                sendReading(Sensor.TYPE_ACCELEROMETER, ACCELERATION);
                sendReading(Sensor.TYPE_PROXIMITY, PROXIMITY_DISTANCE);
                sendReading(Sensor.TYPE_LIGHT, LIGHT_LUX);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame(app);
            Bitmap bitmap = drawFrame(app);

            System.out.println("=== Page " + (page + 1) + ": " + DroidInfo.TAB_TITLES[page]);
            printTexts(pageView);
            // The file is written under target/, which must already exist for FileOutputStream to
            // open it. Quality 100 has no effect on PNG, which is lossless.
            File png = new File("target/page" + (page + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(saved " + png.getPath() + ")");
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden rows and their
        // children print nothing. Empty texts are skipped, and each line break keeps a two-space
        // indent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
