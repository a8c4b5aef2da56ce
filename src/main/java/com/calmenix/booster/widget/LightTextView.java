/*
 * A TextView that sets a Roboto Light typeface from the fonts/Roboto-Light.ttf asset in its
 * constructors.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LightTextView extends TextView {

    public LightTextView(Context context) {
        this(context, null);
    }

    public LightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        applyLightTypeface();
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightTypeface();
    }

    private void applyLightTypeface() {
        // The path is under fonts/, not the font/ folder that CustomFontTextView reads, and a load
        // failure is not caught.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
    }
}
