/*
 * Moves rows horizontally through the BaseItemAnimator hooks. prepareAddAnimation parks a new row
 * one root-view width to the left, animateAddImpl slides it back to zero, and animateRemoveImpl
 * slides a removed row one root-view width to the right. Durations, delays and finish listeners
 * come from the base class getters and listener types.
 */
package com.calmenix.booster.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

public class SlideInLeftAnimator extends BaseItemAnimator {


    public SlideInLeftAnimator() {
        super();
    }

    @Override
    protected void prepareAddAnimation( RecyclerView.ViewHolder holder) {
        // The root view's width, not the row's, moves the row clear of the window's left edge.
        ViewCompat.setTranslationX(holder.itemView, -holder.itemView.getRootView().getWidth());
    }

    @Override
    protected void animateRemoveImpl( final RecyclerView.ViewHolder holder) {
        ViewCompat
                .animate(holder.itemView)
                .translationX(holder.itemView.getRootView().getWidth())
                .setDuration(getRemoveDuration())
                .setInterpolator(interpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .setStartDelay(getRemoveDelay(holder))
                .start();
    }

    @Override
    protected void animateAddImpl( final RecyclerView.ViewHolder holder) {
        ViewCompat
                .animate(holder.itemView)
                .translationX(0.0F)
                .setDuration(getAddDuration())
                .setInterpolator(interpolator)
                .setListener(new DefaultAddVpaListener(holder))
                .setStartDelay(getAddDelay(holder))
                .start();
    }
}
