// Stand-in for Facebook SDK core (facebook-core) FacebookSdk: the service is not used, so it only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
        // Only a debug log line, unlike the real SDK, which sets itself up here.
        Log.d("FacebookSdk", "sdkInitialize");
    }
}
