/*
 * Checks the home dashboard after a launch on a phone reported full, and checks that the app's
 * light text views take the same size and colour as a plain TextView under AppTheme. The first
 * test replaces the memory and storage answers that Device's constructor registered from this
 * machine. Those calls must therefore come after new Device() and before launch.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.calmenix.booster.widget.LightShimmerTextView;
import com.calmenix.booster.widget.LightTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    @Test
    public void fullPhoneShowsFullUsageAndALowScoreInTheDangerColour() {
        Device device = new Device();
        // No memory available and no storage blocks free.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(new ActivityManager.MemoryInfo());
        // 1000 total blocks with none free or available makes used storage equal to the total.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        // Seven seconds lets the dashboard's launch work and animations settle before its texts
        // are read.
        Activity home = device.launch(7000);

        assertEquals("100%", text(home, R.id.ram_percent));
        assertEquals("100%", text(home, R.id.storage_percent));
        // Each usage text has the form used / total, so with nothing free both halves must match.
        String[] ram = text(home, R.id.ram_use).split(" / "), storage = text(home, R.id.storage_use).split(" / ");
        assertEquals(ram[1], ram[0]);
        assertEquals(storage[1], storage[0]);
        // Never optimized, nothing boosted or cleaned, nothing free: the base score only.
        TextView score = (TextView) home.findViewById(R.id.score);
        assertEquals("50", score.getText().toString());
        assertEquals(home.getColor(R.color.score_color_danger), score.getCurrentTextColor());
    }

    @Test
    public void lightTextViewsKeepTheThemesTextViewStyle() {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TextView plain = new TextView(themed, null);
        for (TextView light : new TextView[] {new LightTextView(themed, null), new LightShimmerTextView(themed, null)}) {
            // A delta of 0 requires the text sizes to be exactly equal.
            assertEquals(plain.getTextSize(), light.getTextSize(), 0f);
            assertEquals(plain.getCurrentTextColor(), light.getCurrentTextColor());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
