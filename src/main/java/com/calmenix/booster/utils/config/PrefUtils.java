/*
 * Thin static wrappers over the app's default SharedPreferences. putBoolean writes synchronously
 * through commit, so a value written by one call is readable by the next. isSimpleLockerOpen reads
 * the simple locker switch that RemoteConfigManager may overwrite, and when nothing has been
 * stored yet it reports the locker as open (true).
 */
package com.calmenix.booster.utils.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static SharedPreferences getPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultVal){
        return getPrefs(context).getBoolean(key, defaultVal);
    }

    public static SharedPreferences.Editor getEditor(Context context){
        return getPrefs(context).edit();
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean isSimpleLockerOpen(Context context){
        return getBoolean(context, "simple_locker_open_key", true);
    }
}
