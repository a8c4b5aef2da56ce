/*
 * Checks the lock screens that the app opens from system broadcasts: screen off, charging and
 * phone state. Each broadcast goes through the app's own receivers; started() then collects the
 * single activity intent the app sent, and open() builds that activity from it and lets it run. A
 * stored locker_random_num picks NewSimpleLockActivity or SimpleLockerActivity. The tests check
 * the time, date, RAM and battery shown, when nothing opens, swipe-to-close, the RAM gauge colour
 * and the ad cards filled from served test ads.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmenix.booster.receiver.SystemEventListener;
import com.calmenix.booster.receiver.SystemEventRegistrar;
import com.calmenix.booster.ui.activity.NewSimpleLockActivity;
import com.calmenix.booster.ui.activity.SimpleLockerActivity;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.config.RemoteConfigManager;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.calmenix.booster.utils.memory.ProcessScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen as ControlService opens it: broadcasts go to the app's own receivers, and the
 * activity the app starts is then created from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    @Before
    public void startApp() throws Exception {
        // Each test is a new process, but Robolectric keeps the app's statics: drop the config
        // singleton, which holds the previous test's application and so its preferences.
        Field instance = RemoteConfigManager.class.getDeclaredField("instance");
        // The field is private, so it is reached through reflection.
        instance.setAccessible(true);
        instance.set(null, null);
        // The remote config fetched on every start goes nowhere.
        System.setProperty("booster.config.url", "http://127.0.0.1:9/");
        // Devices are rebuilt per test, and the services the app started are run before each test.
        device = new Device();
        device.runStartedServices();
        // Above the locker threshold 0: the new lock screen.
        PreferenceHelper.putValue(app, "locker_random_num", 5);
    }

    @Test
    public void screenOffOpensLockScreenWithTimeDateRamAndBattery() {
        Locale.setDefault(Locale.GERMANY);
        battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING);
        String timeBefore = CommonUtils.getCurrentTimeText(app);
        Activity lock = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), NewSimpleLockActivity.class);

        String time = text(lock, R.id.simple_locker_time);
        // The time is read before the broadcast, so a minute that turns over in between is
        // accepted too.
        assertTrue(time, time.equals(timeBefore) || time.equals(CommonUtils.getCurrentTimeText(app)));
        assertEquals(CommonUtils.getCurrentDateText(app), text(lock, R.id.simple_locker_date));
        assertEquals(ProcessScanner.getMemoryPercent(app) + "%", text(lock, R.id.simple_locker_cup_pb_tv));
        assertEquals("42%", text(lock, R.id.simple_locker_cup_battery_pb_tv));
        // The charge label stays hidden because the battery was sent as discharging.
        assertFalse(lock.findViewById(R.id.simple_locker_charge_tv).isShown());
        // The battery percent leaves the device's locale as it was.
        assertEquals(Locale.GERMANY, Locale.getDefault());
    }

    @Test
    public void batteryUpdateReachesListenerWithItsLevelAndTemperature() {
        final int[] got = new int[2];
        // The registrar is tested with no activity; only level and temperature are recorded.
        new SystemEventRegistrar(app, new SystemEventListener() {
            public void onTimeChanged(String timeText) {}
            public void onDateChanged(String dateText) {}
            public void onBatteryChanged(Intent intent) {}
            public void onBatteryLevel(int level) { got[0] = level; }
            public void onBatteryTemperature(int temperature) { got[1] = temperature; }
            public void onHomeKeyPressed() {}
        });
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        // Delivers the queued broadcast before reading what the listener got.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{42, 31}, got);
    }

    @Test
    public void swipingRightClosesLockScreen() {
        Activity lock = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), NewSimpleLockActivity.class);
        // The swipe layout comes from the activity's own getter.
        swipeRight(((NewSimpleLockActivity) lock).getSwipeLayout());
        assertTrue(lock.isFinishing());

        // The ad locker: its ad area is only the sheet at the bottom, so a swipe across the middle
        // closes it too.
        PreferenceHelper.putValue(app, "locker_random_num", 0);
        Activity locker = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), SimpleLockerActivity.class);
        swipeRight(((SimpleLockerActivity) locker).getSwipeLayout());
        assertTrue(locker.isFinishing());
    }

    /** A steady half-second drag from the left edge across the middle, over 60% of the width. */
    private static void swipeRight(View swipeLayout) {
        // Drags along the vertical middle; for a 1000-pixel width, each move adds 60 pixels and
        // the lift happens at x = 620.
        int width = swipeLayout.getWidth(), y = swipeLayout.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves come every 50 ms, so the speed stays steady and does not read as a fling.
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 20 + i * width * 0.06f, y, 0));
        }
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(down, down + 550, MotionEvent.ACTION_UP, 20 + width * 0.6f, y, 0));
        // A second of looper time lets the close animation finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void screenOffOpensNothingWithLockerOffOrDuringCall() {
        PreferenceHelper.setSimpleLockerOpen(app, false);
        // With the locker off, screen off starts no activity at all.
        assertNull(send(new Intent(Intent.ACTION_SCREEN_OFF)));
        PreferenceHelper.setSimpleLockerOpen(app, true);

        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            // While the phone rings or a call is in progress, screen off opens nothing.
            assertNull(state, send(new Intent(Intent.ACTION_SCREEN_OFF)));
        }
        // Back to idle, so screen off opens the lock screen again.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(NewSimpleLockActivity.class.getName(), send(new Intent(Intent.ACTION_SCREEN_OFF)).getComponent().getClassName());
    }

    @Test
    public void chargingOpensLockScreenOncePerSession() {
        Activity lock = open(battery(80, BatteryManager.BATTERY_STATUS_CHARGING), NewSimpleLockActivity.class);
        // Charging shows the charge label that a screen-off open hides.
        assertTrue(lock.findViewById(R.id.simple_locker_charge_tv).isShown());
        // Further updates in the same charging session, even when full, open nothing more.
        assertNull(battery(81, BatteryManager.BATTERY_STATUS_CHARGING));
        assertNull(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        // Discharging sends plugged 0, which ends the session; the next charging update opens the
        // lock screen again.
        assertNull(battery(99, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(NewSimpleLockActivity.class.getName(),
                battery(99, BatteryManager.BATTERY_STATUS_CHARGING).getComponent().getClassName());
    }

    @Test
    public void storedLockerNumberPicksLockScreenKind() {
        PreferenceHelper.putValue(app, "locker_random_num", 0);
        Activity locker = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), SimpleLockerActivity.class);
        assertEquals(ProcessScanner.getMemoryPercent(app) + "%", text(locker, R.id.simple_locker_cup_pb_tv));

        // A number drawn once is kept: every later screen off opens the same kind.
        PreferenceHelper.putValue(app, "locker_random_num", -1);
        String first = send(new Intent(Intent.ACTION_SCREEN_OFF)).getComponent().getClassName();
        int drawn = PreferenceHelper.getInt(app, "locker_random_num", -1);
        // The drawn number lies between 0 and 9, and only 0 picks the ad locker.
        assertTrue(String.valueOf(drawn), drawn >= 0 && drawn <= 9);
        assertEquals(drawn == 0 ? SimpleLockerActivity.class.getName() : NewSimpleLockActivity.class.getName(), first);
        for (int i = 0; i < 5; i++) {
            assertEquals(first, send(new Intent(Intent.ACTION_SCREEN_OFF)).getComponent().getClassName());
        }
        assertEquals(drawn, PreferenceHelper.getInt(app, "locker_random_num", -1));
    }

    @Test
    public void ramGaugeTurnsRedAboveThreeQuartersUnlessJustBoosted() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Available memory is a tenth of the total, so 90% is in use, above the 75% mark.
        memoryInfo.availMem = ProcessScanner.getTotalMemory() / 10;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Activity lock = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), NewSimpleLockActivity.class);
        TextView ram = lock.findViewById(R.id.simple_locker_cup_pb_tv);
        assertEquals(ProcessScanner.getMemoryPercent(app) + "%", ram.getText().toString());
        assertEquals(app.getResources().getColor(R.color.danger_memory_color), ram.getCurrentTextColor());

        // Right after a boost the gauge shows the boosted percent, in white.
        PreferenceHelper.setLastBoostTime(app, System.currentTimeMillis());
        PreferenceHelper.setCleanedMemoryPercent(app, 80);
        lock = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), NewSimpleLockActivity.class);
        ram = lock.findViewById(R.id.simple_locker_cup_pb_tv);
        assertEquals("80%", ram.getText().toString());
        assertEquals(app.getResources().getColor(R.color.white), ram.getCurrentTextColor());
    }

    @Test
    public void lockScreensShowServedAdCards() throws Exception {
        // The served ad uses resource images as its icon and cover.
        AdLoader.serveForTest("Ad headline", "Ad body", "Install", image(R.drawable.ic_default_app), image(R.drawable.bg_float_start_clean));
        Activity lock = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), NewSimpleLockActivity.class);
        assertTrue(lock.findViewById(R.id.fl_adplaceholder).isShown());
        assertEquals("Ad headline", text(lock, R.id.appinstall_headline));
        assertEquals("Install", text(lock, R.id.appinstall_call_to_action));

        PreferenceHelper.putValue(app, "locker_random_num", 0);
        // locker_random_num 0 switches the next screen off to the ad locker.
        NativeAd.serveForTest("First ad", "Body", "Open now", "Open", image(R.drawable.ic_default_app).toString(), image(R.drawable.bg_float_start_clean).toString());
        Activity locker = open(send(new Intent(Intent.ACTION_SCREEN_OFF)), SimpleLockerActivity.class);
        assertEquals("First ad", text(locker, R.id.simple_locker_ad_title));
        assertEquals("Open now", text(locker, R.id.battery_ad_action_tv));
        // A next ad without a cover image (the stand-in always makes one: taken out here) counts as
        // failed, and the card keeps its ad.
        NativeAd.serveForTest("No cover", "Body", "Open now", "Open", image(R.drawable.ic_default_app).toString(), null);
        // The served ad and its cover are private statics of NativeAd, reached through reflection.
        Field served = NativeAd.class.getDeclaredField("testAd"), cover = NativeAd.class.getDeclaredField("cover");
        served.setAccessible(true);
        cover.setAccessible(true);
        // Clearing the cover on the ad about to be served makes that load fail.
        cover.set(served.get(null), null);
        // A click on the ad image starts loading the next ad.
        locker.findViewById(R.id.battery_ad_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First ad", text(locker, R.id.simple_locker_ad_title));
        // A click on the ad reaches onAdClicked and brings the next ad into the card.
        NativeAd.serveForTest("Second ad", "Body", "Open now", "Open", image(R.drawable.ic_default_app).toString(), image(R.drawable.bg_float_start_clean).toString());
        locker.findViewById(R.id.battery_ad_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second ad", text(locker, R.id.simple_locker_ad_title));
    }

    private static Uri image(int drawable) {
        // An android.resource URI that names the drawable by its numeric id.
        return Uri.parse("android.resource://com.calmenix.booster/" + drawable);
    }

    /** Sends a sticky battery update, as the system does. Returns the activity the app started, if any. */
    private Intent battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_DISCHARGING ? 0 : BatteryManager.BATTERY_PLUGGED_AC);
        // Sticky, so a receiver registered later also gets the last battery state.
        app.sendStickyBroadcast(intent);
        return started();
    }

    /** Sends a broadcast. Returns the activity the app started, if any. */
    private Intent send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        return started();
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Asserts that a broadcast starts at most one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        return intent;
    }

    /** Creates the activity the app started, as the system would, and lets it run a moment. */
    private Activity open(Intent intent, Class<? extends Activity> expected) {
        // Fails early if the app picked the other lock screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        // Lets the new activity load its clock, gauges and ads before the checks.
        device.run(500);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
