/*
 * Slides rows in from the right and out to the right on top of CustomFlexibleItemAnimator, whose
 * hooks receive the holder and a position. prepareAddAnimation parks a row one root-view width to
 * the right, and animateAdd brings it back to zero with no extra delay. animateRemove staggers
 * removals by position with a fixed 200 ms duration.
 */
package com.calmenix.booster.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.animation.Interpolator;

import com.calmenix.booster.model.JunkInfo;

public class SlideInRightAnimator extends CustomFlexibleItemAnimator {

    private long initialDelay = 100, delayStep = 120, duration = 300;

    public SlideInRightAnimator() {
        super();
    }

    public SlideInRightAnimator(Interpolator interpolator) {
        // The no-argument super constructor runs first; this then replaces the inherited
        // interpolator used by both slides.
        this.interpolator = interpolator;
    }

    @Override
    protected void animateRemove(RecyclerView.ViewHolder holder, int position) {
        // Removal stagger: position 3 waits 100 + 3 * 120 = 460 ms before sliding out.
        long delay = initialDelay + position * delayStep;
        Log.d("SlideInRightAnimator", "animateRemoveImpl: " + position + " delay:" + delay);
        if (holder instanceof JunkInfo.ChildViewHolder) {
            Log.d("SlideInRightAnimator", "animateRemoveImpl: " + ((JunkInfo.ChildViewHolder) holder).nameView.getText());
        }
        ViewCompat
                .animate(holder.itemView)
                .translationX(holder.itemView.getRootView().getWidth())
                .setDuration(200L)
                .setInterpolator(interpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .setStartDelay(delay)
                .start();
    }

    @Override
    protected void animateAdd(RecyclerView.ViewHolder holder, int position) {
        ViewCompat
                .animate(holder.itemView)
                .translationX(0.0F)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .start();
    }

    @Override
    protected boolean prepareAddAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationX(holder.itemView, holder.itemView.getRootView().getWidth());
        return true;
    }
}
