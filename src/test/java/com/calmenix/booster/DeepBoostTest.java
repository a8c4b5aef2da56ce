/*
 * Drives the deep boost end to end under Robolectric. A Device hosts the app's services,
 * connectService binds MyAccessibilityService by hand and openScan brings up the finished scan
 * list. Each test then feeds the service hand-built Settings window events and checks which nodes
 * it clicked, which global actions it took, which activities started and whether the
 * NewDeepCleanView overlay is still in the window manager. Node trees come from node and page and
 * events from window, while SearchableNodeInfo supplies the text search over those trees. The
 * service field ties connectService, the tests and tearDown together.
 */
package com.calmenix.booster;

import android.accessibilityservice.AccessibilityService;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import com.calmenix.booster.accessibility.MyAccessibilityService;
import com.calmenix.booster.accessibility.WindowUtils;
import com.calmenix.booster.accessibility.view.NewDeepCleanView;
import com.calmenix.booster.ui.activity.BoostResultActivity;
import com.calmenix.booster.ui.activity.BoostScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.calmenix.booster.BoostScreens.rows;
import static com.calmenix.booster.BoostScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SearchableNodeInfo shadows every AccessibilityNodeInfo in these tests, so the text search run on
 * the trees built by page finds their buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ProcessActivityManager.class, DeepBoostTest.SearchableNodeInfo.class})
public class DeepBoostTest {

    // Class name given to details-page events. Events with any other class name, such as
    // android.app.AlertDialog, play other Settings windows.
    private static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";
    // What getPerformedActions reports for a node clicked exactly once, kept ready for
    // assertEquals.
    private static final List<Integer> CLICKED = Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK);

    private final Application app = RuntimeEnvironment.getApplication();
    private final RunningApps apps = new RunningApps();
    // Set by connectService and nulled by a test that destroys the service itself, so tearDown
    // calls onDestroy only while the service is still bound.
    private MyAccessibilityService service;

    @After
    public void tearDown() {
        if (service != null) {
            // The system unbinds the service.
            service.onDestroy();
        }
        apps.stopAll();
    }

    @Test
    public void deepBoostForceStopsEachSelectedAppInTurnThenShowsResult() throws Exception {
        apps.start("com.example.deep.one", 5000);
        apps.start("com.example.deep.two", 4000);
        apps.start("com.example.deep.three", 3000);
        apps.start("com.example.deep.four", 1000);
        RunningApps.install("com.example.deep.one", "One", false);
        RunningApps.install("com.example.deep.two", "Two", false);
        RunningApps.install("com.example.deep.three", "Three", false);
        RunningApps.install("com.example.deep.four", "Four", true);
        Device device = new Device();
        connectService(device);
        ActivityController<BoostScanActivity> scanScreen = openScan(device);
        BoostScanActivity scan = scanScreen.get();
        // Unticking Two leaves One, Three and Four selected, which is why the overlay counts to 3.
        rows(scan).get("Two").findViewById(R.id.item_container).performClick();

        scan.findViewById(R.id.boost_clean_btn).performClick();
        // One second is more than the 800 ms intro that
        // overlayOpensTheBeamThenCountsTheAppsToClean measures, so by now the overlay counts and
        // the first details page has been requested.
        device.run(1000);
        // The overlay counts through the three selected apps.
        assertTrue(text(overlay(), R.id.boostingText).endsWith(" / 3"));

        // One: Force stop, then OK in the confirm dialog, then back from the details page.
        assertDetailsOpened("com.example.deep.one");
        AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop", true);
        service.onAccessibilityEvent(window(DETAILS, page("One", forceStop)));
        assertEquals(CLICKED, shadowOf(forceStop).getPerformedActions());
        AccessibilityNodeInfo cancel = node("android.widget.Button", "Cancel", true);
        AccessibilityNodeInfo ok = node("android.widget.Button", "OK", true);
        // Both dialog buttons are in the tree, and the dialog's message also contains the words
        // force stop. The next two assertions check that only OK is clicked.
        service.onAccessibilityEvent(window("android.app.AlertDialog", page("Force stop?",
                node("android.widget.TextView", "If you force stop an app, it may misbehave.", true), cancel, ok)));
        assertEquals(CLICKED, shadowOf(ok).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
        // Delivering the details page again with Force stop disabled shows the app as stopped.
        // Only then does the service go back, which is the single GLOBAL_ACTION_BACK so far.
        service.onAccessibilityEvent(window(DETAILS, page("One", node("android.widget.Button", "Force stop", false))));
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        // Two was unticked, so the next details page the service requests is Three's.
        device.run(1000);

        // Two is unticked; Three is already stopped, so its greyed Force stop is left alone.
        assertDetailsOpened("com.example.deep.three");
        AccessibilityNodeInfo stopped = node("android.widget.Button", "Force stop", false);
        // Three arrives already greyed, so no click is made, yet the service still goes back: two
        // back actions in all.
        service.onAccessibilityEvent(window(DETAILS, page("Three", stopped)));
        assertTrue(shadowOf(stopped).getPerformedActions().isEmpty());
        assertEquals(2, shadowOf(service).getGlobalActionsPerformed().size());
        // Four opens no details page, so these two seconds cover the wait until the result page
        // starts.
        device.run(2000);

        // Four is a system app: no details page; the result page follows and the overlay goes.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        // The default of true makes a missing show_anim extra fail this check just as a true value
        // would.
        assertFalse(result.getBooleanExtra("show_anim", true));
        // One more second lets the overlay leave the window manager. The scan screen must then be
        // finishing, and its controller is driven through pause, stop and destroy.
        device.run(1000);
        assertNull(overlay());
        assertTrue(scan.isFinishing());
        scanScreen.pause().stop().destroy();
    }

    @Test
    public void homeKeyCancelsTheDeepBoostAndBringsTheListBack() throws Exception {
        apps.start("com.example.deep.one", 3000);
        apps.start("com.example.deep.two", 1000);
        RunningApps.install("com.example.deep.one", "One", false);
        RunningApps.install("com.example.deep.two", "Two", false);
        Device device = new Device();
        connectService(device);
        BoostScanActivity scan = openScan(device).get();
        View clean = scan.findViewById(R.id.boost_clean_btn);
        clean.performClick();
        device.run(1000);
        assertDetailsOpened("com.example.deep.one");

        // A Home press makes the system send ACTION_CLOSE_SYSTEM_DIALOGS, so this broadcast plays
        // one in the middle of the run.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        device.run(1000);

        assertNull(overlay());
        // Once the overlay is gone, the scan screen's status bar must be back to anim_end_color.
        assertEquals(scan.getResources().getColor(R.color.anim_end_color), scan.getWindow().getStatusBarColor());
        assertFalse(scan.isFinishing());
        Map<String, View> rows = rows(scan);
        // Both rows come back in their first order and still ticked, so the cancelled run removed
        // nothing from the list.
        assertEquals(Arrays.asList("One", "Two"), Arrays.asList(rows.keySet().toArray()));
        for (View row : rows.values()) {
            assertTrue(((CheckBox) row.findViewById(R.id.scan_item_cb)).isChecked());
        }
        // The service leaves a details page the user opens afterwards alone, and nothing else opens.
        AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop", true);
        service.onAccessibilityEvent(window(DETAILS, page("One", forceStop)));
        assertTrue(shadowOf(forceStop).getPerformedActions().isEmpty());
        // Three seconds is enough time for another details page or the result page to start, and
        // none does.
        device.run(3000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clean again starts over.
        clean.performClick();
        // The second Clean must begin again from One, not from where the cancelled run stopped.
        device.run(1000);
        assertDetailsOpened("com.example.deep.one");
    }

    @Test
    public void serviceUnboundDuringTheOverlayIntroStopsTheDeepBoost() throws Exception {
        apps.start("com.example.deep.one", 3000);
        RunningApps.install("com.example.deep.one", "One", false);
        Device device = new Device();
        connectService(device);
        openScan(device).get().findViewById(R.id.boost_clean_btn).performClick();

        // The system unbinds the service during the overlay's intro, which still ends and opens nothing.
        service.onDestroy();
        // Clearing the field keeps tearDown from calling onDestroy a second time. The two seconds
        // that follow outlast the 800 ms intro, and still nothing starts.
        service = null;
        device.run(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void overlayOpensTheBeamThenCountsTheAppsToClean() {
        // The overlay goes straight into the window manager, so it is laid out and animated with
        // no service, scan or activity involved.
        NewDeepCleanView overlay = new NewDeepCleanView(app);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(overlay, WindowUtils.createLayoutParams());
        // Two apps to count and an empty listener, because only the overlay's views are checked.
        overlay.startPreparingAnim(2, new AnimatorListenerAdapter() {
        });
        // The UFO flies in for 500 ms, then the beam opens for 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        // At 650 ms the beam, which starts at 500 ms, is partway open, so its height is already
        // above zero. At 1150 ms the 800 ms intro is over and the counter shows the first of two.
        assertTrue(overlay.findViewById(R.id.ufo_light).getHeight() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Boost: 1 / 2", text(overlay, R.id.boostingText));
    }

    /** The system binds the enabled accessibility service. */
    private void connectService(Device device) throws Exception {
        // getDeclaredMethod finds onServiceConnected only if MyAccessibilityService overrides it
        // itself, and throws NoSuchMethodException otherwise. setAccessible lets the test call the
        // protected method the way the system does after binding.
        service = device.service(MyAccessibilityService.class.getName());
        Method onServiceConnected = MyAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        onServiceConnected.setAccessible(true);
        onServiceConnected.invoke(service);
    }

    private static ActivityController<BoostScanActivity> openScan(Device device) throws InterruptedException {
        // The app's own entry point records the start. startNext then shows the screen from that
        // intent, and eight seconds of play follow the scan so that rows reads a populated list.
        BoostScanActivity.startBoostScanOrResult(RuntimeEnvironment.getApplication(), null, null);
        ActivityController<BoostScanActivity> scan = BoostScreens.startNext(BoostScanActivity.class);
        BoostScreens.awaitScanAndPlay(device, 8000);
        return scan;
    }

    private void assertDetailsOpened(String packageName) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // details pages in the order they were opened.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + packageName, details.getData().toString());
    }

    /** The deep-clean overlay shown in the window manager, or null. */
    private View overlay() {
        // The shadow records every view added through WindowManager.addView and not yet removed.
        // The overlay is told apart by its type, and a null result means it has been removed.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof NewDeepCleanView) {
                return view;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo node(String className, String text, boolean enabled) {
        // Every node comes from obtain() and is configured here. Passing enabled as false gives
        // the greyed Force stop of an app that is already stopped.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setEnabled(enabled);
        return node;
    }

    /** A window's content: a title and the given views. */
    private static AccessibilityNodeInfo page(String title, AccessibilityNodeInfo... views) {
        // The root has null text, so the text search never returns it. The title is a child like
        // the other views, so its text is searched as well.
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, true);
        shadowOf(root).addChild(node("android.widget.TextView", title, true));
        for (AccessibilityNodeInfo view : views) {
            shadowOf(root).addChild(view);
        }
        return root;
    }

    /** The event of a Settings window coming up with the given content. */
    private static AccessibilityEvent window(String className, AccessibilityNodeInfo content) {
        // A TYPE_WINDOW_STATE_CHANGED event from com.android.settings. The shadow's source node is
        // what the service reaches as the window's content.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        shadowOf(event).setSourceNode(content);
        return event;
    }

    /**
     * The system's text search in a window's nodes, which Robolectric leaves out: the nodes whose
     * text contains the given text, ignoring case.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class SearchableNodeInfo extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo realNode;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            // Lowers the query once and walks the tree depth first from this node, the node itself
            // included, so matches come back in tree order. A null query throws
            // NullPointerException, and an empty query matches every node that has text.
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(realNode, text.toLowerCase(Locale.ROOT), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
            // A node with null text is never a match, but its children are still searched.
            if (node.getText() != null && node.getText().toString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, found);
            }
        }
    }
}
