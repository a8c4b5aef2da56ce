// Stand-in for eu.davidea:flexible-adapter-ui's AnimatorHelper.
package eu.davidea.flexibleadapter.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

public class AnimatorHelper {

    /**
     * Adds a fade of the view from alphaFrom to fully opaque.
     */
    public static void alphaAnimator(List<Animator> animators, View view, float alphaFrom) {
        animators.add(ObjectAnimator.ofFloat(view, "alpha", alphaFrom, 1f));
    }
}
