/*
 * Gives a view touch feedback from two ObjectAnimators built once in the constructor and reused
 * for every touch. A down event plays a grow to 105%, and up, cancel or outside events play the
 * bouncing shrink back to 100%. onTouch returns false, so the view's own click and touch handling
 * still gets every event.
 */
package com.calmenix.booster.ui.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;

/**
 * Scales the target view up while pressed and bounces it back on release.
 */

public class PressScaleListener implements View.OnTouchListener {
    private View targetView;
    private ObjectAnimator pressDownAnimator, pressUpAnimator;

    public PressScaleListener(View targetView) {
        this.targetView = targetView;

        initAnimators();

    }

    private void initAnimators() {
        // Start and end values are fixed rather than read from the view, which is why each
        // animator ends the other before starting.
        pressDownAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.05f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.05f));
        pressDownAnimator.setDuration(300);

        pressUpAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1f));
        pressUpAnimator.setDuration(300);
        pressUpAnimator.setInterpolator(new BounceInterpolator());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A release animation still running is ended first, so it does not drive the scale
            // together with the press.
            if (pressUpAnimator.isRunning()) {
                pressUpAnimator.end();
            }
            pressDownAnimator.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // end() jumps the grow to its final 1.05, which matches the release animator's fixed
            // start value, so a quick tap still plays the full bounce back.
            if (pressDownAnimator.isRunning()) {
                pressDownAnimator.end();
            }
            pressUpAnimator.start();
        }

        return false;
    }
}
