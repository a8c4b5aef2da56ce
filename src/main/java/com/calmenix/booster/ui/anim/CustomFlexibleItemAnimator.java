/*
 * Maps QueuedItemAnimator's hooks onto three abstract ones that also take a position. Removals get
 * their order within the current batch, and additions get their layout position. The subclass
 * decides through prepareAddAnimation whether an addition is animated at all.
 */
package com.calmenix.booster.ui.anim;

import android.support.v7.widget.RecyclerView;

/**
 * The item animator of the junk list: the subclass animates each added and removed row, knowing
 * its position, so that it can stagger the rows.
 */
public abstract class CustomFlexibleItemAnimator extends QueuedItemAnimator {

    protected abstract void animateRemove(RecyclerView.ViewHolder holder, int position);

    protected abstract void animateAdd(RecyclerView.ViewHolder holder, int position);

    protected abstract boolean prepareAddAnimation(RecyclerView.ViewHolder holder);

    // A removed row has no layout position any more when the queued removals run, so each row
    // is staggered by its place in the batch instead.
    private int removeIndex;

    @Override
    public void runPendingAnimations() {
        // Resets the batch counter before the queued removals start, so the first removal of each
        // batch gets 0.
        removeIndex = 0;
        super.runPendingAnimations();
    }

    @Override
    boolean prepareAdd(RecyclerView.ViewHolder holder) {
        return prepareAddAnimation(holder);
    }

    @Override
    void startRemove(RecyclerView.ViewHolder holder) {
        animateRemove(holder, removeIndex++);
    }

    @Override
    void startAdd(RecyclerView.ViewHolder holder) {
        animateAdd(holder, holder.getLayoutPosition());
    }
}
