/*
 * Shared steps for the boost tests, used in this order: startNext turns the intent the app last
 * started into a created and resumed activity, awaitScanAndPlay waits for BoostService's scan and
 * then advances the Device clock, and rows and text read the scan list as it is laid out. The
 * helpers keep no state of their own. What they read lives in Robolectric's application shadow, in
 * the Device's single BoostService instance and in the activity's views.
 */
package com.calmenix.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmenix.booster.service.BoostService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the boost tests share: the host starting the next activity, the scan's wait, the list's rows. */
public class BoostScreens {

    private BoostScreens() {
    }

    /**
     * Creates and shows the activity the app started last, as the host would: the intent travels
     * parcelled, so the new screen gets its own copy of the extras.
     */
    public static <T extends Activity> ActivityController<T> startNext(Class<T> activityClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertEquals(activityClass.getName(), started.getComponent().getClassName());
        // Writing the intent out and then rewinding with setDataPosition(0) is what lets
        // createFromParcel read from the first byte. Without the rewind, the read would start at
        // the end of the written data.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // An intent read back from a parcel holds its extras unresolved, so it needs the app's
        // class loader to rebuild any app-defined Parcelable or Serializable extra when the
        // activity reads it.
        delivered.setExtrasClassLoader(app.getClassLoader());
        return Robolectric.buildActivity(activityClass, delivered).setup();
    }

    /** Lets BoostService's scan, which runs on its own thread, finish, then plays the screen for millis. */
    public static void awaitScanAndPlay(Device device, long millis) throws InterruptedException {
        BoostService service = device.service(BoostService.class.getName());
        // Polls at most 500 times at 20 ms each, about 10 seconds. Each pass idles the main
        // looper, so whatever the scan posts to the main thread is delivered. The loop exits once
        // results exist and scanning has ended. On timeout it falls through to the play time
        // without failing here.
        for (int i = 0; i < 500 && !(service.hasScanResults() && !service.isScanning()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        device.run(millis);
    }

    /** The rows of the scan list by the app name shown on them. */
    public static Map<String, View> rows(Activity scan) {
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.run_app_recycler_view);
        Map<String, View> rows = new LinkedHashMap<>();
        // Only rows the RecyclerView has laid out are its children, so rows scrolled off screen
        // are missing from the map. If two rows share a title, the map keeps the later row in the
        // first row's position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(text(row, R.id.app_title), row);
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
