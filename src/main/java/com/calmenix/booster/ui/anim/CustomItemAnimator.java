/*
 * Animates RecyclerView row insertions and removals with AnimatorSets that slide and fade each
 * row, staggered by its position. RecyclerView hands holders to animateAdd and animateRemove, then
 * calls runPendingAnimations. That method builds one set per holder, and each set's end listener
 * reports its holder finished. Removal plays only for rows whose inner layout holds a checked
 * AppCompatCheckBox. Its delay comes from the row position stored in the view tag by
 * recordPreLayoutInformation or by an earlier add animation.
 */
package com.calmenix.booster.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues add and remove requests and plays them all in runPendingAnimations. Moves and changes are
 * never animated. The callback, if set, is told once for each add animation that finishes, and once
 * for each remove animation that finishes. The finish listener is told when the last queued add
 * animation ends.
 */
public class CustomItemAnimator extends SimpleItemAnimator {



    public interface ItemAnimatorCallback{
         void onAddAnimationFinished();
          void onRemoveAnimationFinished();
    }
    /**
     * Optional; null means no per-animation notices. Every add and remove end listener reads this
     * field, so replacing it mid-run changes who hears the remaining ends.
     */
    ItemAnimatorCallback callback;

    public interface OnItemAnimFinishListener {
        void onItemAnimFinished();
    }
    private OnItemAnimFinishListener finishListener;

    /**
     * Each holder stays in its list from animateAdd or animateRemove until its own animation ends.
     * So these lists are both the queue and the set of running rows that isRunning reads.
     */
    List<RecyclerView.ViewHolder> pendingAddAnimations = new ArrayList<>();
    List<RecyclerView.ViewHolder> pendingRemoveAnimations = new ArrayList<>();

    public void setCallback(ItemAnimatorCallback callback) {
        this.callback = callback;
    }

    public void setOnItemAnimFinishListener(OnItemAnimFinishListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void runPendingAnimations() {
        Log.d("CustomItemAnimator", "runPendingAnimations: ");
        if (!pendingAddAnimations.isEmpty()) {
            for (final RecyclerView.ViewHolder holder : pendingAddAnimations) {
                final View view = holder.itemView;
                view.setPivotX(view.getMeasuredWidth() / 2);
                view.setPivotY(view.getMeasuredHeight() / 2);
                // remember the position so the remove animation can stagger by it later
                view.setTag(holder.getPosition());
                AnimatorSet set = new AnimatorSet();
                // Starts one full measured width to the left and fades from the alpha animateAdd
                // set (0) up to 1.
                set.playTogether(ObjectAnimator.ofFloat(view, "translationX", -view.getMeasuredWidth(), 0),
                        ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1));
                set.setTarget(view);
                set.setDuration(300);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                // Stagger of 30 ms per row, using integer division: position 5 starts after 300 *
                // 5 / 10 = 150 ms.
                set.setStartDelay((300 * holder.getPosition()) / 10);

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The holder leaves the queue only once, and dispatchAddFinished is sent
                        // only for that removal. isRunning is checked after it, so the last set to
                        // end also reports that all animations are done.
                        if (pendingAddAnimations.remove(holder)) dispatchAddFinished(holder);
                        if (!isRunning()) dispatchAnimationsFinished();
                        if (callback != null) callback.onAddAnimationFinished();
                        if (pendingAddAnimations.isEmpty() && finishListener != null) finishListener.onItemAnimFinished();
                    }
                });
                set.start();
            }
        }
        if(!pendingRemoveAnimations.isEmpty()){
            // A copy is walked because rows that are not animated are removed from the list inside
            // the loop.
            for (final RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoveAnimations)) {
                ViewGroup view = (ViewGroup) holder.itemView ;
                // Expects the row to be a ViewGroup whose first child is a ViewGroup; any other
                // shape throws ClassCastException here.
                ViewGroup layout= (ViewGroup) view.getChildAt(0);
                boolean animated = false;
                // Only direct children of that inner layout are checked, and one animation set is
                // started for each checked AppCompatCheckBox found.
                for (int i = 0; i <layout.getChildCount() ; i++) {
                    if(layout.getChildAt(i) instanceof AppCompatCheckBox && ((AppCompatCheckBox) layout.getChildAt(i)).isChecked() ){
                        animated = true;
                        view.setPivotX(view.getMeasuredWidth() / 2);
                        view.setPivotY(view.getMeasuredHeight() / 2);
                        AnimatorSet set = new AnimatorSet();
                        // Slides right by one measured width while fading to 0.
                        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, view.getMeasuredWidth()),
                                ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0));
                        set.setTarget(view);
                        set.setDuration(300);
                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                        Log.d("CustomItemAnimator", "runPendingAnimations: viewHolder.getPosition()"+view.getTag());
                        // The tag is the row's position before this layout, stored by
                        // recordPreLayoutInformation. For example, tag 4 gives a 120 ms delay.
                        set.setStartDelay((300 *(Integer)view.getTag()) / 10);
                        set.start();
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.d("CustomItemAnimator", "onAnimationEnd: 222");
                                if (callback != null) callback.onRemoveAnimationFinished();
                                // The row leaves the list at its first end; its view is put back
                                // before RecyclerView is told, as the view may be reused.
                                if (pendingRemoveAnimations.remove(holder)) {
                                    ViewStateUtils.resetViewState(holder.itemView);
                                    dispatchRemoveFinished(holder);
                                }
                                if (!isRunning()) dispatchAnimationsFinished();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                }
                // A row without a checked box is not animated, so it is finished at once.
                if (!animated && pendingRemoveAnimations.remove(holder)) dispatchRemoveFinished(holder);
            }
            // Needed when no row in the batch was animated. In that case every holder was
            // dispatched in the loop and no end handler will run, so the finish call must come
            // from here.
            if (!isRunning()) dispatchAnimationsFinished();
        }
    }

    @Override
    public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads) {
        // A removed row has no position left when runPendingAnimations runs, so the position it
        // had before the layout is kept in its tag for the remove stagger.
        viewHolder.itemView.setTag(viewHolder.getLayoutPosition());
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        Log.d("CustomItemAnimator", "animateRemove: ");
        // Returning true, which ArrayList.add always does, asks RecyclerView for a
        // runPendingAnimations call; the animation itself starts there.
        return pendingRemoveAnimations.add(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {

        Log.d("CustomItemAnimator", "animateMove: ");
        // Moves are not animated; false means nothing was queued, so no pending run is needed for
        // this holder.
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        Log.d("CustomItemAnimator", "animateChange: ");
        // Changes are not animated either; false likewise queues nothing.
        return false;
    }

    @Override
    public boolean isRunning() {
        Log.d("CustomItemAnimator", "isRunning: ");
        return !(pendingAddAnimations.isEmpty()&&pendingRemoveAnimations.isEmpty());
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        Log.d("CustomItemAnimator", "animateAdd: ");
        // Hidden right away so the row stays invisible through its staggered start delay; the add
        // set fades from this value.
        holder.itemView.setAlpha(0.0f) ;
        return pendingAddAnimations.add(holder);
    }

    @Override
    public void endAnimations() {
Log.d("CustomItemAnimator", "endAnimations: ");
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {
Log.d("CustomItemAnimator", "endAnimation: ");
    }
}
