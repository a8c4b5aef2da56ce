/*
 * A FrameLayout that on API 21 and above sets a RippleDrawable as its foreground, so a press shows
 * a ripple over the children without changing their own backgrounds.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that shows a ripple over its content while pressed (API 21+; plain frame below).
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mask keeps the ripple inside the frame.
            setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, new ColorDrawable(0xFFFFFFFF)));
        }
    }
}
