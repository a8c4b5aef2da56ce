// Stand-in for StatusBarUtil (com.jaeger.statusbarutil): setColor(Activity, int).
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar; before API 21 the bar keeps the system colour.
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses the colour exactly as given, while the library's setColor(Activity, int) first
            // darkens it with a default translucent alpha.
            window.setStatusBarColor(color);
        }
    }
}
