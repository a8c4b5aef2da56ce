/*
 * Plays the deep-clean overlay animation: a UFO image flies in from the left while growing, a
 * light beam opens beneath it, then each app icon is shown and lifted into the beam as a counter
 * advances. startPreparingAnim must run first, since it stores the total that showAppIcon prints;
 * each app then takes showAppIcon followed by startCleanAnim. Only one lift animator is kept, and
 * starting a new one ends the previous.
 */
package com.calmenix.booster.accessibility.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.utils.CommonUtils;

public class NewDeepCleanView extends FrameLayout {

    private View rootView;
    private ImageView ufoIcon;
    private ImageView ufoLight;
    private TextView boostingText;
    private LinearLayout closePopup;
    private ImageView appIcon;
    private int cleanHeight, cleanWidth;
    private int totalCount;  //清理的应用数量
    private ObjectAnimator appIconAnimator;

    public NewDeepCleanView(Context context) {
        super(context);
        initViews();
    }

    public NewDeepCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = LinearLayout.inflate(getContext(), R.layout.deep_clean_window_manager, this);
        ufoIcon = rootView.findViewById(R.id.ic_ufo);
        ufoLight = rootView.findViewById(R.id.ufo_light);
        boostingText = rootView.findViewById(R.id.boostingText);
        closePopup = rootView.findViewById(R.id.closePopup);
        appIcon = rootView.findViewById(R.id.appIcon);
        // Example: a 1920 px tall screen with dpToPx returning 144 gives ufoHeight 1776,
        // cleanWidth 1184 and cleanHeight 1184 * 382 / 518 = 873 after integer truncation.
        int ufoHeight = CommonUtils.getScreenHeight(getContext()) - CommonUtils.dpToPx(getContext(), 48.0f);
        cleanWidth = ufoHeight * 2 / 3;
        cleanHeight = cleanWidth * 382 /518;
        // The UFO starts at one fifth size, shifted left by half the screen width (for example
        // -540 on a 1080 px screen), matching the first values of the puff animation so nothing
        // jumps when it starts.
        ufoIcon.setScaleX(0.2f);
        ufoIcon.setScaleY(0.2f);
        ufoIcon.setTranslationX(-CommonUtils.getScreenWidth(getContext()) / 2);
    }

    /**
     * Stores the total first, then runs a 500 ms accelerating grow-and-slide of the UFO; when
     * cleanWidth is non-zero a 300 ms beam-opening animation follows, and finishListener is
     * attached to the set or to the lone puff, so it fires after the last step.
     */
    public void startPreparingAnim(int totalSize, Animator.AnimatorListener finishListener){
        totalCount = totalSize;
        Log.d("NewDeepCleanView", "startPreparingAnim: width" + ufoIcon.getWidth() + " width: " + this.getWidth());
        ObjectAnimator puffAnim = ObjectAnimator.ofPropertyValuesHolder(ufoIcon, PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -CommonUtils.getScreenWidth(getContext()) / 2, 0));
        puffAnim.setInterpolator(new AccelerateInterpolator());
        puffAnim.setDuration(500);

        ValueAnimator openAnim = null;
        // With a zero cleanWidth there is no beam to open, so only the UFO animation runs.
        if (cleanWidth != 0) {
            openAnim = ValueAnimator.ofInt(0, cleanWidth);
            openAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Each frame sets the beam's layout height to the animated pixel value;
                    // requestLayout makes the new height take effect.
                    ufoLight.getLayoutParams().height = value;
                    ufoLight.requestLayout();
                }
            });

            openAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boostingText.setText("Boost: 1 / " + totalCount);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The height is reset to 0 before the beam becomes visible, so it does not
                    // appear at some other size for a frame.
                    ufoLight.getLayoutParams().height = 0;
                    ufoLight.invalidate();
                    ufoLight.setVisibility(VISIBLE);
                }
            });
            openAnim.setDuration(300);
        }

        if (openAnim != null) {
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(puffAnim, openAnim);
            set.addListener(finishListener);
            set.start();
        } else {
            puffAnim.addListener(finishListener);
            puffAnim.start();
        }
    }

    /**
     * Resets the 0.6 scale and -cleanHeight offset left by a previous lift, shows the icon and
     * writes cur against the stored total, for example "3 / 10".
     */
    public void showAppIcon(Drawable icon, int cur) {
        appIcon.setVisibility(VISIBLE);
        appIcon.setScaleY(1f);
        appIcon.setScaleX(1f);
        appIcon.setTranslationY(0);
        appIcon.setImageDrawable(icon);
        boostingText.setText(String.valueOf(cur) + " / " + String.valueOf(totalCount));
    }

    public void startCleanAnim(boolean systemApp, final AnimationEndListener listener) {
        // Ending, rather than cancelling, a running lift jumps it to its final values and runs its
        // onAnimationEnd, so the previous icon's listener still gets onFinished before the new
        // animator replaces it.
        if (appIconAnimator != null && appIconAnimator.isRunning()) {
            appIconAnimator.end();
            appIconAnimator = null;
        }

        // Shrinks the icon to 0.6 scale while moving it up by cleanHeight, into the beam.
        appIconAnimator = ObjectAnimator.ofPropertyValuesHolder(appIcon, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.6f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.6f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -cleanHeight));

        // A system app gets the shorter 300 ms lift; otherwise it takes 500 ms.
        long duration = systemApp ? 300 : 500;
        appIconAnimator.setDuration(duration);
        appIconAnimator.setInterpolator(new AccelerateInterpolator());
        appIconAnimator.addListener(new AnimatorListenerAdapter() {
            // On cancel the icon is put back to full size at its rest position before the caller
            // is told to go on.
            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("NewDeepCleanView", "onAnimationCancel: -------->");
                appIcon.setScaleY(1f);
                appIcon.setScaleX(1f);
                appIcon.setTranslationY(0);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                appIcon.setVisibility(INVISIBLE);
                Log.d("NewDeepCleanView", "onAnimationEnd: on clean anim end");
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
        appIconAnimator.start();
    }

    public void setOnCancelListener(View.OnClickListener cancelListener) {
        closePopup.setOnClickListener(cancelListener);
    }

    /**
     * Told when an icon lift ends or is cancelled; the listener passed may be null.
     */
    public interface AnimationEndListener {
        void onFinished();
    }

}
