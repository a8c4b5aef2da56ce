/*
 * Builds the overlay's window parameters and adds or removes views in a WindowManager. Both
 * helpers check whether the view is attached and report failure as false instead of throwing.
 */
package com.calmenix.booster.accessibility;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class WindowUtils {
    public WindowUtils() {
    }

    /**
     * Full-screen, portrait, TYPE_TOAST overlay at the top left. FLAG_NOT_FOCUSABLE keeps key
     * input going to other windows.
     */
    public static final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.format = PixelFormat.TRANSPARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        return params;
    }

    /**
     * A view added by a WindowManager has a non-null parent, so a null or never-added view returns
     * false without a call. A WindowManager exception is printed and also returns false.
     */
    public static final boolean removeView(WindowManager wm, View v) {
        if (v != null && v.getParent() != null) {
            try {
                wm.removeView(v);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds only a view with no parent, so a second call for an attached view returns false instead
     * of adding it twice.
     */
    public static final boolean addView(WindowManager wm, View v, WindowManager.LayoutParams params) {
        if (v != null && v.getParent() == null) {
            try {
                wm.addView(v, params);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
