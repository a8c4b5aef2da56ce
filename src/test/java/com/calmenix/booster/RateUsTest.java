/*
 * Robolectric tests for the rate prompt shown when pressing back from the optimize-all result
 * page. The tests set the stored optimize-all count and the last prompt time in preferences, run
 * one optimize-all through optimizeAllAndBack and read the dialog it leaves. The buttons are then
 * checked: like opens the store page in the store app, or in any viewer when the store app cannot
 * take it; dislike opens feedback; close starts nothing. The shown-dialog record of ShadowDialog
 * is shared across calls within a test, so checks that expect no prompt must reset it first.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calmenix.booster.rating.RateUsDialog;
import com.calmenix.booster.ui.activity.settings.FeedbackActivity;
import com.calmenix.booster.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate prompt that back from the optimize result page shows after more than one optimize-all,
 * at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * JUnit makes a fresh instance for every test, so the Device is built before each test runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Test
    public void backFromResultShowsPromptAndLikeOpensStore() {
        // Two optimize-alls done, the last prompt a day and an hour ago.
        PreferenceHelper.putValue(app, "optimize_all_times", 2);
        // 25 × 3,600,000 ms is 25 hours, past the one-day gap.
        PreferenceHelper.setShowRateUsTime(app, System.currentTimeMillis() - 25 * 3600000L);
        Activity home = device.launch(4000);

        Dialog prompt = optimizeAllAndBack(home);
        assertTrue(prompt instanceof RateUsDialog);
        assertTrue(prompt.isShowing());

        // Like opens a view intent for this package's store page, limited to the store app's
        // package, and dismisses the prompt.
        prompt.findViewById(R.id.like_it).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calmenix.booster", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void promptComesOnlyAfterTwoOptimizeAllsAndOnceADay() {
        // Optimized five minutes ago, so the optimize-alls here find nothing to do and count none.
        PreferenceHelper.putValue(app, "last_optimize_all", System.currentTimeMillis() - 300000L);
        // One recorded optimize-all is not enough, so back from the result shows no dialog.
        PreferenceHelper.putValue(app, "optimize_all_times", 1);
        Activity home = device.launch(4000);
        assertNull(optimizeAllAndBack(home));

        PreferenceHelper.putValue(app, "optimize_all_times", 2);
        Dialog prompt = optimizeAllAndBack(home);
        assertTrue(prompt instanceof RateUsDialog);
        // Close dismisses the prompt and starts no activity.
        prompt.findViewById(R.id.close_dialog).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Shown just now: the next back from the result shows nothing.
        ShadowDialog.reset();
        assertNull(optimizeAllAndBack(home));
    }

    @Test
    public void dislikeOpensFeedbackAndLikeWithoutStoreAppOpensAnyViewer() {
        PreferenceHelper.putValue(app, "optimize_all_times", 2);
        Activity home = device.launch(4000);

        Dialog prompt = optimizeAllAndBack(home);
        // Dislike opens the feedback screen and dismisses the prompt.
        prompt.findViewById(R.id.dislike).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prompt.isShowing());

        // No store app: only a browser takes the store page.
        shadowOf(app).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calmenix.booster"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Only the plain view intent for the page resolves, to a browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        // A new dialog is shown directly, so the once-a-day rule does not decide whether it
        // appears.
        prompt = new RateUsDialog(home);
        prompt.show();
        prompt.findViewById(R.id.like_it).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(view.getData(), opened.getData());
        // The fallback keeps the same page but drops the package limit, so any viewer can take it.
        assertNull(opened.getPackage());
        assertFalse(prompt.isShowing());
    }

    /** Taps the centre button, waits for the result page and presses back; the dialog shown, if any. */
    private Dialog optimizeAllAndBack(Activity home) {
        home.findViewById(R.id.boost_button).performClick();
        // Eight seconds covers the list, the kills and the result page; the assertion fails if the
        // result is not shown by then.
        device.run(8000);
        assertTrue(home.findViewById(R.id.optimize_all_result).isShown());
        home.onBackPressed();
        device.run(500);
        // Returns whatever dialog was shown last in this test, which may be an earlier one unless
        // ShadowDialog was reset.
        return ShadowDialog.getLatestDialog();
    }
}
