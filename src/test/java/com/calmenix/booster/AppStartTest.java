/*
 * A Robolectric test that launches the app through Device and checks the home screen: RAM and
 * storage percentages and their "used / total" lines, the score and its band colour, and the
 * title.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithUsageAndScore() {
        Activity home = new Device().launch(4000);

        assertTrue(home instanceof MainActivity);
        assertTrue(CustomApplication.getInstance() instanceof CustomApplication);
        String ram = text(home, R.id.ram_percent), storage = text(home, R.id.storage_percent);
        // One to three digits and a percent sign, so values such as "7%" or "100%" pass.
        assertTrue(ram, ram.matches("\\d{1,3}%"));
        assertTrue(storage, storage.matches("\\d{1,3}%"));
        assertTrue(text(home, R.id.ram_use).contains(" / "));
        assertTrue(text(home, R.id.storage_use).contains(" / "));
        // Never optimized: 50 plus the usage bonuses, so neither 0 nor the optimized 100.
        int score = Integer.parseInt(text(home, R.id.score));
        // The score is checked only within a range, because it depends on the usage that
        // Robolectric reports.
        assertTrue(String.valueOf(score), score >= 50 && score < 100);
        // The score is shown in the colour of its band: 80 and up, 60 to 79, below 60.
        int band = score >= 80 ? R.color.score_color_excellent : score >= 60 ? R.color.score_color_normal : R.color.score_color_danger;
        assertEquals(home.getColor(band), ((TextView) home.findViewById(R.id.score)).getCurrentTextColor());
        // The activity title has to be the app name.
        assertEquals(home.getString(R.string.app_name), home.getTitle().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
