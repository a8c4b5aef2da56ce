/*
 * A ShimmerTextView that sets a Roboto Light typeface from the fonts/Roboto-Light.ttf asset.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.romainpiel.shimmer.ShimmerTextView;

public class LightShimmerTextView extends ShimmerTextView {

    public LightShimmerTextView(Context context) {
        // Null attributes lead on through the three-argument constructor.
        this(context, null);
    }

    public LightShimmerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        applyLightTypeface();
    }

    public LightShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLightTypeface();
    }

    private void applyLightTypeface() {
        // Unlike in CustomFontTextView, a failure to load this asset is not caught.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf"));
    }
}
