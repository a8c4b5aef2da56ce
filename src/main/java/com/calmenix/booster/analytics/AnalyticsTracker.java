/*
 * Sends Google Analytics screen views and events through one static Tracker that init creates.
 * Each send checks isReady first, so calls made before init, or after tracker creation failed, are
 * dropped without error. trackEvent and trackEventWithLabel both end in sendEvent, with a fresh
 * EventBuilder and a value of 0.
 */
package com.calmenix.booster.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * AnalyticsTracker is used for tracking event.
 */

public class AnalyticsTracker {

    /**
     * Shared by all callers and null until initTracker succeeds.
     */
    private static Tracker tracker;
    private static Context context = null;

    /**
     * Must run before any tracking call. A second call replaces the stored context but keeps the
     * existing tracker, because initTracker only builds one when none exists.
     */
    public static void init(Context context) {
        AnalyticsTracker.context = context;
        initTracker(AnalyticsTracker.context);
    }

    public static void trackScreen(String screenName) {
        if (isReady()) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackEvent(String category, String action) {
        trackEventWithLabel(category, action, null);
    }

    public static void trackEventWithLabel(String category, String action, String label) {
        sendEvent(category, action, label, 0, new HitBuilders.EventBuilder());
    }

    /**
     * The caller's builder is filled in and sent; when not ready it is left untouched and nothing
     * is sent.
     */
    public static void sendEvent(String category, String action, String label, long value, HitBuilders.EventBuilder event) {
        if (isReady()) {
            tracker.send(event.setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    private static boolean isReady() {
        return ((context != null) && (tracker != null));
    }

    /**
     * Synchronized so that two concurrent init calls cannot both see a null tracker and each
     * create one. An exception is logged and leaves tracker null, which keeps isReady false.
     */
    private synchronized static void initTracker(Context context) {
        if (tracker == null) {
            try {
                tracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
            } catch (Exception e) {
                Log.e(AnalyticsTracker.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

}
