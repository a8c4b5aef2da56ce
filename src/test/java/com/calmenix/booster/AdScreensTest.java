/*
 * Robolectric tests of the ad-related screens. One picks each of nine layouts in the test ad
 * screen with a served ad and then one without a fill. Others check the no-ad result screen's
 * title, size, icon, guides and links, check that an ad refresh does not add a second ad, and
 * check that the flickering ad button stops and restarts with attachment. The helpers choose,
 * openNoAdResult, assertOpens and serveAd drive the screens the way the tests need.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmenix.booster.ui.activity.BoostNoAdResultActivity;
import com.calmenix.booster.ui.activity.BoostScanActivity;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.JunkFilesScanActivity;
import com.calmenix.booster.ui.activity.TestAdLayoutActivity;
import com.calmenix.booster.widget.FlickerButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void testAdLayoutShowsServedAdInEachOfNineLayouts() {
        // Robolectric's own Spinner.setSelection would also call the listener at once, a second time.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The first entry is shown as soon as the activity is set up, so its ad is served before
        // the build.
        serveAd();
        Activity activity = Robolectric.buildActivity(TestAdLayoutActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        ViewGroup container = activity.findViewById(R.id.layout_container);
        String[] names = new String[spinner.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = spinner.getItemAtPosition(i).toString();
        }
        // The spinner's entries have to be exactly the layout_array resource, in order.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.layout_array)), Arrays.asList(names));
        assertEquals(9, names.length);

        for (int i = 0; i < 9; i++) {
            if (i > 0) {
                // Each later entry gets a fresh served ad before it is chosen.
                serveAd();
                choose(spinner, i);
            }
            // Runs the work posted to the main looper so that the ad's views are in place before
            // the texts are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], "Ad headline", text(container, R.id.title));
            assertEquals(names[i], "Ad body", text(container, R.id.summary));
            assertEquals(names[i], "Install", text(container, R.id.ad_open));
        }

        // No fill: the chosen entry shows nothing.
        choose(spinner, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void boostNoAdResultShowsSizeIconGuidesAndOpensLinks() {
        Activity boost = openNoAdResult("from_phone_boost");
        assertEquals(app.getString(R.string.page_title_phone_boost), text(boost.getWindow().getDecorView(), R.id.enter_title_tv));
        assertEquals("150 MB", text(boost.getWindow().getDecorView(), R.id.result_mem_title_tv));
        assertTrue(boost.findViewById(R.id.guide_ignore_list).isShown());
        assertTrue(boost.findViewById(R.id.guide_junk_clean).isShown());
        assertFalse(boost.findViewById(R.id.guide_phone_boost).isShown());
        assertFalse(boost.findViewById(R.id.admobWrapper).isShown());
        // getCreatedFromResId shows which drawable resource the icon was loaded from.
        assertEquals(R.drawable.ic_boost_white, shadowOf(((ImageView) boost.findViewById(R.id.func_entry_icon_white)).getDrawable()).getCreatedFromResId());

        Activity junk = openNoAdResult("from_junk_clean");
        assertEquals(app.getString(R.string.page_title_junk_files), text(junk.getWindow().getDecorView(), R.id.enter_title_tv));
        assertTrue(junk.findViewById(R.id.guide_phone_boost).isShown());
        assertFalse(junk.findViewById(R.id.guide_ignore_list).isShown());
        assertFalse(junk.findViewById(R.id.guide_junk_clean).isShown());
        assertEquals(R.drawable.ic_junk_clean_white, shadowOf(((ImageView) junk.findViewById(R.id.func_entry_icon_white)).getDrawable()).getCreatedFromResId());

        // Each link has to start its own screen: the junk result opens boost, and the boost result
        // opens junk clean and the ignore list.
        assertOpens(junk, R.id.open_func_boost, BoostScanActivity.class);
        assertOpens(boost, R.id.open_func_junk_clean, JunkFilesScanActivity.class);
        assertOpens(openNoAdResult("from_phone_boost"), R.id.open_func_ignorelist, IgnoreListActivity.class);
    }

    @Test
    public void boostNoAdResultKeepsOneAdWhenTheAdRefreshes() throws Exception {
        Activity boost = openNoAdResult("from_phone_boost");
        // The ad view and its listener are private fields, reached by reflection so the test can
        // call the load callbacks directly.
        Field adView = BoostNoAdResultActivity.class.getDeclaredField("adView");
        Field listener = NativeExpressAdView.class.getDeclaredField("adListener");
        adView.setAccessible(true);
        listener.setAccessible(true);
        AdListener ads = (AdListener) listener.get(adView.get(boost));
        // The first load, then a refresh of the same ad view.
        ads.onAdLoaded();
        ads.onAdLoaded();
        ViewGroup wrapper = boost.findViewById(R.id.admobWrapper);
        assertTrue(wrapper.isShown());
        assertEquals(1, wrapper.getChildCount());
    }

    @Test
    public void adButtonFlickerStopsWhenItsScreenClosesAndResumesWhenShownAgain() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger frames = new AtomicInteger();
        // An anonymous subclass counts every postInvalidate call as a frame without drawing
        // anything.
        FlickerButton button = new FlickerButton(activity, null) {
            @Override
            public void postInvalidate() {
                frames.incrementAndGet();
            }
        };
        activity.setContentView(button);
        // Replacing the content view detaches the button, which has to stop its frames.
        activity.setContentView(new View(activity));
        // The first wait lets any frame already under way land before the count is taken.
        Thread.sleep(100);
        int stoppedAt = frames.get();
        Thread.sleep(300);
        // No new frame in the following 300 ms means the flicker really stopped.
        assertEquals(stoppedAt, frames.get());

        activity.setContentView(button);
        Thread.sleep(300);
        // Attaching the button again has to bring the frames back.
        assertTrue(frames.get() > stoppedAt);
        // Detaches the button again at the end, leaving nothing running after the test.
        activity.setContentView(new View(activity));
    }

    /** Picks an entry as the user does: opens the drop-down and taps the entry. */
    private static void choose(Spinner spinner, int position) {
        // performClick opens the drop-down, and the popup's item click then selects the entry and
        // calls the listener.
        spinner.performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
    }

    private Activity openNoAdResult(String from) {
        Activity activity = Robolectric.buildActivity(BoostNoAdResultActivity.class, new Intent(app, BoostNoAdResultActivity.class)
                .putExtra("clean_from", from).putExtra("memory", 150L * 1000 * 1000)).setup().get();
        // Runs the work posted during setup before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertOpens(Activity activity, int link, Class<? extends Activity> screen) {
        activity.findViewById(link).performClick();
        // getNextStartedActivity returns the oldest start not yet read, so each check looks at the
        // start that its own click caused.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void serveAd() {
        // Serves a headline, a body, a call to action and two image URIs that point at the app's
        // own drawables.
        AdLoader.serveForTest("Ad headline", "Ad body", "Install",
                Uri.parse("android.resource://com.calmenix.booster/" + R.drawable.ic_default_app),
                Uri.parse("android.resource://com.calmenix.booster/" + R.drawable.bg_float_start_clean));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
