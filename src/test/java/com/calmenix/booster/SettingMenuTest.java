/*
 * Opens the home screen's settings menu from the title's right button and checks each way out of
 * it. Each menu entry must start its settings screen and hide the menu. A tap on the menu outside
 * its entries, or back, must only hide it and start nothing.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.view.View;

import com.calmenix.booster.ui.activity.settings.SettingsActivity;
import com.calmenix.booster.ui.activity.settings.SmartLockerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {

    @Test
    public void titleRightButtonOpensMenuWhoseEntriesOpenTheSettingsScreens() {
        Device device = new Device();
        Activity home = device.launch(2000);
        View menu = home.findViewById(R.id.setting_menu_view);
        assertEquals(View.GONE, menu.getVisibility());

        // openMenu asserts the menu is visible, so a menu that fails to reopen fails there rather
        // than at a later check.
        openMenu(home, device);
        home.findViewById(R.id.setting_menu_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextScreen(home));
        assertEquals(View.GONE, menu.getVisibility());

        openMenu(home, device);
        home.findViewById(R.id.setting_menu_smart_locker).performClick();
        assertEquals(SmartLockerSettingsActivity.class.getName(), nextScreen(home));
        assertEquals(View.GONE, menu.getVisibility());

        // A tap outside the entries, and back, only close the menu.
        openMenu(home, device);
        menu.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        openMenu(home, device);
        home.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        // getNextStartedActivity removes what it returns, and the two nextScreen calls already
        // took both starts, so null proves that neither the outside tap nor back started a screen.
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
        // Back was taken by the menu: no toast was shown and home is not finishing.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());
    }

    private static void openMenu(Activity home, Device device) {
        home.findViewById(R.id.main_title_right_button).performClick();
        device.run(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_menu_view).getVisibility());
    }

    private static String nextScreen(Activity home) {
        // Called only after a click that must start a screen; if none started, the null intent
        // throws here and fails the test.
        return shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
