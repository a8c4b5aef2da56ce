/*
 * Runs as a test but serves as the app's start command: it launches the app for start.millis
 * milliseconds, saves a screenshot and prints every text in the view tree. NATIVE graphics mode
 * makes the screenshot real drawn pixels. The qualifiers fix a 411 by 891 dp screen at xxhdpi, a
 * density of 3, so 1233 by 2673 pixels.
 */
package com.calmenix.booster;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the app as Android would, with Robolectric as the device,
 * lets it run for some seconds, writes target/screen.png and prints the texts on the screen.
 * Run alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Long.getLong reads the system property start.millis and falls back to 6000 when it is
        // unset or not a number, for example -Dstart.millis=10000 runs ten seconds.
        Activity activity = new Device().launch(Long.getLong("start.millis", 6000L));
        Device.screenshot(activity, "target/screen.png");
        List<String> texts = new ArrayList<>();
        Device.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to target/screen.png; texts shown:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
