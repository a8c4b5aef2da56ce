/*
 * Sends finger drags and a tap through the decor view as the system would, so the swipe-back
 * layout sees the whole touch stream. On About a drag from the left edge past the threshold
 * finishes the activity and leaves the content at the layout's width, and a shorter one springs
 * back to 0. On home the same long drag moves nothing and starts nothing, while a tap still
 * reaches the title's menu button. drag ends by running the looper a second so the settle
 * animation is over before the positions are checked.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calmenix.booster.ui.activity.BaseActivity;
import com.calmenix.booster.ui.activity.settings.AboutActivity;
import com.calmenix.booster.ui.view.SettingMenuView;
import com.calmenix.booster.ui.view.SwipeBackLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pull-to-back as the screens set it up: About turns it on from the left edge, the home screen
 * leaves it off.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Test
    public void aboutFinishesOnLongDragAndStaysOnShortOne() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        SwipeBackLayout layout = ((BaseActivity) about).getSwipeBackLayout();
        int width = layout.getWidth(), y = layout.getHeight() / 2;

        // A quarter of the width is short of the threshold: the content springs back.
        drag(about, 2, width / 4, y);
        assertFalse(about.isFinishing());
        assertEquals(0, layout.getChildAt(0).getLeft());

        drag(about, 2, width * 2 / 3, y);
        assertTrue(about.isFinishing());
        // A left equal to the width means the content slid fully off screen.
        assertEquals(width, layout.getChildAt(0).getLeft());
    }

    @Test
    public void homeIgnoresDragAndStillTakesTaps() {
        Activity home = new Device().launch(4000);
        View content = ((BaseActivity) home).getSwipeBackLayout().getChildAt(0);
        int width = content.getWidth(), y = content.getHeight() / 2;

        drag(home, 2, width * 2 / 3, y);
        assertFalse(home.isFinishing());
        assertEquals(0, content.getLeft());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A tap on the title's menu button reaches it and opens the menu.
        View menuButton = home.findViewById(R.id.main_title_right_button);
        int[] at = new int[2];
        menuButton.getLocationInWindow(at);
        // The button's centre in window coordinates, which are the decor view's own since it is
        // the window's root.
        float x = at[0] + menuButton.getWidth() / 2f, tapY = at[1] + menuButton.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = home.getWindow().getDecorView();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; down and up
        // share the down time as one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, tapY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, tapY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((SettingMenuView) home.findViewById(R.id.setting_menu_view)).isShown());
    }

    /** A steady finger drag of half a second along y, then the looper runs a second for the settle. */
    private static void drag(Activity activity, float fromX, float toX, float y) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced points, the last already at toX: from 2 to 722 the steps are 72,
            // giving 74, 146 up to 722.
            float x = fromX + (toX - fromX) * i / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up comes 50 ms after the last move, at 550 ms, keeping the 50 ms spacing.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
