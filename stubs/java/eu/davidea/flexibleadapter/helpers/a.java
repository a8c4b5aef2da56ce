// Stand-in for eu.davidea:flexible-adapter's AnimatorHelper (obfuscated as helpers.a).
package eu.davidea.flexibleadapter.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.List;

public class a {

    /**
     * Adds a fade of the view from alphaFrom to fully opaque.
     */
    public static void b(List<Animator> animators, View view, float alphaFrom) {
        animators.add(ObjectAnimator.ofFloat(view, "alpha", alphaFrom, 1f));
    }
}
