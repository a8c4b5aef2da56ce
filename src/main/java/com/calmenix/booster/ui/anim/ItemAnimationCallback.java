/*
 * Declares hooks for the start of row add and remove animations, each in a plain form and in one
 * that also passes a ViewPropertyAnimatorListener for that animation.
 */
package com.calmenix.booster.ui.anim;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;

public interface ItemAnimationCallback {
    void onAddAnimationStart(RecyclerView.ViewHolder viewHolder);

    void onRemoveAnimationStart(RecyclerView.ViewHolder viewHolder);

    void onAddAnimationStartWithListener(RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorListener listener);

    void onRemoveAnimationStartWithListener(RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorListener listener);
}
