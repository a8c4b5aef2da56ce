/*
 * Drives the junk scan and clean flow end to end under Robolectric, starting from the home
 * screen's clean entry, through JunkFilesScanActivity, to JunkCleanResultActivity. Each test
 * plants installed packages with cache sizes and real files in external storage, opens the screens
 * from the intents the app itself sends, then checks the listed sizes, which files are deleted and
 * how often freeStorageAndNotify is called. Background scan and clean work runs off the main
 * thread, so waitUntil alternates main looper time with short real sleeps until a condition holds.
 * The last tests check the CleanerService, the result panel, JunkIcon and DrawHookView on their
 * own.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.calmenix.booster.model.JunkGroup;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.service.CleanerService;
import com.calmenix.booster.ui.activity.JunkCleanResultActivity;
import com.calmenix.booster.ui.activity.JunkFilesScanActivity;
import com.calmenix.booster.ui.view.CleanResultView;
import com.calmenix.booster.ui.view.junkprocess.JunkIcon;
import com.calmenix.booster.utils.JunkDataManager;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.widget.DrawHookView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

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
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkCleanTest.FreeingPackageManager.class)
public class JunkCleanTest {

    /** The device's part of freeStorageAndNotify, which Robolectric leaves empty: it records the call. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static so that it outlives the shadow instance; setUp zeroes it, since statics survive
         * from one test to the next.
         */
        static int freeCalls;

        @Implementation
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            // Only counts calls: the observer is never told anything, so the test checks the call
            // itself and not any freed space.
            freeCalls++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The external storage root; every planted junk file lives under it, so the scan finds it
     * there.
     */
    private File storage;
    private Device device;
    private Activity home;

    @Before
    public void setUp() {
        // Without this reset, a call made in one test would count toward the next test's expected
        // 0 or 1.
        FreeingPackageManager.freeCalls = 0;
        storage = Environment.getExternalStorageDirectory();
        device = new Device();
    }

    @Test
    public void scanListsGroupsAndCleanDeletesTickedFilesAndFreesCaches() throws IOException {
        // The two caches add up to 4,000,000 bytes, which is the Cache Junk group's size below.
        installWithCache("com.example.alpha", "Alpha", 3_000_000);
        installWithCache("com.example.beta", "Beta", 1_000_000);
        File apk = file("Download/old.apk", 500_000);
        File log = file("logs/app.log", 100_000);
        File tmp = file("cache.tmp", 200_000);

        ActivityController<JunkFilesScanActivity> scan = openScanFromHome();
        JunkFilesScanActivity screen = scan.get();
        // The clean button shows only once scanning has ended, so the totals below are final.
        waitUntil(() -> screen.findViewById(R.id.junk_clean_btn).isShown());

        // 4,800,000 is 3,000,000 + 1,000,000 cache plus 500,000 + 200,000 + 100,000 in files.
        assertEquals(size(4_800_000), screen.totalSizeText.getText() + " " + screen.sizeSuffixText.getText());
        RecyclerView list = screen.findViewById(R.id.junk_list);
        // The cache group opens by itself: its two apps below it, then the other groups.
        assertEquals(size(4_000_000), rowText(list, "Cache Junk", R.id.group_size));
        assertEquals(size(3_000_000), rowText(list, "Alpha", R.id.size));
        assertEquals(size(1_000_000), rowText(list, "Beta", R.id.size));
        assertEquals(size(500_000), rowText(list, "Obsolete APKs", R.id.group_size));
        assertEquals(size(200_000), rowText(list, "Temp Files", R.id.group_size));
        assertEquals(size(100_000), rowText(list, "Log Files", R.id.group_size));

        // Expanding the log group shows its file; unticking it reaches the activity.
        row(list, "Log Files").performClick();
        // Gives the expand step time on the main looper so the file row is bound before it is
        // looked up.
        idle(100);
        row(list, "app.log").findViewById(R.id.child_cb).performClick();
        idle(100);
        // Unticking the 100,000-byte log leaves 4,800,000 - 100,000 = 4,700,000 selected; the
        // label shows number and unit with no space, hence the replace.
        assertEquals("Selected: " + size(4_700_000).replace(" ", ""), screen.selectedStorageText.getText().toString());

        screen.findViewById(R.id.junk_clean_btn).performClick();
        ActivityController<JunkCleanResultActivity> result = Robolectric.buildActivity(JunkCleanResultActivity.class,
                nextStarted(JunkCleanResultActivity.class)).setup();
        // One free call proves the ticked cache group was cleared through the package manager,
        // alongside the two file deletions.
        waitUntil(() -> !apk.exists() && !tmp.exists() && FreeingPackageManager.freeCalls == 1);
        assertTrue(log.exists());
        View shownSize = result.get().findViewById(R.id.result_mem_title_tv);
        // The size appears only as the result animation runs, and drawn pushes one frame per poll
        // to move it on.
        waitUntil(() -> drawn(result.get()) && shownSize.isShown());
        // The result shows the selected 4,700,000, not the scanned 4,800,000.
        assertEquals(size(4_700_000), resultSize(result.get()));

        scan.destroy();
        result.destroy();
    }

    @Test
    public void scanOfNothingStillEndsAtZero() {
        ActivityController<JunkFilesScanActivity> scan = openScanFromHome();
        JunkFilesScanActivity screen = scan.get();
        waitUntil(() -> screen.findViewById(R.id.junk_clean_btn).isShown());
        // No packages or files were planted, so the scan must still finish and show a zero size.
        assertEquals(size(0), screen.totalSizeText.getText() + " " + screen.sizeSuffixText.getText());
        scan.destroy();
    }

    @Test
    public void untickedGroupsStayOnDevice() throws IOException {
        installWithCache("com.example.alpha", "Alpha", 3_000_000);
        File apk = file("Download/old.apk", 500_000);
        File tmp = file("cache.tmp", 200_000);
        File log = file("logs/app.log", 100_000);
        ActivityController<JunkFilesScanActivity> scan = openScanFromHome();
        JunkFilesScanActivity screen = scan.get();
        waitUntil(() -> screen.findViewById(R.id.junk_clean_btn).isShown());

        // The cache group is open above the others, so the headers below it sit lower in the list.
        RecyclerView list = screen.findViewById(R.id.junk_list);
        row(list, "Cache Junk").findViewById(R.id.group_cb).performClick();
        row(list, "Obsolete APKs").findViewById(R.id.group_cb).performClick();
        // Only Temp Files and Log Files stay ticked: 200,000 + 100,000 = 300,000.
        assertEquals("Selected: " + size(300_000).replace(" ", ""), screen.selectedStorageText.getText().toString());

        screen.findViewById(R.id.junk_clean_btn).performClick();
        ActivityController<JunkCleanResultActivity> result = Robolectric.buildActivity(JunkCleanResultActivity.class,
                nextStarted(JunkCleanResultActivity.class)).setup();
        waitUntil(() -> !tmp.exists() && !log.exists());
        // Extra time so that a late deletion of the APK or a late cache free would show before the
        // asserts.
        idle(500);
        assertTrue(apk.exists());
        // With the cache group unticked, the package manager is never asked to free storage.
        assertEquals(0, FreeingPackageManager.freeCalls);
        scan.destroy();
        result.destroy();
    }

    @Test
    public void donePageDoesNotCleanAnAbandonedScan() throws IOException {
        File apk = file("Download/old.apk", 500_000);
        ActivityController<JunkFilesScanActivity> scan = openScanFromHome();
        waitUntil(() -> scan.get().findViewById(R.id.junk_clean_btn).isShown());
        scan.get().findViewById(R.id.title_back_btn).performClick();
        // Ends the scan's whole lifecycle, so whatever it held no longer drives a clean.
        scan.pause().stop().destroy();

        // A full clean a minute ago: the clean entry opens the "done" page instead of a scan.
        PreferenceHelper.setLastCleanTime(app, System.currentTimeMillis() - 60_000);
        PreferenceHelper.setJunkFullClean(app, true);
        home.findViewById(R.id.clean_entry_layout).performClick();
        ActivityController<JunkCleanResultActivity> result = Robolectric.buildActivity(JunkCleanResultActivity.class,
                nextStarted(JunkCleanResultActivity.class)).setup();
        // A second of looper time: enough for a clean to run if the result page started one.
        idle(1000);
        assertTrue(apk.exists());
        result.destroy();
    }

    @Test
    public void donePageReleasesItsAdWhenClosed() throws Exception {
        // As on a device, unbinding a connection that is not bound throws.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // Builds the start intent for the result page with 0, so the page opens without a clean of
        // its own.
        JunkCleanResultActivity.start(app, 0);
        ActivityController<JunkCleanResultActivity> result = Robolectric.buildActivity(JunkCleanResultActivity.class,
                nextStarted(JunkCleanResultActivity.class)).setup();
        boolean[] destroyed = {false};
        // The ad is set through reflection on the private field, in place of one loaded from the
        // network.
        Field nativeAd = JunkCleanResultActivity.class.getDeclaredField("nativeAd");
        nativeAd.setAccessible(true);
        nativeAd.set(result.get(), new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Ad"; }
            public CharSequence getBody() { return "Ad"; }
            public CharSequence getCallToAction() { return "Install"; }
            public List<NativeAd.Image> getImages() { return new ArrayList<>(); }
            public NativeAd.Image getIcon() { return null; }
            public void destroy() { destroyed[0] = true; }
        });
        // If teardown unbinds a connection it never bound, the exception set above fails the test
        // here, before the assert.
        result.pause().stop().destroy();
        assertTrue(destroyed[0]);
    }

    @Test
    public void secondScanWithoutCleanListsEachJunkOnce() throws IOException {
        installWithCache("com.example.alpha", "Alpha", 3_000_000);
        file("Download/old.apk", 500_000);
        // The service is used directly, with no activity in between, so both scans report only to
        // the listener below.
        CleanerService service = device.service(CleanerService.class.getName());
        AtomicInteger finished = new AtomicInteger();
        service.setListener(new CleanerService.CleanListener() {
            @Override
            public void onScanProgress(JunkInfo junkInfo, int progress) {
            }

            @Override
            public void onCleanProgress(JunkInfo junkInfo, int progress) {
            }

            @Override
            public void onScanFinished() {
                finished.incrementAndGet();
            }

            @Override
            public void onCleanFinished() {
                finished.incrementAndGet();
            }
        });
        // Starts from empty groups, so the counts below come only from these two scans.
        JunkDataManager.getInstance(app).resetJunkGroups();
        // Each scan ends twice: the cache scan and the storage scan.
        service.scanAllJunk();
        waitUntil(() -> finished.get() == 2);
        service.scanAllJunk();
        // The second scan is started only after the first has ended both of its parts.
        waitUntil(() -> finished.get() == 4);

        List<JunkGroup> groups = JunkDataManager.getInstance(app).getJunkGroups();
        // One cached app and one APK exist, so each group holds a single item; two would mean the
        // rescan appended to the first scan's results.
        assertEquals(1, groups.get(0).items.size());
        assertEquals(1, groups.get(1).items.size());
    }

    @Test
    public void boostResultPanelGuidesToAccessibilityWhileItIsOff() {
        CleanResultView panel = new CleanResultView(app);
        // A size of 0 and no further data is enough to lay out the guide rows.
        panel.showResult(0, null);
        // Accessibility is off in the test runtime, so its guide must be shown.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.guide_accessibility).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.guide_junk_clean).getVisibility());
    }

    @Test
    public void junkIconMovesAndShrinksByFractionsOfAPixel() {
        // An 80-pixel square centred at (100, 100) with radius 40.
        Rect bounds = new Rect(60, 60, 140, 140);
        JunkIcon icon = new JunkIcon();
        icon.setBounds(bounds);
        icon.setVelocityX(0.5f);
        icon.setVelocityY(18);
        icon.setShrinkRate(0.65f);
        // Twenty steps: x moves 20 × 0.5 = 10, y moves 20 × 18 = 360, and the radius drops 20 ×
        // 0.65 = 13. The fractions must build up over steps; rounding each step to whole pixels
        // would lose them.
        for (int i = 0; i < 20; i++) {
            icon.updatePosition();
        }
        // Centre (110, 460), radius 40 - 13 = 27.
        assertEquals(new Rect(83, 433, 137, 487), bounds);
    }

    @Test
    public void autoDrawnHookIsDrawnOnceTheCircleIsComplete() {
        DrawHookView hook = new DrawHookView(app);
        // The view needs a size before it draws, or the circle and hook have nothing to span.
        hook.layout(0, 0, 100, 100);
        hook.setAutoDraw(true);
        boolean[] hookDrawn = {false};
        // Any drawPath call marks the hook as drawn; the bitmap only gives the canvas somewhere to
        // draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                hookDrawn[0] = true;
            }
        };
        // Eighty frames give the auto-drawn circle time to close and the hook time to begin.
        for (int frame = 0; frame < 80; frame++) {
            hook.draw(canvas);
        }
        assertTrue(hookDrawn[0]);
    }

    private ActivityController<JunkFilesScanActivity> openScanFromHome() {
        // The home activity is kept in a field, since a later test clicks its clean entry a second
        // time.
        home = device.launch(500);
        home.findViewById(R.id.clean_entry_layout).performClick();
        // The click only sends an intent; the scan activity is then built from that same intent,
        // as the system would do.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(JunkFilesScanActivity.class, intent).setup();
    }

    private Intent nextStarted(Class<? extends Activity> activity) {
        // Polls up to 5,000 ms of looper time in 100 ms steps, about 50 tries, and drops any
        // started intent for another activity.
        for (long waited = 0; waited < 5000; waited += 100) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(activity.getName())) {
                return started;
            }
            idle(100);
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    private void installWithCache(String packageName, String label, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The installed flag keeps the package in the list the scan reads.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        // Registering stats with the package lets the scan read each app's cacheSize.
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private File file(String path, int length) throws IOException {
        File file = new File(storage, path);
        // Parent folders such as Download and logs are created first; if they are missing, opening
        // the stream throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds length zero bytes, so its size on disk is exactly the given length.
            out.write(new byte[length]);
        }
        return file;
    }

    private String size(long bytes) {
        // Expected texts are formatted the same way the app formats them, so the asserts do not
        // depend on the locale's number style.
        return Formatter.formatShortFileSize(app, bytes);
    }

    /** Draws a frame of the screen, as the device does while an animation runs. */
    private static boolean drawn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws into a bitmap the size of the window, which runs any draw-driven animation one
        // step.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so inside waitUntil the call only adds a frame to each poll.
        return true;
    }

    private static String resultSize(Activity result) {
        return ((TextView) result.findViewById(R.id.result_mem_title_tv)).getText() + " "
                + ((TextView) result.findViewById(R.id.memory_unit)).getText();
    }

    /** The shown row whose name starts with the given text. */
    private static View row(RecyclerView list, String name) {
        // Measuring and laying out at 1080 by 4000 binds enough rows that the groups, and an
        // opened group's children, are present as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nameView = row.findViewById(R.id.group_name) != null
                    ? (TextView) row.findViewById(R.id.group_name) : (TextView) row.findViewById(R.id.package_name);
            names.add(nameView.getText().toString());
            if (nameView.getText().toString().startsWith(name)) {
                return row;
            }
        }
        // The message lists every shown name, which makes a changed order or label easy to spot.
        throw new AssertionError("No row " + name + " in " + names);
    }

    private static String rowText(RecyclerView list, String name, int id) {
        return ((TextView) row(list, name).findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run while the app's background tasks work, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, since the background work runs on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Runs 50 ms of posted main-looper work per poll so results sent from the background
            // reach the views.
            idle(50);
            try {
                // The short real sleep lets the background threads run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
