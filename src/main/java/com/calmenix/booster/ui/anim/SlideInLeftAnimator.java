package com.calmenix.booster.ui.anim;

import android.support.v4.view.ai;
import android.support.v7.widget.RecyclerView;

/**
 * Items come in from the left and leave to the right.
 */
public class SlideInLeftAnimator extends BaseItemAnimator {


    public SlideInLeftAnimator() {
        super();
    }

    @Override
    protected void prepareAddAnimation( RecyclerView.ViewHolder holder) {
        // The offset is a full root-view width, whatever the item's own width, so the item starts
        // wholly off screen.
        ai.a(holder.itemView, (float) -holder.itemView.getRootView().getWidth());
    }

    @Override
    protected void animateRemoveImpl( final RecyclerView.ViewHolder holder) {
        // The positive root width is the mirror of the negative value used when an add is
        // prepared.
        ai
                .s(holder.itemView)
                .b((float) holder.itemView.getRootView().getWidth())
                .a(g())
                .a(interpolator)
                .a(new DefaultRemoveVpaListener(holder))
                .b(getRemoveDelay(holder))
                .c();
    }

    @Override
    protected void animateAddImpl( final RecyclerView.ViewHolder holder) {
        ai
                .s(holder.itemView)
                .b(0.0F)
                .a(f())
                .a(interpolator)
                .a(new DefaultAddVpaListener(holder))
                .b(getAddDelay(holder))
                .c();
    }
}
