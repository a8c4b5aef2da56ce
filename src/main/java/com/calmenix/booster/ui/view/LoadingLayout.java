/*
 * A progress-spinner overlay that, once start is called, shrinks to nothing and then removes
 * itself. It inflates a circular progress bar over its own background drawable. A single prebuilt
 * AnimatorSet scales the view down. When that set ends, the view turns GONE and the registered
 * listener is told that loading has finished.
 */
package com.calmenix.booster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmenix.booster.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingLayout extends FrameLayout {
    private MaterialProgressBar progressBar;
    private Drawable background;
    private LoadingEndListener endListener;
    private AnimatorSet animator;

    public LoadingLayout(Context context) {
        super(context);
        initView();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The animator is built once here, so every call to start replays the same shrink.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.include_loading_pb, this, true);
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.loading_cir_pb);
        background = getContext().getResources().getDrawable(R.drawable.bg_loading_pb);
        setBackgroundDrawable(background);
        // setElevation exists only from API 21 (Lollipop), so the shadow is added only on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) setElevation(10f);
        animator = new AnimatorSet();
        // Both axes scale from 1 to 0 over 500 ms and run together, so the overlay shrinks evenly
        // toward its pivot.
        animator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0f).setDuration(500),
                ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0f).setDuration(500)
        );
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("showRecyclerView", "onAnimationEnd: ");
                // The view is set to GONE before the listener runs, so the callback already sees
                // the overlay gone from layout.
                setVisibility(View.GONE);
                if (endListener!=null){
                    endListener.onLoadingEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("showRecyclerView", "onAnimationStart: ");
                super.onAnimationStart(animation);
            }


        });
    }

    /**
     * This is the only thing that starts the dismissal. Without a call here the overlay stays
     * visible and the end listener is never called.
     */
    public void start(){
        animator.start();
    }
    /**
     * Replaces any earlier listener. A null listener is allowed, since the end callback checks for
     * null.
     */
    public void setOnLoadingEndListener(LoadingEndListener listener){
        this.endListener=listener;
    }
    public interface LoadingEndListener {
        void onLoadingEnd();
    }
}
