/*
 * Static helpers for the UI and battery screens: pixel and dp conversion, percentage and score
 * arithmetic, a charging-time estimate turned into localized text, touch hit-testing, time and
 * date strings, and a country code lookup. The score path reads stored timestamps through
 * PreferenceHelper. getPercentOf passes its formatted result back through parseDigits.
 * getBatteryFullTimeText builds on estimateRemainingSeconds and treats its -1 result as "not
 * plugged in". The only shared state is the set of static charge constants that the estimate
 * reads.
 */
package com.calmenix.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calmenix.booster.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Offsets that estimateRemainingSeconds adds, picked by plug type: the base is added to the
     * battery level and the scale to the elapsed-seconds reading.
     */
    private static long usbChargeBase = 50;
    private static long usbChargeScale = 12288400;
    private static long acChargeBase = 50;
    private static long acChargeScale = 3967350;

    private static final Pattern whitespaceTrimPattern = Pattern
            .compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /*
     * Convert Pixels to Dp
     */
    public static float pixelsToDp(int px, @NonNull DisplayMetrics metrics) {
        // Divides by the density ratio relative to 160 dpi and does not round; e.g. 480 px at 320
        // dpi gives 240.0.
        return px / (metrics.densityDpi / 160f);
    }

    /*
     * convert dp to pixels
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values; e.g. 10 dp at
        // density 2.625 is 26.25, plus 0.5 is 26.75, cast to 26.
        return (int) (dp * scale + 0.5f);
    }

    /*
      * convert pixels to dp
     */

    public static int pxToDp(@NonNull Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 0.5f for round
        return (int) (px / scale + 0.5f);
    }

    /**
     * Strips every non-digit and parses what is left, so "12abc3" becomes 123 and a minus sign is
     * dropped. If no digits remain, or the digits exceed Integer.MAX_VALUE, parseInt throws and
     * the method returns 10 instead.
     */
    public static int parseDigits(@NonNull String digitString) {
        int res;
        try {
            Pattern p = Pattern.compile("[^0-9]");
            Matcher matcher = p.matcher(digitString);
            String tmpString = matcher.replaceAll("").trim();
            res = Integer.parseInt(tmpString);
        } catch (Exception e) {
            res = 10;
        }

        return res;
    }

    /**
     * Returns 100 when the last optimize-all ran within the last 10 minutes. Otherwise it starts
     * at 50 and adds 20 if that run was no more than 3 hours ago, 15 for a boost within 2 minutes
     * and 5 for a clean within 3 minutes. It then adds the two percentage weights. Example:
     * optimize 1 hour ago, no recent boost or clean, cleaned 40, boosted 80: 50 + 20 + 9 + 1 = 80.
     * With both percentages at 0 the total can reach 110.
     */
    public static int computeOptimizeScore(@NonNull Context context, int cleanedPercent, int boostedPercent) {
        int score;

        if (!PreferenceHelper.isOptimizeAllVeryStale(context)) {
            score = 100;
        } else {
            score = 50;

            if (PreferenceHelper.isOptimizeAllVeryStale(context) && !PreferenceHelper.isOptimizeAllStale(context))
                score += 20;

            if (PreferenceHelper.isBoostRecent(context))
                score += 15;

            if (PreferenceHelper.isCleanRecent(context))
                score += 5;

            score += getPercentageWeight15(cleanedPercent) + getPercentageWeight5(boostedPercent);
        }

        return score;
    }

    /**
     * Computes before as a percentage of raw and rounds it to a whole number with the "#" pattern.
     * Rounding is half-even, so 37.5 becomes 38 and 12.5 becomes 12. A raw of zero produces an
     * infinite or NaN value with no digits, so the result falls back to 10. A negative ratio loses
     * its sign in parseDigits.
     */
    public static int getPercentOf(int before, int raw) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("#");
        // English digits for parseDigits, without changing the process's default locale.
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        float percentFloat = ((float) before / (float) raw) * 100;
        String percent = format.format(percentFloat);
        return parseDigits(percent);
    }

    public static int getPercentageWeight5(int percentage) {
        // Scales the unused share (100 minus percentage) to at most 5 points, truncating; 80 gives
        // 20 * 5 / 100 = 1. A percentage above 100 gives a negative weight.
        return ((100 - percentage) * 5) / 100;
    }

    public static int getPercentageWeight15(int percentage) {
        // Same as the 5-point weight but out of 15; 40 gives 60 * 15 / 100 = 9.
        return ((100 - percentage) * 15) / 100;
    }

    public static int getScreenHeight(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static void logScreenInfo(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Log.d("CommonUtils", "width:" + screenWidth + " high:" + screenHeight + " printDeviceDp:" + pixelsToDp(screenHeight, metrics));
    }

    /**
     * Returns -1 when the intent reports no power source. Otherwise it adds the plug type's base
     * to the level and its scale to the uptime in seconds, then divides time by level to get a
     * rate. It multiplies that rate by the levels still missing up to EXTRA_SCALE and divides the
     * product by 1000. Example on AC at level 50 of 100 with 1000 s uptime: 3968350 / 100 =
     * 39683.5, times 50 is 1984175, which returns 1984.
     */
    public static long estimateRemainingSeconds(@NonNull Intent batteryStatus, final int level) {

        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (plugged == 0)
            return -1;

        long currentTimeSeconds = SystemClock.elapsedRealtime() / 1000;
        // other plug types leave both arrays zeroed
        long[] measurement = {0, 0};
        long[] modifier = {0, 0};
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                measurement = new long[]{level, currentTimeSeconds};
                modifier = new long[]{acChargeBase, acChargeScale};
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                measurement = new long[]{level, currentTimeSeconds};
                modifier = new long[]{usbChargeBase, usbChargeScale};
                break;
        }

        long levelModified = measurement[0] + modifier[0];
        long timeModified = measurement[1] + modifier[1];

        double rate = 0;
        // Wireless and other plug types keep zeroed arrays, so levelModified is 0, the rate stays
        // 0 and the method returns 0 instead of dividing by zero.
        if (levelModified > 0) {
            rate = (double) timeModified / levelModified;
        }

        // A missing EXTRA_SCALE reads as 0, which makes this count negative and the estimate zero
        // or below.
        double scaleLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0) - level;
        long remaining = (long) (rate * scaleLevel);

        return remaining / 1000;
    }

    /**
     * Splits the estimate into hours and minutes and appends plural-aware hour and minute phrases
     * to the start text, leaving out a part that is zero. Example: 3725 s is 62 minutes, which
     * gives 1 hour and 2 minutes. It returns null when unplugged. While plugged in, a level of 100
     * replaces any text with the full-battery string.
     */
    @Nullable
    public static String getBatteryFullTimeText(@NonNull Context context,
                                                @NonNull Intent intent, int level) {
        String fullText;

        int remaining = (int) estimateRemainingSeconds(intent, level);

        if (remaining == -1)
            return null;

        int remainingMinutes = remaining / 60;
        int remainingHours = remainingMinutes / 60;
        remainingMinutes = remainingMinutes % 60;
        String body = context.getResources().getString(R.string.battery_full_time_start_text);
        if (remainingHours == 0 && remainingMinutes > 0) {
            fullText = body + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, remainingMinutes, remainingMinutes);
        } else if (remainingHours > 0 && remainingMinutes == 0) {
            fullText = body + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_hour, remainingHours, remainingHours);
        } else if (remainingHours > 0 && remainingMinutes > 0) {
            fullText = body + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_hour, remainingHours, remainingHours) + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, remainingMinutes, remainingMinutes);
        } else if (remainingHours == 0 && remainingMinutes == 0) {
            // An estimate under one minute still reads as 1 minute while the battery is below 100.
            if (level < 100) {
                fullText = body + " " + context.getResources().getQuantityString(R.plurals.battery_full_time_minute, 1, 1);
            } else {
                fullText = null;
            }
        } else {
            // Reached when the minutes come out negative, which takes an estimate at least 60
            // seconds below zero.
            fullText = null;
        }

        if (level == 100) {
            fullText = context.getResources().getString(R.string.battery_is_full);
        }

        return fullText;
    }

    /**
     * Compares the event's x and y with the rectangle given by getLocationOnScreen and the view's
     * size. The tests are inclusive, so a point exactly on an edge counts as inside.
     */
    public static boolean isTouchInsideView(@NonNull View view, @NonNull final MotionEvent event) {
        // Get the view's location
        int[] location = new int[2];
        view.getLocationOnScreen(location);  //This sets x and y.
        int x = location[0];
        int y = location[1];
        int w = view.getWidth();
        int h = view.getHeight();

        return !(event.getX() < x ||
                event.getX() > x + w ||
                event.getY() < y ||
                event.getY() > y + h);
    }

    /**
     * The 12-hour pattern has no AM/PM marker, and both patterns use the default locale and time
     * zone.
     */
    public static String getCurrentTimeText(@NonNull Context context) {
        Date now = new Date();
        SimpleDateFormat sdf;
        if (DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("h:mm");
        }
        return sdf.format(now);
    }

    public static String getCurrentDateText(@NonNull Context context) {
        long millis = System.currentTimeMillis();
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Builds the store listing address from the running app's package name.
     */
    public static String getPlayStoreUrl(@NonNull Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getSimCountryCode(@NonNull Context context) {
        // Starts from the default locale's country, so a failure while getting the telephony
        // service still leaves a value.
        String countryCode = Locale.getDefault().getCountry();
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Exception e) {
            // no-op, fallback to Locale country from above
        }

        // Lower-casing uses the default locale.
        return countryCode.toLowerCase();
    }
}
