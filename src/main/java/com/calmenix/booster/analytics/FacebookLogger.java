/*
 * Wraps one app-wide Facebook AppEventsLogger in an enum singleton; logEvent does nothing while
 * the logger is null.
 */
package com.calmenix.booster.analytics;

import com.facebook.appevents.AppEventsLogger;
import com.calmenix.booster.CustomApplication;

/**
 * FacebookLogger is used for tracking event.
 */

public enum FacebookLogger {

    INSTANCE;

    private AppEventsLogger logger;

    /**
     * Runs once, when INSTANCE is first used, so the application instance must exist by then.
     */
    FacebookLogger() {
        logger = AppEventsLogger.newLogger(CustomApplication.getInstance());
    }

    public void logEvent(String eventName) {
        if (logger != null) {
            logger.logEvent(eventName);
        }
    }

}
