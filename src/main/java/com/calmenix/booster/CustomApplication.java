/*
 * Runs once per process start: it stores itself in a static field, then starts the control service
 * and initializes the Facebook, junk-data, analytics and AdMob components in sequence.
 */
package com.calmenix.booster;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.service.ControlService;
import com.calmenix.booster.utils.JunkDataManager;

/**
 * application实例
 *
 */

public class CustomApplication extends Application {

    private static CustomApplication instance;

    /**
     * Returns null until onCreate has run, because the only assignment to instance happens there.
     */
    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ControlService.startControl(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        JunkDataManager.initInstance(this);
        AnalyticsTracker.init(getApplicationContext());

        // admob 初始化
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    }

}
