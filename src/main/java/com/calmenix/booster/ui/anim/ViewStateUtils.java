package com.calmenix.booster.ui.anim;

import android.support.v4.view.ai;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewStateUtils {

  /** Restores the view's default transform values and clears its pending animation settings. */
  public static void resetViewState(View view) {
    ai.c(view, 1.0F);
    ai.h(view, 1.0F);
    ai.g(view, 1.0F);
    ai.b(view, 0.0F);
    ai.a(view, 0.0F);
    ai.d(view, 0.0F);
    ai.f(view, 0.0F);
    ai.e(view, 0.0F);
    // These two calls use half the measured size. A view that has not been measured gets 0 for
    // both.
    ai.j(view, view.getMeasuredHeight() / 2);
    ai.i(view, view.getMeasuredWidth() / 2);
    ai.s(view).a((Interpolator) null).b(0L);
  }

}
