/*
 * Implements SimpleItemAnimator by collecting removals and additions in pending lists as
 * RecyclerView reports them, then starting them all when runPendingAnimations is called. Started
 * rows move to the running list. When attached to a row's view animation, DefaultAddVpaListener
 * and DefaultRemoveVpaListener take the row out of running at its end and dispatch its finish.
 * Moves and changes finish at once. Once all three lists are empty, dispatchAnimationsFinished
 * tells RecyclerView the animator is idle.
 */
package com.calmenix.booster.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues added and removed rows and plays them in runPendingAnimations through the subclass's
 * startRemove and startAdd; moves and changes are not animated. The base of BaseItemAnimator and
 * CustomFlexibleItemAnimator, whose hooks have other names and forms.
 */
abstract class QueuedItemAnimator extends SimpleItemAnimator {

    protected Interpolator interpolator = new LinearInterpolator();
    private List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Rows whose animation has started and not yet ended; only the listeners' onAnimationEnd
     * removes rows from it.
     */
    private List<RecyclerView.ViewHolder> running = new ArrayList<>();

    /** Puts the row where its add animation starts; false if it is not to be animated. */
    abstract boolean prepareAdd(RecyclerView.ViewHolder holder);

    abstract void startRemove(RecyclerView.ViewHolder holder);

    abstract void startAdd(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // A row the subclass declines is reported finished at once, and false tells RecyclerView
        // that no pending work was queued for it.
        if (!prepareAdd(holder)) {
            dispatchAddFinished(holder);
            return false;
        }
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Moves are reported finished at once, and false means nothing waits for
        // runPendingAnimations.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        // Only a distinct new holder gets its own finish; when both holders are the same, one
        // dispatch covers it.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start before additions, each in the order RecyclerView reported them.
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            running.add(holder);
            startRemove(holder);
        }
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            running.add(holder);
            startAdd(holder);
        }
        // The lists are cleared after both loops, so a started row is in running and no longer
        // pending.
        pendingRemovals.clear();
        pendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancels any view animation of the row. A queued row that never started is reported
        // finished here; an added one is first passed through ViewStateUtils.resetViewState.
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            ViewStateUtils.resetViewState(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Reports the animator idle if this call left all three lists empty.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are walked because ending a row can change the lists themselves.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewStateUtils.resetViewState(view);
            // The finish is dispatched only if the row was still running, so a second end callback
            // for the same row does nothing.
            if (running.remove(holder)) {
                dispatchAddFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewStateUtils.resetViewState(view);
            if (running.remove(holder)) {
                dispatchRemoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
