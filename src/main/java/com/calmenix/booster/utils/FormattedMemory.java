package com.calmenix.booster.utils;

/**
 * A size split into its number and its unit, e.g. "1.5" and "MB". The number is also readable as
 * size, value and b, and the unit as a, under the names the callers use; sizeText is the whole size,
 * e.g. "1.5 MB", for the callers that show it in one view.
 */
public class FormattedMemory {

    public final String text;
    public final String size;
    public final String sizeText;
    public final String value;
    public final String b;
    public final String unit;
    public final String a;

    public FormattedMemory(String number, String unit) {
        this.text = this.size = this.value = this.b = number;
        this.unit = this.a = unit;
        this.sizeText = (number + " " + unit).trim();
    }

    @Override
    public String toString() {
        return text + unit;
    }
}
