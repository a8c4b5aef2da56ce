// Stand-in for Facebook SDK core (facebook-core) AppEventsLogger: app events are only logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Nothing is sent, unlike the real logger, which queues events for upload.
     */
    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent: " + eventName);
    }
}
