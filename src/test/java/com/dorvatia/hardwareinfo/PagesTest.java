/*
 * Shows each of DroidInfo's six pages under Robolectric and checks the text each page derives from
 * the device state StartApp gives it: build and display, CPU and GPU, memory and storage, cameras,
 * battery and sensors. Pages keep what they read in static flags and maps, so newProcess clears
 * them before each test. showPage starts a fresh activity, moves its pager and idles the main
 * looper. It returns the controller for tests that pause, resume or recreate the activity. A few
 * tests run matchPattern on a temporary cpuinfo file and read the parsed fields by reflection.
 */
package com.dorvatia.hardwareinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The six pages, each shown through DroidInfo's pager on Robolectric's stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private DroidInfo app;

    /** The pages keep their state in statics, as a process does; each test starts a new one. */
    @Before
    public void newProcess() {
        // Cleared so each page reads its data again and does not reuse what a previous test's
        // activity read.
        SystemInfo.done = false;
        Battery.done = false;
        Sensors.done = false;
        Cameras.cameraDone = false;
        Cameras.taskCompleted = false;
        // The collected camera and system values live in static maps shared by every activity, so
        // they are emptied too.
        DroidInfo.cameraData.clear();
        DroidInfo.systemData.clear();
    }

    @After
    public void waitForTheSensorsWorker() throws InterruptedException {
        StartApp.waitForSensorsWorker(app);
    }

    private ActivityController<DroidInfo> showPage(int page) {
        ActivityController<DroidInfo> controller = Robolectric.buildActivity(DroidInfo.class).setup();
        app = controller.get();
        // Setting the page after setup and then idling lets the pager create and attach that
        // page's fragment before a test reads its views.
        app.pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return app.findViewById(id).getVisibility();
    }

    @Test
    public void devicePageShowsBuildAndDisplay() throws Exception {
        // Set before the start, so the device page reads them as the device's own. Model and
        // product are shown together as "model (product)".
        ShadowBuild.setModel("Stand-in model");
        ShadowBuild.setProduct("standin");
        ShadowBuild.setManufacturer("Stand-in maker");
        showPage(0);

        assertEquals("Stand-in model (standin)", text(R.id.tvModel));
        assertEquals("Stand-in maker", text(R.id.tvManufacturer));
        // Android version, API level, resolution, density and refresh rate come from Robolectric's
        // default configuration for the SDK it runs.
        assertEquals("Vanilla Ice Cream (15)", text(R.id.tvAndroidVersion));
        assertEquals("35", text(R.id.tvSDK));
        assertEquals("320x470 pixels", text(R.id.tvResolution));
        assertEquals("160 dpi", text(R.id.tvDPI));
        assertEquals("60 Hz", text(R.id.tvRefreshRate));
        // The expected chipset follows the host's own /proc/cpuinfo: the text after the first
        // colon of the first Hardware line, or Build.HARDWARE in upper case when there is no such
        // line.
        String hardware = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                .filter(line -> line.startsWith("Hardware")).map(line -> line.split(":", 2)[1].trim())
                .findFirst().orElse(Build.HARDWARE.toUpperCase());
        assertEquals(hardware, text(R.id.tvChipset));
    }

    @Test
    public void chipsetIsTheCpuinfoHardwareLine() throws Exception {
        File cpuinfo = File.createTempFile("cpuinfo", null);
        Files.write(cpuinfo.toPath(), "Processor\t: ARMv7\nHardware\t: Stand-in SoC\nRevision\t: 0000\n".getBytes());
        Device device = new Device();
        device.matchPattern(cpuinfo.getPath(), "cpuinfo");
        // The parsed value keeps the space that follows the colon in the file's line.
        assertEquals(" Stand-in SoC", ReflectionHelpers.getField(device, "cpuChipset"));
    }

    @Test
    public void everyPageComesBackAfterThePagerDetachedIt() {
        StartApp.giveBatteryState();
        showPage(0);
        // Going out to page 5, back to 0 and out again makes the pager drop and rebuild pages that
        // leave its offscreen range. Each page must come back visible.
        for (int page : new int[] {1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5}) {
            app.pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("page " + page, StartApp.page(app, page).getView().isShown());
        }
        // After all that paging, the level is still 80 on a scale of 100, shown as 80%.
        assertEquals("80%", text(R.id.tvLevel));
    }

    @Test
    public void cpuinfoIsReadWhenTheGovernorIsNot() throws Exception {
        File cpuinfo = File.createTempFile("cpuinfo", null);
        // With no governor value read, the clock speed comes from the BogoMIPS line, so "38.40"
        // shows as 38.40 MHz.
        Files.write(cpuinfo.toPath(), "Processor\t: ARMv7\nBogoMIPS\t: 38.40\nFeatures\t: neon vfp\n".getBytes());
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.matchPattern(cpuinfo.getPath(), "cpuinfo");
        // Architecture and features keep the leading space after the colon, as the chipset does.
        assertEquals(" ARMv7", ReflectionHelpers.getField(systemInfo, "cpuArchitecture"));
        assertEquals(" neon vfp", ReflectionHelpers.getField(systemInfo, "cpuFeatures"));
        assertEquals("38.40 MHz", ReflectionHelpers.getField(systemInfo, "cpuClockSpeed"));
    }

    @Test
    public void recreatedActivityStopsTheOldSystemPagePolling() throws Exception {
        ActivityController<DroidInfo> controller = showPage(1);
        // The polling thread is taken from the page's field before recreate replaces the activity.
        Thread oldLoad = ReflectionHelpers.getField(StartApp.page(app, 1), "cpuUtilizationThread");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to four seconds for the old thread. It must have ended, while the new page's
        // thread must be running.
        oldLoad.join(4000);
        assertFalse(oldLoad.isAlive());
        Thread load = ReflectionHelpers.getField(StartApp.page(controller.get(), 1), "cpuUtilizationThread");
        assertTrue(load.isAlive());
    }

    @Test
    public void systemPageShowsCpuKernelCoresAndTheGpuTestGLReads() {
        StartApp.giveGlEsVersion();
        showPage(1);
        // runTestGL answers the TestGL start that the system page made and returns TestGL's result
        // to the activity.
        StartApp.runTestGL(app);

        int cores = Runtime.getRuntime().availableProcessors();
        assertEquals(String.valueOf(cores), text(R.id.tvCores));
        assertEquals(System.getProperty("os.version"), text(R.id.tvKernelVersion));
        assertEquals(System.getProperty("os.arch"), text(R.id.tvKernelArchitecture));
        // There are eight core rows. Rows up to the core count show and the rest are GONE, so on a
        // four-core host rows 5 to 8 must be GONE.
        for (int core = 1; core <= 8; core++) {
            int row = app.getResources().getIdentifier("core" + core, "id", app.getPackageName());
            assertEquals("core " + core, core <= cores ? View.VISIBLE : View.GONE, visibility(row));
        }
        assertEquals(StartApp.GL_VENDOR, text(R.id.tvGPUVendor));
        assertEquals(StartApp.GL_RENDERER, text(R.id.tvRenderer));
        assertEquals("OpenGL ES 3.2", text(R.id.tvOpenGL));
    }

    @Test
    public void cancelledTestGLLeavesTheGpuFieldsUnchanged() {
        showPage(1);
        // The system page starts TestGL for a result as it opens. Here the test cancels that
        // request with no data instead of running it.
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(TestGL.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals("", text(R.id.tvGPUVendor));
        assertEquals("", text(R.id.tvRenderer));
        assertEquals("", text(R.id.tvOpenGL));
    }

    @Test
    public void memoryPageShowsRamHeapAndStorage() {
        StartApp.giveMemory(true);
        showPage(2);

        assertEquals("4096 MB", text(R.id.tvTotalRAM));
        // 1536 of 4096 MB is 37.5%, shown rounded as 38%.
        assertEquals("1536 MB (38%)", text(R.id.tvAvailableRAM));
        // The Java heap is the runtime's maximum memory in whole MB, because integer division
        // drops any remainder.
        assertEquals(Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB", text(R.id.tvJavaHeap));
        assertEquals("32 GB", text(R.id.tvInternalTotal));
        assertEquals("8 GB (25%)", text(R.id.tvInternalAvailable));
        assertEquals(View.VISIBLE, visibility(R.id.externalDetected));
        assertEquals("16 GB", text(R.id.tvExternalTotal));
        assertEquals("4 GB (25%)", text(R.id.tvExternalAvailable));
    }

    @Test
    public void memoryPageWithoutRemovableStorageShowsNotDetectedAndSmallStorageInMB() {
        // 131072 blocks of 4096 bytes are 512 MB, and 32768 blocks are 128 MB, so storage under a
        // gigabyte is shown in MB. Only internal storage is registered, so no removable storage is
        // found.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 131072, 32768, 32768);
        showPage(2);

        assertEquals("512 MB", text(R.id.tvInternalTotal));
        assertEquals("128 MB (25%)", text(R.id.tvInternalAvailable));
        assertEquals(View.GONE, visibility(R.id.externalDetected));
        assertEquals(View.VISIBLE, visibility(R.id.externalNotDetected));
    }

    private void showCameras(String flashMode) throws InterruptedException {
        StartApp.giveBackCamera(flashMode);
        showPage(3);
        // The camera read runs off the main thread. waitFor keeps idling the looper until the
        // progressCamera view is gone.
        StartApp.waitFor(() -> visibility(R.id.progressCamera) == View.GONE);
    }

    @Test
    public void camerasPageShowsTheMainCameraAndNoSecondary() throws Exception {
        showCameras(StartApp.FLASH_MODE);

        // 4032 x 3024 is 12,192,768 pixels, shown as 12.2 MP. The size named is the largest one
        // listed, not the first.
        assertEquals("12.2 MP (4032x3024)", text(R.id.tvMainCamera));
        assertEquals("Yes", text(R.id.tvMainFlash));
        // Sizes keep the order given in the parameters: image sizes, then video sizes, each under
        // its own heading.
        assertEquals("Image:\n1920x1080\n4032x3024\n1280x720\n\nVideo:\n1920x1080\n1280x720", text(R.id.tvMainResolutions));
        String features = text(R.id.tvMainCameraFeatures);
        assertTrue(features, features.startsWith("Quality\n95%\nThumbnail Size\n320x240\nThumbnail Quality\n90%\n"));
        // The focus modes are split on the comma and joined with ", ", and the focal length gets
        // its unit.
        assertTrue(features, features.contains("Focus Mode\nauto, continuous-picture\nFocal Length\n4.38 mm\n"));
        assertEquals(View.GONE, visibility(R.id.secondaryDetected));
        assertEquals(View.VISIBLE, visibility(R.id.secondaryNotDetected));
    }

    @Test
    public void cameraWithoutFlashShowsNo() throws Exception {
        showCameras(null);
        assertEquals("No", text(R.id.tvMainFlash));
    }

    @Test
    public void camerasResumedWhileTheFirstReadRunsWaitForItsResult() throws Exception {
        // Marking the camera read as already running makes the page wait for that read instead of
        // starting its own. The test then supplies "0" for both outputs and expects both cameras
        // to show as not detected.
        Cameras.cameraDone = true;
        showPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        DroidInfo.cameraData.put("output1", "0");
        DroidInfo.cameraData.put("output2", "0");
        StartApp.waitFor(() -> Cameras.taskCompleted);

        assertEquals(View.VISIBLE, visibility(R.id.mainNotDetected));
        assertEquals(View.VISIBLE, visibility(R.id.secondaryNotDetected));
    }

    @Test
    public void batteryPageShowsTheBatteryStateInFahrenheit() {
        StartApp.giveBatteryState();
        // With no stored unit, the page shows Fahrenheit, and 312 tenths of a degree Celsius must
        // read 87 °F.
        showPage(4);

        assertEquals("Li-ion", text(R.id.tvTechnology));
        assertEquals("Good", text(R.id.tvHealth));
        assertEquals("80%", text(R.id.tvLevel));
        assertEquals("USB port", text(R.id.tvPowerSource));
        assertEquals("Charging", text(R.id.tvChargingStatus));
        assertEquals("87 °F", text(R.id.tvTemperature));
        assertEquals("4100 mV", text(R.id.tvVoltage));
    }

    @Test
    public void storedCelsiusUnitShowsTheBatteryTemperatureInCelsius() {
        // commit writes synchronously, so the unit is stored before the activity starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefTempUnit", "1").commit();
        StartApp.giveBatteryState();
        showPage(4);
        assertEquals("31 °C", text(R.id.tvTemperature));
    }

    /**
     * Collects the text of every TextView under view, depth first and in child order. Other views
     * are walked but add nothing, and the same list is returned.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void sensorsPageListsEverySensorAndShowsItsReadings() throws Exception {
        StartApp.giveSensors();
        StartApp.giveSensor(Sensor.TYPE_MAGNETIC_FIELD, "Stand-in magnetometer");
        showPage(5);
        // Readings are sent only after every sensor has this page as a listener, since the page
        // registers its listeners from another thread.
        StartApp.waitForSensorListeners(app);

        List<String> before = texts(app.findViewById(R.id.linSensors), new ArrayList<>());
        // Each sensor adds its name and then a reading line, so index 2k+1 is the reading of the
        // kth sensor listed. Light and proximity start with a hint, and the others start empty.
        assertEquals(List.of("Stand-in accelerometer", "", "Stand-in magnetometer", "", "Stand-in light sensor",
                "Wave hand over phone.", "Stand-in proximity sensor", "Wave hand over phone."), before);

        StartApp.sendReading(Sensor.TYPE_ACCELEROMETER, StartApp.ACCELERATION);
        // Proximity at 0 cm reports the distance. A reading equal to the 5 cm maximum range shows
        // the hint with the range instead.
        StartApp.sendReading(Sensor.TYPE_PROXIMITY, 0f);
        List<String> shown = texts(app.findViewById(R.id.linSensors), new ArrayList<>());
        assertEquals("x: 0.10 m/s²\ny: 9.81 m/s²\nz: -0.25 m/s²", shown.get(1));
        assertEquals("Distance: 0.0 cm", shown.get(7));

        StartApp.sendReading(Sensor.TYPE_PROXIMITY, StartApp.PROXIMITY_RANGE);
        assertEquals("Wave your hand over the sensor. Range: 5.0 cm",
                texts(app.findViewById(R.id.linSensors), new ArrayList<>()).get(7));

        // Magnetometer values are shown to two decimals in microtesla.
        StartApp.sendReading(Sensor.TYPE_MAGNETIC_FIELD, 20f, -5f, 42.5f);
        assertEquals("x: 20.00 \u00B5T\ny: -5.00 \u00B5T\nz: 42.50 \u00B5T",
                texts(app.findViewById(R.id.linSensors), new ArrayList<>()).get(3));
    }

    @Test
    public void sensorsPausedWhileListedNeitherListenNorListTwice() throws Exception {
        // Fifty sensors give the listing worker enough rows that pause can fall while it runs.
        for (int i = 0; i < 50; i++) {
            StartApp.giveSensor(Sensor.TYPE_ACCELEROMETER, "Stand-in accelerometer " + i);
        }
        ActivityController<DroidInfo> controller = showPage(5);
        Sensors sensors = (Sensors) StartApp.page(app, 5);
        Thread listing = ReflectionHelpers.getField(sensors, "sensorsThread");
        controller.pause();
        // Once the worker has ended, the paused page must not be listening.
        listing.join();
        assertFalse(shadowOf(StartApp.sensorManager()).hasListener(sensors));

        controller.resume();
        StartApp.waitFor(() -> shadowOf(StartApp.sensorManager()).hasListener(sensors));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) app.findViewById(R.id.linSensors);
        // After resume there is still one list: 50 rows of three views each, 150 children, so
        // nothing was listed twice.
        assertEquals(1, list.getChildCount());
        assertEquals(50 * 3, ((ViewGroup) list.getChildAt(0)).getChildCount());
    }
}
