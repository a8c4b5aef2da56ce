/*
 * Plays the host's role for the app under Robolectric. The constructor first answers memory and
 * storage queries with this machine's figures. It then creates each service the app can bind and
 * registers that service's binder, so bindService connects to the very instance service() returns.
 * All services share one map keyed by class name, so binding, start commands and tests reach the
 * same object. run advances the main looper in 100 ms steps and serves started services between
 * steps, and launch builds the launcher activity before running it.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does for the app and Robolectric leaves to the test: it creates the
 * services the app starts or binds, runs their start commands and hands their binders to bindService.
 */
public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * At most one instance per class name, created on demand and never replaced.
     */
    private final Map<String, Service> services = new HashMap<>();

    public Device() {
        // Runs before any service is created, so a service reads these answers from its onCreate
        // onwards.
        answerMemoryAndStorage();
        try {
            ServiceInfo[] declared = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : declared) {
                // Services guarded by a permission are bound by the system (jobs, accessibility), not by the app.
                if (info.permission != null) {
                    continue;
                }
                Intent intent = new Intent().setClassName(app, info.name);
                // onBind is called once, here. A service that returns null gets nothing registered
                // for binding.
                IBinder binder = service(info.name).onBind(intent);
                if (binder != null) {
                    // The binder is registered against this class-name intent together with the
                    // service's component name.
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                            new ComponentName(app, info.name), binder);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without the app's own package info no service can be hosted, so the constructor
            // fails at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's memory and storage answers are this machine's: available memory from
     * /proc/meminfo (whose MemTotal the app reads itself) and the sizes of the file system at "/".
     */
    private void answerMemoryAndStorage() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                if (line.startsWith("MemAvailable:")) {
                    // The line reads name, value, unit, with the value in kB. Splitting on
                    // whitespace runs puts the value at index 1, and multiplying by 1024 gives
                    // bytes: 2048 kB becomes 2097152. If the line is missing, availMem stays 0.
                    memoryInfo.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        File root = new File("/");
        // Sizes are counted in blocks of 4096 bytes, so a total of 40960 bytes gives 10 blocks.
        // The free and available counts both come from the usable space.
        int blocks = (int) (root.getTotalSpace() / 4096), free = (int) (root.getUsableSpace() / 4096);
        // The system directory and external storage report the same figures.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), blocks, free, free);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, free, free);
    }

    /** The running instance of a declared service, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(String className) {
        // The first call builds the service through Robolectric and runs onCreate, and later calls
        // return that instance. An unknown class name fails with IllegalStateException. The
        // unchecked cast fails at the caller if T doesn't match the stored service.
        Service service = services.get(className);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<T>) Class.forName(className)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, service);
        }
        return (T) service;
    }

    /** Runs onStartCommand of every service the app has started since the last call. */
    public void runStartedServices() {
        ShadowApplication shadow = shadowOf(app);
        // Drains every intent queued by startService until the queue is empty. Starts issued from
        // inside an onStartCommand are served in the same loop.
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            // Every start gets flags 0 and startId 1.
            service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
        }
    }

    /** Lets the main looper run for the given time, serving started services as they come. */
    public void run(long millis) {
        // run(1000) serves started services before each of 10 steps and once after the last,
        // idling 1000 ms in all. A millis value that is not a multiple of 100 rounds up, so 250
        // idles 300 ms. Zero or a negative value only serves started services.
        for (long step = 0; step < millis; step += 100) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        runStartedServices();
    }

    /** Starts the launcher activity of the manifest, as the home screen would. */
    public Activity launch(long millis) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(launcher), launcher);
        // Serves anything started while the activity was being built, then setup takes it through
        // create, start and resume. After that, run lets the launch work and animations move on.
        runStartedServices();
        controller.setup();
        run(millis);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Texts of the shown TextViews under the view, in layout order. */
    public static void collectTexts(View view, List<String> out) {
        // isShown is false if the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole. Empty texts are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
