// Stand-in for StatusBarUtil (com.jaeger.statusbarutil) under its obfuscated class name a, with setColor as a(Activity, int).
package com.jaeger.library;

import android.app.Activity;

public class a {

    public static void a(Activity activity, int color) {
        StatusBarUtil.a(activity, color);
    }
}
