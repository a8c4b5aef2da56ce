/*
 * An empty FrameLayout subclass that can only be built from XML, because both constructors need an
 * AttributeSet.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DeepCleanResultView extends FrameLayout {

    public DeepCleanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepCleanResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
