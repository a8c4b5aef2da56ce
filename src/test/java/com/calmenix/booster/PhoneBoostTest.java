/*
 * Robolectric tests for the phone-boost scan: the scan screen lists running apps from RunningApps,
 * the user unticks rows, and the clean button kills only the ticked processes before the result
 * page opens. The end-to-end tests move between screens with BoostScreens.startNext and let the
 * scan and its list animation finish with awaitScanAndPlay on a Device clock. Other tests check
 * the scan's filtering, BoostService's listener callbacks and worker thread, and the adapter,
 * clean button and item animator on their own, hosted in a bare Activity and driven by idling the
 * main looper. Every process a test starts is ended in stopApps.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.ui.activity.BoostResultActivity;
import com.calmenix.booster.ui.activity.BoostScanActivity;
import com.calmenix.booster.ui.activity.adapter.BoostScanRecyclerAdapter;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.MemoryFormatter;
import com.calmenix.booster.whitelist.WhitelistManager;
import com.calmenix.booster.widget.FloatShadowButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.calmenix.booster.BoostScreens.rows;
import static com.calmenix.booster.BoostScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ProcessActivityManager.class)
public class PhoneBoostTest {

    /**
     * A new instance per test, so stopApps ends only the processes this test started.
     */
    private final RunningApps apps = new RunningApps();

    @After
    public void stopApps() {
        apps.stopAll();
    }

    @Test
    public void boostListsRunningAppsAndKillsOnlyTheTickedOnes() throws Exception {
        // The three apps differ in their second argument; the later assertions expect them listed
        // as One, Two, Three.
        Process one = apps.start("com.example.boost.one", 5000);
        Process two = apps.start("com.example.boost.two", 3000);
        Process three = apps.start("com.example.boost.three", 1000);
        RunningApps.install("com.example.boost.one", "One", false);
        RunningApps.install("com.example.boost.two", "Two", false);
        RunningApps.install("com.example.boost.three", "Three", false);
        Device device = new Device();
        Activity home = device.launch(4000);

        home.findViewById(R.id.boost_entry_layout).performClick();
        ActivityController<BoostScanActivity> scanScreen = BoostScreens.startNext(BoostScanActivity.class);
        BoostScanActivity scan = scanScreen.get();
        View clean = scan.findViewById(R.id.boost_clean_btn);
        BoostScreens.awaitScanAndPlay(device, 8000);

        Map<String, View> rows = rows(scan);
        assertEquals(Arrays.asList("One", "Two", "Three"), Arrays.asList(rows.keySet().toArray()));
        // One's and Three's sizes are kept because the result page must show exactly their sum.
        long sizeOne = RunningApps.privateDirty(one.pid()), sizeThree = RunningApps.privateDirty(three.pid());
        assertEquals(MemoryFormatter.formatSizeCompact(sizeOne), text(rows.get("One"), R.id.memory_text_view));
        assertEquals(MemoryFormatter.formatSizeCompact(RunningApps.privateDirty(two.pid())),
                text(rows.get("Two"), R.id.memory_text_view));
        assertEquals(MemoryFormatter.formatSizeCompact(sizeThree), text(rows.get("Three"), R.id.memory_text_view));
        // Every scanned row starts ticked, so by default clean would kill all listed apps.
        for (View row : rows.values()) {
            assertTrue(((CheckBox) row.findViewById(R.id.scan_item_cb)).isChecked());
        }
        // The header memory text is only checked for the " / " separator between its two values.
        assertTrue(text(scan.getWindow().getDecorView(), R.id.head_memory_use).contains(" / "));
        // The clean button (gone in the layout) shows once the list has animated in.
        assertEquals(View.VISIBLE, clean.getVisibility());

        // Clicking the row container, not the checkbox, toggles the tick, here from on to off.
        rows.get("Two").findViewById(R.id.item_container).performClick();
        assertFalse(((CheckBox) rows.get("Two").findViewById(R.id.scan_item_cb)).isChecked());
        clean.performClick();
        device.run(3000);
        // The result page is reached through the started intent, after the clean run has had three
        // seconds.
        BoostResultActivity result = BoostScreens.startNext(BoostResultActivity.class).get();
        // The scan screen finishes as the result page opens.
        assertTrue(scan.isFinishing());
        // The scan screen is driven by its controller, so the test moves it through pause, stop
        // and destroy itself.
        scanScreen.pause().stop().destroy();
        device.run(5000);

        // Two was unticked, so the freed amount is One plus Three; the formatted value is split
        // into size and unit, each shown in its own view.
        FormattedMemory freed = MemorySizeFormatter.format(result, sizeOne + sizeThree);
        assertEquals(freed.size, text(result.getWindow().getDecorView(), R.id.result_mem_title_tv));
        assertEquals(freed.unit, text(result.getWindow().getDecorView(), R.id.memory_unit));
        // One and Three must exit while Two, unticked, stays alive.
        assertTrue(one.waitFor(10, TimeUnit.SECONDS));
        assertTrue(three.waitFor(10, TimeUnit.SECONDS));
        assertTrue(two.isAlive());

        // Within two minutes of a boost the entry goes straight to the result page.
        Application app = RuntimeEnvironment.getApplication();
        BoostScanActivity.startBoostScanOrResult(app, null, null);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void scanLeavesOutWhatItMustNotKillAndKeepsTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // First in /proc: a process whose package the package manager does not know (being removed).
        apps.start("com.example.boost.gone", 500);
        apps.start(app.getPackageName(), 500);
        apps.start("com.example.boost.kept", 500);
        apps.start("com.example.boost.one", 500);
        RunningApps.install("com.example.boost.kept", "Kept", false);
        RunningApps.install("com.example.boost.one", "One", false);
        // Whitelisting Kept after install means only the whitelist, not a missing package, keeps
        // it out of the list.
        WhitelistManager.getInstance(app).addPackage("com.example.boost.kept");
        Device device = new Device();

        // No boost has happened in this test, so the helper opens the scan screen rather than the
        // result page.
        BoostScanActivity.startBoostScanOrResult(app, null, null);
        BoostScanActivity scan = BoostScreens.startNext(BoostScanActivity.class).get();
        BoostScreens.awaitScanAndPlay(device, 8000);

        // Of the four running processes only One is listed: the unknown package, the app's own
        // package and the whitelisted one are left out.
        assertEquals(Arrays.asList("One"), Arrays.asList(rows(scan).keySet().toArray()));
    }

    @Test
    public void scanTellsEachFoundAppByPackageAndEndsItsThread() throws Exception {
        apps.start("com.example.boost.one", 500);
        RunningApps.install("com.example.boost.one", "One", false);
        Device device = new Device();
        BoostService service = device.service(BoostService.class.getName());
        List<String> found = new ArrayList<>();
        // A one-element array lets the anonymous listener store the thread, since captured locals
        // must be effectively final.
        Thread[] worker = new Thread[1];
        service.setListener(new BoostService.ScanListener() {
            @Override
            public void onProgress(int percent) {
                // The thread that reports progress is taken as the scan's worker; if no progress
                // were reported, worker[0] would stay null and the join below would throw.
                worker[0] = Thread.currentThread();
            }

            @Override
            public void onScanComplete(List<AppProcessInfo> infos) {
            }

            @Override
            public void onAppFound(AppProcessInfo appProcessInfo) {
                // Only package names are recorded, so the check below tells apps apart by package,
                // not by label.
                found.add(appProcessInfo.packageName);
            }
        });
        service.startScan();
        BoostScreens.awaitScanAndPlay(device, 0);

        assertEquals(Arrays.asList("com.example.boost.one"), found);
        // Each scan's pool ends its thread when the scan is done, so threads do not pile up.
        worker[0].join(5000);
        // join waits at most five seconds; the thread must have ended by then.
        assertFalse(worker[0].isAlive());
    }

    @Test
    public void scanListShowsOnlyTheLatestItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // The list gets the scan screen's recycler id; rows(activity) reads the rows from the
        // activity afterwards.
        list.setId(R.id.run_app_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BoostScanRecyclerAdapter adapter = new BoostScanRecyclerAdapter(activity, null);
        list.setAdapter(adapter);
        activity.setContentView(list);

        // Each setItems replaces the whole list rather than adding to it, and each second of
        // idling lets the change animations finish before rows are read.
        adapter.setItems(Arrays.asList(scanned("One"), scanned("Two")));
        idle(1000);
        assertEquals(Arrays.asList("One", "Two"), new ArrayList<>(rows(activity).keySet()));
        adapter.setItems(Arrays.asList(scanned("Three")));
        idle(1000);
        assertEquals(Arrays.asList("Three"), new ArrayList<>(rows(activity).keySet()));
        // An empty list must leave no child views at all once the removals have played out.
        adapter.setItems(Collections.<AppProcessInfo>emptyList());
        idle(1000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void cleanButtonShownAgainAfterHidingIsFullSizeAndOpaque() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatShadowButton button = new FloatShadowButton(activity);
        activity.setContentView(button);
        // The button is hidden with its animation and then set gone, leaving the scale and alpha
        // the hide animation ended on.
        button.hideWithAnimation(null);
        idle(1000);
        button.setVisibility(View.GONE);

        // showWithBounce must bring scale and alpha back to exactly 1, with no tolerance, and not
        // stay at the values left by the hide.
        button.showWithBounce();
        idle(1000);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(1f, button.getScaleX(), 0f);
        assertEquals(1f, button.getScaleY(), 0f);
        assertEquals(1f, button.getAlpha(), 0f);
    }

    @Test
    public void removedRowsLeaveTheListAndTheAnimatorEnds() throws Exception {
        // Seven apps, each with its own label, so that some rows exist only after the list is
        // scrolled.
        for (int i = 1; i <= 7; i++) {
            apps.start("com.example.boost.row" + i, 500);
            RunningApps.install("com.example.boost.row" + i, "Row " + i, false);
        }
        Device device = new Device();
        BoostScanActivity.startBoostScanOrResult(RuntimeEnvironment.getApplication(), null, null);
        BoostScanActivity scan = BoostScreens.startNext(BoostScanActivity.class).get();
        BoostScreens.awaitScanAndPlay(device, 8000);
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.run_app_recycler_view);
        // The rows at the end are made by scrolling, so no add animation ran on them.
        list.scrollBy(0, 10000);
        device.run(500);
        // The first row is toggled, so the rows removed below include both ticked and unticked
        // ones.
        rows(scan).values().iterator().next().findViewById(R.id.item_container).performClick();

        ((BoostScanRecyclerAdapter) list.getAdapter()).clear();
        // A short run starts the remove animations before the test asks whether they are running.
        device.run(100);
        final boolean[] told = {false};
        // ItemAnimator.isRunning with a listener calls it at once if nothing is running, or else
        // when all animations finish, so told[0] records that the callback came.
        list.getItemAnimator().isRunning(() -> told[0] = true);
        device.run(1000);
        // The removed rows, ticked or not, are detached, and whoever waits on the animations is told.
        assertEquals(0, list.getChildCount());
        assertFalse(list.getItemAnimator().isRunning());
        assertTrue(told[0]);
    }

    /**
     * Builds the minimal scan item the adapter needs: a label and a package derived from it, other
     * fields left at their defaults.
     */
    private static AppProcessInfo scanned(String name) {
        AppProcessInfo info = new AppProcessInfo();
        info.appName = name;
        info.packageName = "com.example." + name;
        return info;
    }

    /**
     * Advances the main looper's clock by the given time, running posted tasks and animation
     * frames that fall due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
