/*
 * Returns an item view to its resting look after a row animation. CustomItemAnimator calls it
 * before reporting a removal finished, so the view keeps no leftover offset or fade.
 */
package com.calmenix.booster.ui.anim;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewStateUtils {

  /** Restores the view's default transform values and clears its pending animation settings. */
  public static void resetViewState(View view) {
    ViewCompat.setAlpha(view, 1.0F);
    ViewCompat.setScaleY(view, 1.0F);
    ViewCompat.setScaleX(view, 1.0F);
    ViewCompat.setTranslationY(view, 0.0F);
    ViewCompat.setTranslationX(view, 0.0F);
    ViewCompat.setRotation(view, 0.0F);
    ViewCompat.setRotationY(view, 0.0F);
    ViewCompat.setRotationX(view, 0.0F);
    // Pivots go back to the centre, e.g. 300 by 100 gives (150, 50).
    ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
    ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
    ViewCompat.animate(view).setInterpolator(null).setStartDelay(0L);
  }

}
