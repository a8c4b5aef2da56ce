/*
 * Robolectric tests for the lock screen's remote config fetch. A local HTTP server serves a
 * per-test copy of the stub config, the app's config and feedback addresses are pointed at it
 * through system properties, and a Volley event listener counts queued and finished requests. Each
 * test opens the lock screen by sending a screen-off broadcast, then waits on the main looper for
 * the stored fetch time or the finished request. The singletons are cleared before and after each
 * test so the request queue and config manager belong to the current test's application.
 */
package com.calmenix.booster;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.calmenix.booster.ui.activity.NewSimpleLockActivity;
import com.calmenix.booster.ui.activity.SimpleLockerActivity;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.VolleyUtils;
import com.calmenix.booster.utils.config.PrefUtils;
import com.calmenix.booster.utils.config.RemoteConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen's remote config, fetched from the server stand-in (stubs/server) on this
 * machine. The lock screen opens on screen-off, through ControlService's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Gives every test its own folder for the config copy and the feedback file, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Path config;
    private HttpServer server;
    /**
     * Queued counts every request sent; finished counts each one that ended, whether it succeeded
     * or failed.
     */
    private int configRequests, finishedRequests;

    @Before
    public void setUp() throws Exception {
        config = folder.getRoot().toPath().resolve("config.json");
        // Tests rewrite this copy, so the stub file itself never changes.
        Files.copy(Paths.get("stubs/server/config.json"), config);
        server = startServer(config, folder.getRoot().toPath().resolve("feedback.jsonl"));
        // Cleared before Device and before the queue is fetched, so both singletons are created
        // again for this test's application.
        resetSingletons();
        // The Device is not kept; it is built only for what its construction sets up.
        new Device();
        VolleyUtils.getRequestQueue(app).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                configRequests++;
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finishedRequests++;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Stops at once, with no wait for open exchanges.
        server.stop(0);
        // Clears the singletons again and stops this test's queue so its threads do not carry on
        // into the next test.
        resetSingletons();
    }

    @Test
    public void lockScreenFetchesConfigAtMostEveryTwoHours() {
        openLockScreen();
        assertEquals(1, configRequests);
        // The fetch time is stored only after a response has been applied, so waiting for it means
        // the config has taken effect.
        waitFor(() -> PreferenceHelper.getLong(app, "fetch_remote_config_time", -1) != -1);
        // fbl 0 and fsl 1 of stubs/server/config.json
        assertFalse(PreferenceHelper.isBatteryLockEnabled(app));
        assertTrue(PrefUtils.isSimpleLockerOpen(app));

        // A second screen-off right after the fetch sends no new request.
        openLockScreen();
        assertEquals(1, configRequests);

        long fetched = PreferenceHelper.getLong(app, "fetch_remote_config_time", -1);
        // Moving the stored time back by 2 × 60 × 60 × 1000 = 7,200,000 ms makes a fetch due
        // again, so exactly two hours already counts as elapsed.
        PreferenceHelper.putValue(app, "fetch_remote_config_time", fetched - 2 * 60 * 60 * 1000);
        openLockScreen();
        assertEquals(2, configRequests);
    }

    @Test
    public void unforcedFlagsOnlyTurnOnWhatTheyName() throws Exception {
        // The config is rewritten under the mtb key, the same key as in the themeId the config
        // address asks for.
        Files.write(config, ("{\"mtb\": {\"status\": 1, \"sl\": true, \"bl\": false, \"fbl\": -1, \"fsl\": -1,"
                + " \"locker_t_n\": 0, \"ads\": []}}").getBytes("UTF-8"));
        // The battery lock key is set off first; the rewritten config must leave it off while
        // turning the simple locker key on.
        PrefUtils.putBoolean(app, "settings_battery_lock_key", false);
        openLockScreen();
        waitFor(() -> PreferenceHelper.getLong(app, "fetch_remote_config_time", -1) != -1);
        assertFalse(PreferenceHelper.isBatteryLockEnabled(app));
        assertTrue(PrefUtils.getBoolean(app, "simple_locker_open_key", false));
    }

    @Test
    public void failedFetchChangesNothingAndIsRetriedNextTime() {
        // With the server stopped, the fetch fails.
        server.stop(0);
        openLockScreen();
        waitFor(() -> finishedRequests == 1);
        // A failed fetch stores no fetch time and leaves the battery lock at its default of on.
        assertEquals(-1, PreferenceHelper.getLong(app, "fetch_remote_config_time", -1));
        assertTrue(PreferenceHelper.isBatteryLockEnabled(app));
        // No fetch time was stored, so the next screen-off sends the request again.
        openLockScreen();
        assertEquals(2, configRequests);
    }

    /** The screen goes off: ControlService's receiver opens the lock screen. */
    private void openLockScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the broadcast receiver and anything it posts before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        // Either of the two lock screen activities counts as the lock screen opening.
        assertTrue(Arrays.asList(NewSimpleLockActivity.class.getName(), SimpleLockerActivity.class.getName())
                .contains(lockScreen.getComponent().getClassName()));
    }

    /** Idles the main looper, where Volley delivers its answers, until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) {
        // 200 tries of 50 ms each give the 10 s limit; sleeping gives the network threads time
        // before each idle.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test error instead of being ignored.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last try.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Starts the server stand-in (in the default package, so reached by name) on a free port and points
     * both addresses of the app at it.
     */
    static HttpServer startServer(Path config, Path feedback) throws Exception {
        // The start method is static, so it is invoked with a null target; port 0 lets the system
        // pick a free port, read back from the server's address.
        HttpServer server = (HttpServer) Class.forName("ConfigFeedbackServer")
                .getMethod("start", int.class, Path.class, Path.class).invoke(null, 0, config, feedback);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("booster.config.url", host + "/config/v2/?themeId=mtb");
        System.setProperty("booster.feedback.url", host + "/feedback");
        return server;
    }

    /** The singletons hold the Context of the test that created them; a new process starts without them. */
    private static void resetSingletons() throws Exception {
        Field instance = RemoteConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a new manager.
        instance.set(null, null);
        Field queue = VolleyUtils.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // The old queue is stopped before it is dropped, so its dispatcher threads end.
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
        }
        queue.set(null, null);
    }
}
