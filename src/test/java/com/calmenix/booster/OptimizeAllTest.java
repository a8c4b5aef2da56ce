/*
 * Robolectric tests for the home screen's optimize-all flow, run against real processes that
 * RunningApps starts and installs as packages. Each test launches home through Device, clicks the
 * centre boost button, then advances the clock with Device.run so the list, the kills and the
 * result page can be checked at separate points. setUp must pause the choreographer and make
 * AsyncTasks run inline before any activity exists, and stopApps ends the processes and lifts the
 * pause after every test, even a failing one. Small static helpers read the score, the title, the
 * next started screen and the shown texts.
 */
package com.calmenix.booster;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenix.booster.ui.activity.BoostScanActivity;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.JunkFilesScanActivity;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test here, so the app's activity manager calls go through
 * RunningApps.ProcessActivityManager instead of Robolectric's default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ProcessActivityManager.class)
public class OptimizeAllTest {

    /**
     * JUnit builds a new instance per test, so each test has its own set of started processes for
     * stopApps to end.
     */
    private final RunningApps apps = new RunningApps();

    @Before
    public void setUp() {
        // Animations advance with the clock, frame by frame, so the rows can be seen on their way.
        ShadowChoreographer.setPaused(true);
        // The app's background tasks (scan, kill) run at once on the thread that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopApps() {
        // @After runs even when an assertion fails, so no process started by a test outlives it.
        apps.stopAll();
        // Robolectric keeps the paused choreographer for the next test class otherwise.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void optimizeAllKillsScannedAppsAndShowsResultWithLinks() throws Exception {
        Process chat = apps.start("com.example.optimize.chat", 6000);
        Process game = apps.start("com.example.optimize.game", 3000);
        RunningApps.install("com.example.optimize.chat", "Chat", false);
        RunningApps.install("com.example.optimize.game", "Game", false);
        // The package manager record is changed in place, after install, so this must come after
        // the install call for chat.
        PackageInfo chatInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.example.optimize.chat");
        // Only chat is granted the boot permission, which is why the finished list shows one boot
        // app and not two.
        chatInfo.requestedPermissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED};
        chatInfo.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Device device = new Device();
        Activity home = device.launch(7000);
        // A fifteenth of the running apps' memory is releasable; two processes; one starts at boot.
        String releasable = MemorySizeFormatter.format(home,
                (RunningApps.privateDirty(chat.pid()) + RunningApps.privateDirty(game.pid())) / 15).toString();

        home.findViewById(R.id.boost_button).performClick();
        device.run(3600);
        // At this point the boot-apps row has its label but no value yet; the value appears only
        // after the kills, as the next assertion shows.
        assertEquals(Arrays.asList("Releasable memory", releasable, "Running processes", "2", "Boot apps"),
                texts(home.findViewById(R.id.optimize_list_container)));
        // waitFor returns true only if the process exited within the limit, so these prove the app
        // really killed both scanned apps.
        assertTrue(chat.waitFor(10, TimeUnit.SECONDS));
        assertTrue(game.waitFor(10, TimeUnit.SECONDS));
        device.run(1000);
        assertEquals(Arrays.asList("Releasable memory", releasable, "Running processes", "2", "Boot apps", "1"),
                texts(home.findViewById(R.id.optimize_list_container)));
        device.run(3000);

        assertEquals(View.VISIBLE, home.findViewById(R.id.optimize_all_result).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_page).getVisibility());
        ImageView icon = (ImageView) home.findViewById(R.id.optimize_result_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // View alpha times image alpha (0 to 255, scaled to 0 to 1) must be exactly 1, with no
        // tolerance, so any fade-in on the icon must have finished.
        assertEquals(1f, icon.getAlpha() * icon.getImageAlpha() / 255f, 0f);
        assertEquals(home.getString(R.string.optimize_complete), title(home));
        assertEquals("100", score(home).getText().toString());
        assertEquals(home.getColor(R.color.score_color_excellent), score(home).getCurrentTextColor());

        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // screen the click just before started.
        home.findViewById(R.id.open_func_ignorelist).performClick();
        assertEquals(IgnoreListActivity.class.getName(), nextScreen(home));
        home.findViewById(R.id.open_func_junk_clean).performClick();
        assertEquals(JunkFilesScanActivity.class.getName(), nextScreen(home));
        home.findViewById(R.id.open_func_boost).performClick();
        assertEquals(BoostScanActivity.class.getName(), nextScreen(home));

        // The left title button closes the result page; the half second lets its transition finish
        // before the home layout is checked.
        home.findViewById(R.id.main_title_left_button).performClick();
        device.run(500);
        assertHome(home);
    }

    @Test
    public void recentOptimizeShowsListDoneWithoutKillingAndBackReturnsHome() throws Exception {
        Process chat = apps.start("com.example.optimize.chat", 500);
        RunningApps.install("com.example.optimize.chat", "Chat", false);
        // An optimize recorded just now makes the app treat the phone as already optimized: the
        // score shows 100 before any click and the later run kills nothing.
        PreferenceHelper.setLastOptimizeAllTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        Device device = new Device();
        Activity home = device.launch(4000);
        assertEquals("100", score(home).getText().toString());

        home.findViewById(R.id.boost_button).performClick();
        device.run(1000);
        View list = home.findViewById(R.id.optimize_list_container);
        assertEquals(View.VISIBLE, list.getVisibility());
        device.run(3000);
        // The process is still alive after the full run, so the recent-optimize path shows the
        // list and result without killing.
        assertTrue(chat.isAlive());
        assertEquals(View.VISIBLE, home.findViewById(R.id.optimize_all_result).getVisibility());

        // No clock advance follows the back press, so returning home from the result page must
        // happen synchronously.
        home.onBackPressed();
        assertHome(home);
    }

    @Test
    public void optimizeAfterReturnFromBoostScreenCountsTheNewScan() throws Exception {
        Device device = new Device();
        Activity home = device.launch(4000);
        home.findViewById(R.id.boost_entry_layout).performClick();
        // Home is paused by hand, as the host would when the boost screen opens over it.
        getInstrumentation().callActivityOnPause(home);
        ActivityController<BoostScanActivity> boost = BoostScreens.startNext(BoostScanActivity.class);
        device.run(3000);
        // Chat starts only after the boost screen has run its scan, so only a fresh scan when home
        // resumes can count it.
        Process chat = apps.start("com.example.optimize.chat", 6000);
        RunningApps.install("com.example.optimize.chat", "Chat", false);
        String releasable = MemorySizeFormatter.format(home, RunningApps.privateDirty(chat.pid()) / 15).toString();

        // Back, in the host's order: the boost screen pauses, home resumes, then the boost screen goes.
        boost.pause();
        // Home resumes between the boost screen's pause and stop, which is when it has to notice
        // it needs a new scan.
        getInstrumentation().callActivityOnResume(home);
        boost.stop().destroy();
        device.run(1000);
        home.findViewById(R.id.boost_button).performClick();
        device.run(3600);
        // Only the first four texts are compared; a process count of 1 shows that home used the
        // scan taken after returning, not the one from before chat existed.
        assertEquals(Arrays.asList("Releasable memory", releasable, "Running processes", "1"),
                texts(home.findViewById(R.id.optimize_list_container)).subList(0, 4));
    }

    /**
     * Checks that the optimize views are gone and that the home page, entry layout, right title
     * button and app-name title are all back.
     */
    private static void assertHome(Activity home) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_page).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_entry_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.optimize_all_result).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.optimize_list_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_title_right_button).getVisibility());
        assertEquals(home.getString(R.string.app_name), title(home));
    }

    /**
     * If nothing was started, getNextStartedActivity returns null and this throws, which fails the
     * test.
     */
    private static String nextScreen(Activity home) {
        return shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static TextView score(Activity home) {
        return (TextView) home.findViewById(R.id.score);
    }

    private static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.main_title_text)).getText().toString();
    }

    /** Texts shown in the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        Device.collectTexts(view, texts);
        return texts;
    }
}
