/*
 * Maps QueuedItemAnimator's hooks onto three abstract ones: every added row is prepared and
 * queued, and each queued removal and addition is handed to the subclass's implementation.
 */
package com.calmenix.booster.ui.anim;

import android.support.v7.widget.RecyclerView;

/**
 * Added and removed rows are animated by the subclass, each row a little later than the one above.
 */
public abstract class BaseItemAnimator extends QueuedItemAnimator {

    protected abstract void prepareAddAnimation(RecyclerView.ViewHolder holder);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * The delay grows by a quarter of the add duration per position; for example, row 3 with a 300
     * ms duration waits 225 ms. abs keeps NO_POSITION (-1) from giving a negative delay.
     */
    protected long getAddDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getAdapterPosition() * getAddDuration() / 4);
    }

    protected long getRemoveDelay(RecyclerView.ViewHolder holder) {
        return Math.abs(holder.getOldPosition() * getRemoveDuration() / 4);
    }

    @Override
    boolean prepareAdd(RecyclerView.ViewHolder holder) {
        prepareAddAnimation(holder);
        return true;
    }

    @Override
    void startRemove(RecyclerView.ViewHolder holder) {
        animateRemoveImpl(holder);
    }

    @Override
    void startAdd(RecyclerView.ViewHolder holder) {
        animateAddImpl(holder);
    }
}
