/*
 * Turns byte counts into short display strings with a KB, MB or GB suffix, and writes whole
 * megabytes into a TextView.
 */
package com.calmenix.booster.utils.memory;

import android.widget.TextView;

public final class MemoryFormatter {


    /**
     * Picks the unit by thresholds on the converted value: 5,242,880 bytes is 5120 KB, so 5 MB,
     * giving "5.0MB". From 10 MB up it switches to GB with two decimals, so 20 MB gives "0.02GB".
     * Negative sizes give "0KB", and 1024 GB or more falls through to "0MB".
     */
    public static String formatSize(long size) {
        String resultString = "0";
        String unit = "MB";
        float kbSize = (size*1.0f/1024);
        float mbSize = kbSize/1024;
        float gbSize = mbSize/1024;
        if (kbSize < 0) {
            unit = "KB";
        } else if (kbSize < 1024) {
            unit = "KB";
            resultString = String.format("%.1f", kbSize);
        } else if (mbSize < 10) {
            unit = "MB";
            resultString = String.format("%.1f", mbSize);
        } else if (gbSize < 1024) {
            unit = "GB";
            resultString = String.format("%.2f", gbSize);
        }
        return resultString + unit;
    }

    /**
     * Works like formatSize but stays in MB up to 1024 MB and uses one decimal in every unit.
     */
    public static String formatSizeCompact(long size) {
        String resultString = "0";
        String unit = "MB";
        float kbSize = (size*1.0f/1024);
        float mbSize = kbSize/1024;
        float gbSize = mbSize/1024;
        if (kbSize < 0) {
            unit = "KB";
        } else if (kbSize < 1024) {
            unit = "KB";
            resultString = String.format("%.1f", kbSize);
        } else if (mbSize < 1024) {
            unit = "MB";
            resultString = String.format("%.1f", mbSize);
        } else if (gbSize < 1024) {
            unit = "GB";
            resultString = String.format("%.1f", gbSize);
        }
        // Drops a trailing ".0", so "512.0" becomes "512MB"; the "0" left by the fallthrough cases
        // has no ".0" and stays as is.
        if (resultString.endsWith("0")) {
            resultString = resultString.replace(".0", "");
        }
        return resultString + unit;
    }

    public static void setMemoryText(long size, TextView textView) {
        // Integer division truncates, so 1.9 MB shows as 1.
        int mb = (int) (size/1024/1024);
        textView.setText("" + mb);
    }
}
