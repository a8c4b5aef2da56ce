/*
 * A clickable settings row that finds the first CompoundButton among its descendants once
 * inflation is done. A tap toggles that button, and a switch whose row carries a String tag starts
 * from the stored preference under that key. Callers attach their change listener through
 * setOnCheckedChangeListener, which reaches the button only after inflation.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calmenix.booster.utils.config.PrefUtils;

/**
 * A clickable settings row. Its label and, for a switch row, a CompoundButton are children given
 * in the layout. Tapping the row toggles that CompoundButton. A switch row whose android:tag is
 * set shows the stored boolean preference of that key (default true) when it is inflated.
 */
public class Preference extends LinearLayout {

    private CompoundButton compoundButton;

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a tap on a blank part of the row would not reach performClick and so would
        // not toggle the button.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        compoundButton = findCompoundButton(this);
        if (compoundButton != null && getTag() instanceof String) {
            // A key with no stored value shows as checked, because the default is true.
            compoundButton.setChecked(PrefUtils.getBoolean(getContext(), (String) getTag(), true));
        }
    }

    /**
     * Searches depth-first in child order and returns the first match, so a nested button found
     * early wins over a later direct child.
     */
    private static CompoundButton findCompoundButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                return (CompoundButton) child;
            }
            if (child instanceof ViewGroup) {
                CompoundButton found = findCompoundButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Before onFinishInflate has found the button, or when the row has none, the listener is
        // dropped without notice.
        if (compoundButton != null) {
            compoundButton.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public boolean performClick() {
        if (compoundButton != null) {
            // The toggle happens before super.performClick, so the checked-change listener fires
            // first and any click listener already sees the new state.
            compoundButton.toggle();
        }
        return super.performClick();
    }
}
