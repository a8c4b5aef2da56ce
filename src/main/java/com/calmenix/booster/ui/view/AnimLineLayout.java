/*
 * Installs a LayoutTransition on this LinearLayout: removed children play the alpha_hide animator.
 * Added children fade in while either scaling up from zero or rising from 600 pixels below, chosen
 * by AnimStyle. Every constructor applies the default SCALE_APPEAR, and each applyAnimStyle call
 * builds a new transition that replaces the current one.
 */
package com.calmenix.booster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calmenix.booster.R;

public class AnimLineLayout extends LinearLayout {

    public static enum AnimStyle {
        SCALE_APPEAR, TRANSITION_APPEAR
    }

    private AnimStyle animStyle = AnimStyle.SCALE_APPEAR;

    public AnimLineLayout(Context context) {
        super(context);
        applyAnimStyle(animStyle);

    }

    public AnimLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAnimStyle(animStyle);

    }

    public AnimLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAnimStyle(animStyle);
    }

    public void applyAnimStyle(AnimStyle style) {
        LayoutTransition transition = new LayoutTransition();
        // Sets 400 ms on all of the transition's animations, matching the appear animators' own
        // 400 ms.
        transition.setDuration(400);

        Animator disappearAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.alpha_hide);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);

        Animator appearAnimator;
        if (style == AnimStyle.TRANSITION_APPEAR) {
            // LayoutTransition plays a clone retargeted to the appearing child, so naming this
            // layout as target does not animate the layout itself.
            appearAnimator = ObjectAnimator.ofPropertyValuesHolder(this
                    , PropertyValuesHolder.ofFloat("alpha", 0, 1.0f)
                    , PropertyValuesHolder.ofFloat("translationY", 600, 0)).setDuration(400);

        } else {
            appearAnimator = ObjectAnimator.ofPropertyValuesHolder(this
                    , PropertyValuesHolder.ofFloat("alpha", 0, 1.0f)
                    , PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f)
                    , PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f)
            ).setDuration(400);
        }

        transition.setAnimator(LayoutTransition.APPEARING, appearAnimator);

        setLayoutTransition(transition);
    }
}
