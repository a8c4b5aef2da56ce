/*
 * A clean button that shrinks slightly while pressed, drops in with a bounce when shown from GONE,
 * and shrinks and fades out when hidden. The three animators are built once and reused.
 * dispatchTouchEvent starts the press ones and then passes the event on, so clicks still reach the
 * view. showWithBounce undoes the scale and alpha that hideWithAnimation leaves behind.
 */
package com.calmenix.booster.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmenix.booster.R;

/**
 * 清理按钮
 */
public class FloatShadowButton extends FrameLayout {

    /**
     * 按压下去动画
     */
    private ObjectAnimator pressDownAnimator;

    /**
     * 按压后恢复到原始大小
     */
    private ObjectAnimator pressUpAnimator;

    /**
     * 下落的Animator
     */
    private ObjectAnimator dropAnimator;

    private ImageView cleanButtonIcon;

    public FloatShadowButton(Context context) {
        super(context);
        initViews();
    }

    public FloatShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonView = layoutInflater.inflate(R.layout.include_clean_bounce_button, this, true);
        cleanButtonIcon = (ImageView) buttonView.findViewById(R.id.clean_btn_iv);
        PropertyValuesHolder scaleXPressDownPvh = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f);
        PropertyValuesHolder scaleYPressDownPvh = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f);
        // Scales the whole view, not just the icon, down by 5 percent.
        pressDownAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleXPressDownPvh, scaleYPressDownPvh);
        pressDownAnimator.setDuration(100);
        pressDownAnimator.setInterpolator(new AccelerateInterpolator());
        PropertyValuesHolder scaleXPressUpPvh = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1f);
        PropertyValuesHolder scaleYPressUpPvh = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1f);
        pressUpAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleXPressUpPvh, scaleYPressUpPvh);
        pressUpAnimator.setDuration(100);
        pressUpAnimator.setInterpolator(new AccelerateInterpolator());

        // Drops from 200 px below the resting position; the listener makes the view visible as the
        // fall begins.
        dropAnimator = ObjectAnimator.ofFloat(this, "translationY", 200f, 0f);
        dropAnimator.setInterpolator(new BounceInterpolator());
        dropAnimator.setDuration(800);
        dropAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * 回弹显示出来
     */
    public void showWithBounce() {
        setEnabled(true);
        // hideWithAnimation leaves scale and alpha at 0, so both are restored first.
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
        // Only a GONE view plays the drop; a visible or INVISIBLE view keeps its visibility and
        // just has scale and alpha reset.
        if (getVisibility() == GONE) {
            dropAnimator.start();
        }
    }

    /**
     * 缩小并淡出的动画
     */
    public void hideWithAnimation(Animator.AnimatorListener listener) {
        // Disabled first so no further taps arrive during the fade; the view is not set to GONE
        // here, so the listener decides what happens afterwards.
        setEnabled(false);
        // setListener replaces any listener set earlier on this view's property animator, and null
        // clears it.
        animate().scaleX(0).scaleY(0).alpha(0)
                .setDuration(300)
                .setListener(listener)
                .start();
    }

    /**
     * 手指按下的时候，播放对应的动画
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressDownAnimator.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            Log.d("FloatShadowButton", "onInterceptTouchEvent: ");
            // Ending the press-down first stops both animators from setting scale at once;
            // press-up then runs from 0.95 to 1.
            if (pressDownAnimator.isRunning()) {
                pressDownAnimator.end();
            }
            pressUpAnimator.start();
        }
        // Returning the superclass result keeps normal dispatch to the child views and normal
        // click handling.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置中间的清理按钮图标
     */
    public void setCleanButtonDrawable(Drawable cleanButtonDrawable) {
        cleanButtonIcon.setImageDrawable(cleanButtonDrawable);
    }
}
