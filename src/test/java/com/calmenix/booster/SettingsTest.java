/*
 * Robolectric only records the intents passed to startActivity, so these tests build each recorded
 * screen themselves with open and drive it further. The first test sets the package's version name
 * before launch and follows Settings to Ignore list and About. The second turns the smart locker
 * off and on, checks the stored preference each time, and sends a screen-off broadcast to see
 * whether a lock screen starts. Each intent is taken from the started-activity queue in order, so
 * the checks for nothing started see only what came after.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.NewSimpleLockActivity;
import com.calmenix.booster.ui.activity.SimpleLockerActivity;
import com.calmenix.booster.ui.activity.settings.AboutActivity;
import com.calmenix.booster.ui.activity.settings.SettingsActivity;
import com.calmenix.booster.ui.activity.settings.SmartLockerSettingsActivity;
import com.calmenix.booster.utils.config.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two screens of the home menu: Settings with its Ignore list and About rows, and the smart
 * locker switch that decides whether screen off opens the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric gives each test a new application, so preferences and started intents do not
     * carry over between the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRowsOpenIgnoreListAndAboutWithVersion() throws Exception {
        // The installed PackageInfo is changed before launch so that About reads this version and
        // the exact text "Version 2.7" can be checked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.7";
        Activity home = new Device().launch(4000);

        Activity settings = openFromMenu(home, R.id.setting_menu_settings);
        assertTrue(settings instanceof SettingsActivity);

        settings.findViewById(R.id.pref_ignore).performClick();
        assertTrue(open(shadowOf(app).getNextStartedActivity()) instanceof IgnoreListActivity);

        settings.findViewById(R.id.pref_about).performClick();
        Activity about = open(shadowOf(app).getNextStartedActivity());
        assertTrue(about instanceof AboutActivity);
        assertEquals("Version 2.7", ((TextView) about.findViewById(R.id.about_versions)).getText().toString());
    }

    @Test
    public void smartLockerSwitchDecidesWhetherScreenOffLocks() {
        Activity home = new Device().launch(4000);

        Activity locker = openFromMenu(home, R.id.setting_menu_smart_locker);
        assertTrue(locker instanceof SmartLockerSettingsActivity);
        CompoundButton lockSwitch = lockerSwitch(locker);
        // The switch starts on with no stored value.
        assertTrue(lockSwitch.isChecked());

        // The click goes to the row, not the switch, so the row must pass the toggle on.
        locker.findViewById(R.id.pref_smart_locker).performClick();
        assertFalse(lockSwitch.isChecked());
        // The default here is true, so false proves a false value was written, not just that the
        // key is missing; the check after turning it on uses false as default for the same reason.
        assertFalse(PrefUtils.getPrefs(app).getBoolean("simple_locker_open_key", true));
        screenOff();
        // Only the smart locker screen's start was queued before, and open took it, so any intent
        // here would come from the screen-off broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opened again, the switch shows the stored value; turned on, screen off locks again.
        locker = openFromMenu(home, R.id.setting_menu_smart_locker);
        lockSwitch = lockerSwitch(locker);
        assertFalse(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertTrue(PrefUtils.getPrefs(app).getBoolean("simple_locker_open_key", false));
        screenOff();
        String lockScreen = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        // Either lock screen passes; on failure the message is the class that did start.
        assertTrue(lockScreen, Arrays.asList(NewSimpleLockActivity.class.getName(),
                SimpleLockerActivity.class.getName()).contains(lockScreen));
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast reaches receivers through the main looper, so it must be run before
        // checking what started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title's menu button, then the menu entry, and opens the screen the entry starts. */
    static Activity openFromMenu(Activity home, int entryId) {
        home.findViewById(R.id.main_title_right_button).performClick();
        // A second of main-looper time lets posted work and animations of the menu finish, so the
        // entry is shown and takes the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(entryId).performClick();
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Creates and shows the activity an intent names, as the system would on startActivity. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, postCreate, resume and visible;
            // passing the intent keeps its extras available to getIntent.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static CompoundButton lockerSwitch(Activity locker) {
        ViewGroup row = (ViewGroup) locker.findViewById(R.id.pref_smart_locker);
        // Depends on the switch being the last child of the row's layout; a different last child
        // makes this cast throw.
        return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
    }
}
