/*
 * Checks that apps added to the ignore list are shown on it, left out of BoostService's scan and
 * kept in the default preferences file, so they survive a reset of the WhitelistManager singleton.
 * setUp resets the singleton, builds a Device, registers three launcher apps and starts a host
 * process for each. tearDown destroys those processes, deletes their /data/data directories and
 * resets the singleton again. The test moves between IgnoreListActivity and IgnoreListAddActivity
 * through the intents they start, and checks rows, scan results and stored names along the way.
 * ShadowProcessMemory answers the scan's per-process memory queries from this machine's /proc.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.IgnoreListAddActivity;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.whitelist.WhitelistManager;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ignore list. Three launcher apps run as processes of this machine (named as their
 * packages, with /data/data/&lt;package&gt;, as android-processes expects); the boost scan runs through
 * BoostService as the boost screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IgnoreListTest.ShadowProcessMemory.class)
public class IgnoreListTest {

    private static final String ALPHA = "com.ignoretest.alpha", BETA = "com.ignoretest.beta", GAMMA = "com.ignoretest.gamma";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Host processes started by installAndRun. tearDown destroys every one of them, even after a
     * failed test.
     */
    private final List<Process> processes = new ArrayList<>();
    private Device device;

    @Before
    public void setUp() throws Exception {
        // A new process reads its whitelist afresh; the singleton outlives Robolectric's app.
        resetWhitelistManager();
        device = new Device();
        installAndRun(ALPHA, "Alpha Notes");
        installAndRun(BETA, "Beta Mail");
        installAndRun(GAMMA, "Gamma Maps");
    }

    @After
    public void tearDown() throws Exception {
        for (Process process : processes) {
            process.destroy();
        }
        for (String pkg : new String[]{ALPHA, BETA, GAMMA}) {
            // delete returns false instead of throwing when a directory is missing or not empty.
            new File("/data/data", pkg).delete();
        }
        resetWhitelistManager();
    }

    @Test
    public void addedAppsAreListedAndSparedUntilRemoved() throws Exception {
        IgnoreListActivity.startIgnoreList(app);
        // The list screen is built from the intent recorded by startIgnoreList. The add screen is
        // built from the intent the list activity records, which is read from the activity's own
        // shadow.
        ActivityController<IgnoreListActivity> list = Robolectric.buildActivity(IgnoreListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The list starts empty: the singleton was reset and the preferences hold nothing yet.
        assertEquals(Arrays.asList(), rows(list.get()));
        list.get().findViewById(R.id.add_btn).performClick();
        ActivityController<IgnoreListAddActivity> add = Robolectric.buildActivity(IgnoreListAddActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        // All three launcher apps are offered, in this order.
        assertEquals(Arrays.asList("Alpha Notes", "Beta Mail", "Gamma Maps"), rows(add.get()));

        clickRow(add.get(), "Alpha Notes");
        clickRow(add.get(), "Gamma Maps");
        // An added app leaves the add list at once.
        assertEquals(Arrays.asList("Beta Mail"), rows(add.get()));
        add.pause().stop().destroy();
        // The list is paused and resumed as it would be when coming back from the add screen.
        // Names are sorted because only which apps are listed is checked.
        list.pause().resume();
        assertEquals(Arrays.asList("Alpha Notes", "Gamma Maps"), sorted(rows(list.get())));
        // Only BETA remains to be boosted, because the ignored ALPHA and GAMMA are left out of the
        // scan.
        assertEquals(Arrays.asList(BETA), scan());
        // apply() writes on another thread, so storedIgnoreList polls until two names are on disk.
        assertEquals(Arrays.asList(ALPHA, GAMMA), storedIgnoreList(2));

        // A new process (MainActivity ends it when it closes) starts from the stored list.
        list.pause().stop().destroy();
        // With the singleton gone, the list can show Alpha and Gamma below only if they are read
        // back from the stored set.
        resetWhitelistManager();
        IgnoreListActivity.startIgnoreList(app);
        list = Robolectric.buildActivity(IgnoreListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("Alpha Notes", "Gamma Maps"), sorted(rows(list.get())));
        // Clicking a row's action on the list screen removes the app. ALPHA then returns to the
        // scan, and only GAMMA stays stored.
        clickRow(list.get(), "Alpha Notes");
        assertEquals(Arrays.asList("Gamma Maps"), rows(list.get()));
        assertEquals(Arrays.asList(ALPHA, BETA), scan());
        assertEquals(Arrays.asList(GAMMA), storedIgnoreList(1));
        list.get().findViewById(R.id.add_btn).performClick();
        add = Robolectric.buildActivity(IgnoreListAddActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // The removed ALPHA is offered again next to BETA.
        assertEquals(Arrays.asList("Alpha Notes", "Beta Mail"), rows(add.get()));
    }

    /** Installs a launcher app and runs a process of this machine under its package name. */
    private void installAndRun(String pkg, String label) throws IOException {
        PackageManager pm = app.getPackageManager();
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // nonLocalizedLabel is the title shown on the app's rows. The MAIN and LAUNCHER filter
        // added below makes queries for launcher activities find the app.
        shadowOf(pm).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        Files.createDirectories(Paths.get("/data/data", pkg));
        // cat waits on its open stdin; exec -a makes the package its whole command line.
        processes.add(new ProcessBuilder("bash", "-c", "exec -a " + pkg + " cat").start());
    }

    /** The test packages among the apps a boost scan of BoostService finds, in name order. */
    private List<String> scan() throws Exception {
        // On a device every running app is installed: so are the apps that other runs on this machine
        // start (the scan stops at a process whose package is unknown).
        for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
            try {
                app.getPackageManager().getPackageInfo(process.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A bare PackageInfo carrying only the package name is enough for getPackageInfo
                // to succeed.
                PackageInfo info = new PackageInfo();
                info.packageName = process.getPackageName();
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
        BoostService boostService = device.service(BoostService.class.getName());
        final List<AppProcessInfo> found = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, because captured locals
        // must be effectively final.
        final boolean[] done = {false};
        boostService.setListener(new BoostService.ScanListener() {
            public void onProgress(int percent) {
            }

            public void onScanComplete(List<AppProcessInfo> infos) {
                found.addAll(infos);
                done[0] = true;
            }

            public void onAppFound(AppProcessInfo appProcessInfo) {
            }
        });
        boostService.startScan();
        // Polls at most 300 times at 50 ms, about 15 seconds, idling the main looper each time so
        // callbacks posted there run. The assertion then fails if the scan never completed.
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done[0]);
        // Processes from elsewhere on this machine also show up, so only com.ignoretest. packages
        // are kept. The TreeSet sorts them and removes duplicates, so two BETA processes give one
        // entry.
        TreeSet<String> packages = new TreeSet<>();
        for (AppProcessInfo info : found) {
            if (info.packageName.startsWith("com.ignoretest.")) {
                packages.add(info.packageName);
            }
        }
        return new ArrayList<>(packages);
    }

    /** The app names shown in the screen's list once its row animations have ended. */
    private static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.ignore_list_rv);
        List<String> names = new ArrayList<>();
        // Reads the laid-out rows in layout order, which is the order the unsorted assertions
        // compare.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.app_title)).getText().toString());
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts the names and removes duplicates.
        return new ArrayList<>(new TreeSet<>(names));
    }

    private static void clickRow(Activity activity, String name) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.ignore_list_rv);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Every row carrying the name gets its action clicked, not only the first.
            if (name.equals(((TextView) row.findViewById(R.id.app_title)).getText().toString())) {
                row.findViewById(R.id.ignore_action_btn).performClick();
            }
        }
    }

    /** The ignore set as written in the default preferences file, once apply() has written that many names. */
    private List<String> storedIgnoreList(int count) throws Exception {
        // The default SharedPreferences file is package_preferences.xml under shared_prefs in the
        // data directory. A missing file reads as empty text.
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        List<String> stored = new ArrayList<>();
        // Polls at most 40 times at 50 ms, about 2 seconds. After that it returns whatever it last
        // read, and the caller's assertEquals reports the mismatch.
        for (int i = 0; i < 40; i++) {
            stored.clear();
            String xml = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            // Finds the ignore_set_key set element and takes each string inside it as raw text,
            // without XML unescaping.
            Matcher set = Pattern.compile("<set name=\"ignore_set_key\"[^>]*>(.*?)</set>", Pattern.DOTALL).matcher(xml);
            if (set.find()) {
                Matcher item = Pattern.compile("<string>(.*?)</string>").matcher(set.group(1));
                while (item.find()) {
                    stored.add(item.group(1));
                }
            }
            if (stored.size() == count) {
                break;
            }
            Thread.sleep(50);
        }
        return sorted(stored);
    }

    private static void resetWhitelistManager() throws Exception {
        // The instance field is static, so set receives null as its target object and clears the
        // singleton.
        Field instance = WhitelistManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The device's answer for a process's memory: its private dirty size from /proc/&lt;pid&gt;/smaps_rollup. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
            // One MemoryInfo per pid, in the same order as the pids. Fields other than
            // otherPrivateDirty stay 0. A pid without smaps_rollup makes readAllLines throw
            // IOException.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                for (String line : Files.readAllLines(Paths.get("/proc/" + pids[i] + "/smaps_rollup"))) {
                    if (line.startsWith("Private_Dirty:")) {
                        // The line reads name, value, kB, and the value goes into
                        // otherPrivateDirty unconverted, in kB.
                        infos[i].otherPrivateDirty = Integer.parseInt(line.split("\\s+")[1]);
                    }
                }
            }
            return infos;
        }
    }
}
