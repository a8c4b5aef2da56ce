/*
 * Holds an app's display name, package name and icon, each null until set.
 */
package com.calmenix.booster.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String appName = null;
    public String packageName = null;

    public Drawable icon = null;
}
