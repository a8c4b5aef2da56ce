/*
 * A value object that holds a formatted size as a number and a unit, and exposes the number under
 * three names and the joined form as sizeText.
 */
package com.calmenix.booster.utils;

/**
 * A size split into its number and its unit, e.g. "1.5" and "MB". The number is readable as text,
 * size and value, under the names the callers use; sizeText is the whole size, e.g. "1.5 MB", for
 * the callers that show it in one view.
 */
public class FormattedMemory {

    public final String text;
    public final String size;
    public final String sizeText;
    public final String value;
    public final String unit;

    public FormattedMemory(String number, String unit) {
        this.text = this.size = this.value = number;
        this.unit = unit;
        // trim drops the separator when the unit is empty, so ("12", "") gives "12" and not "12 ".
        this.sizeText = (number + " " + unit).trim();
    }

    @Override
    public String toString() {
        // Joins the parts without a space, so "1.5" and "MB" print as "1.5MB", unlike sizeText.
        return text + unit;
    }
}
