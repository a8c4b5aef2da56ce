/*
 * Wraps the app's default SharedPreferences as a typed store of timestamps, flags and counters;
 * getIntFromPrefs is the one method that reads a named file. Setters go through putValue, which
 * picks the typed put from the value's runtime class and saves with apply. The time checks compare
 * stored epoch milliseconds with System.currentTimeMillis. An unset timestamp reads as 0, so it
 * counts as long ago. setLastOptimizeAllTime also raises the optimize counter, which
 * shouldShowRateUs reads together with its own timestamp.
 */
package com.calmenix.booster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {

    /**
     * Boxed Integer, Long, Boolean, Float and String pick the matching typed put. Any other type,
     * such as Double or a Set, throws before anything is written. apply updates memory at once and
     * writes to disk in the background.
     */
    public static void putValue(@NonNull final Context context, @NonNull String key, @NonNull Object value) {
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Integer) {
            settingsEditor.putInt(key, (int) value);
        } else if (value instanceof Long) {
            settingsEditor.putLong(key, (long) value);
        } else if (value instanceof Boolean) {
            settingsEditor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            settingsEditor.putFloat(key, (float) value);
        } else if (value instanceof String) {
            settingsEditor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("not support value type");
        }
        settingsEditor.apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static int getInt(@NonNull final Context context, @NonNull final String key, final int valueDef) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, valueDef);
    }

    public static long getLong(@NonNull final Context context, @NonNull final String key, final long valueDef) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, valueDef);
    }

    /**
     * Reads from the named preferences file pref instead of the default file used by the other
     * methods.
     */
    public static int getIntFromPrefs(@NonNull final Context context, @NonNull final String pref, @NonNull final String key, final int valueDef) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getInt(key, valueDef);
    }

    public static void setIgnoreSet(@NonNull final Context context, @NonNull final Set<String> ignoreSet) {
        android.content.SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settingsEditor.putStringSet("ignore_set_key", ignoreSet);
        settingsEditor.apply();
    }

    public static Set<String> getIgnoreSet(@NonNull final Context context) {
        // A missing key returns a new empty set. The stored set must not be modified, so callers get a copy.
        return new HashSet<>(PreferenceManager.getDefaultSharedPreferences(context).getStringSet("ignore_set_key", new HashSet<String>()));
    }

    public static void setSimpleLockerOpen(@NonNull final Context context, boolean open) {
        putValue(context, "simple_locker_open_key", open);
    }

    public static void setLastBoostTime(@NonNull final Context context, long newTime) {
        putValue(context, "last_boost_time", newTime);
    }

    public static void setLastCleanTime(@NonNull final Context context, long newTime) {
        putValue(context, "last_clean_time", newTime);
    }

    /**
     * Raises optimize_all_times before storing the time, so each optimize-all counts once toward
     * shouldShowRateUs.
     */
    public static void setLastOptimizeAllTime(@NonNull final Context context, long newTime) {
        incrementOptimizeAllTimes(context);
        putValue(context, "last_optimize_all", newTime);
    }

    public static void setLastJunkScanTime(@NonNull final Context context, long newTime) {
        putValue(context, "last_junk_scan_time", newTime);
    }

    public static void setShowRateUsTime(@NonNull final Context context, long newTime) {
        putValue(context, "show_rate_us_time", newTime);
    }

    public static void setLastSystemCacheScanTime(@NonNull final Context context, long newTime) {
        putValue(context, "last_system_cache_scan_time", newTime);
    }

    public static void setJunkFullClean(@NonNull final Context context, boolean isFull) {
        putValue(context, "junk_full_clean", isFull);
    }

    public static void setCleanedMemoryPercent(@NonNull final Context context, int percent) {
        putValue(context, "cleaned_memory_percent", percent);
    }

    /**
     * Defaults to enabled when the setting was never saved.
     */
    public static boolean isBatteryLockEnabled(@NonNull final Context context) {
        return getBooleanOrDefault(context, "settings_battery_lock_key", true);
    }

    public static boolean getBooleanOrDefault(@NonNull final Context context, @NonNull final String preKey, final boolean defaultResult) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preKey, defaultResult);
    }

    public static int getCleanedMemoryPercent(@NonNull final Context context) {
        // Falls back to 60 when nothing is stored.
        return getInt(context, "cleaned_memory_percent", 60);
    }

    public static void incrementOptimizeAllTimes(@NonNull final Context context) {
        // An unset counter reads as 0, so the first call stores 1.
        int allTimes = getOptimizeAllTimes(context);
        allTimes++;
        putValue(context, "optimize_all_times", allTimes);
    }

    public static int getOptimizeAllTimes(@NonNull final Context context) {
        return getInt(context, "optimize_all_times", 0);
    }

    public static boolean isShowRateUs(@NonNull final Context context) {
        return getBoolean(context, "show_rate_us");
    }

    /**
     * True only when the show_rate_us flag is false, more than a day has passed since the stored
     * show time, and optimize-all has run at least twice. A true result also stores the current
     * time, so another call within a day returns false. With no stored time, the default of 0
     * passes the day check.
     */
    public static boolean shouldShowRateUs(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long showRateUsTime = getShowRateUsTime(context);
        boolean showedRateUs = isShowRateUs(context);
        int optimizeAllTimes = getOptimizeAllTimes(context);
        boolean shouldShow = false;
        if (!showedRateUs && now - showRateUsTime > DateUtils.DAY_IN_MILLIS && optimizeAllTimes > 1) {
            setShowRateUsTime(context, System.currentTimeMillis());
            shouldShow = true;
        }
        return shouldShow;
    }

    public static long getShowRateUsTime(@NonNull final Context context) {
        return getLong(context, "show_rate_us_time", 0);
    }

    public static boolean isSystemCacheScanStale(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long scanTime = getLong(context, "last_system_cache_scan_time", 0);
        // 100000 ms is 100 seconds.
        return now - scanTime > 100000L;
    }

    public static boolean isOptimizeAllStale(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getLong(context, "last_optimize_all", 0);
        // 10800000 ms is 3 hours; an optimize-all that never ran reads 0 and counts as stale.
        return now - lastTime > 10800000L;
    }

    public static boolean isOptimizeAllVeryStale(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getLong(context, "last_optimize_all", 0);
        // 600000 ms is 10 minutes, so any time past the 3-hour limit of isOptimizeAllStale is past
        // this one too.
        return now - lastTime > 600000L;
    }

    public static boolean isBoostRecent(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getLong(context, "last_boost_time", 0);
        // True within 2 minutes, inclusive; an unset time of 0 is never recent.
        return now - lastTime <= 120000L;
    }

    public static boolean isCleanRecent(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getLong(context, "last_clean_time", 0);
        // True within 3 minutes, inclusive.
        return now - lastTime <= 180000L;
    }

    /**
     * Needs both the full-clean flag and a clean under 3 minutes ago. The bound is strict, so at
     * exactly 180000 ms isCleanRecent is true but this returns false.
     */
    public static boolean isJunkFullCleaned(@NonNull final Context context) {
        long now = System.currentTimeMillis();
        long lastTime = getLong(context, "last_clean_time", 0);
        boolean isFull = getBooleanOrDefault(context, "junk_full_clean", false);
        boolean full = false;
        if (now - lastTime < 180000L && isFull) {
            Log.d("xxxxxxxx", "isJunkFullCleaned: ");
            full = true;
        }
        return full;
    }

    public static boolean isShowOpenAccessibilityDialog(@NonNull final Context context) {
        // Defaults to true until the key is saved as false.
        return getBooleanOrDefault(context, "show_open_accessibility_dialog", true);
    }
}
