// Stand-in for Google Mobile Ads (play-services-ads) MobileAds: the ad service is not used, so it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize: " + applicationCode);
    }
}
