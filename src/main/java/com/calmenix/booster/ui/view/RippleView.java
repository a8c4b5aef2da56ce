/*
 * Draws the ripple over its children after they are drawn. onTouchEvent records the touch-down
 * point, and performClick starts a 0-to-1 animator unless one is already running. Each animator
 * frame stores the fraction and redraws, and dispatchDraw turns the fraction into the circle's
 * radius and alpha. When the animator ends, the fraction returns to 0, which hides the circle, and
 * the listener is told.
 */
package com.calmenix.booster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Wraps an icon. A tap plays a short ripple from the touch point and, once it has ended, calls
 * the OnRippleCompleteListener. Taps during a running ripple are ignored.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private static final int RIPPLE_DURATION = 250;
    /**
     * Starting alpha of the ripple, out of 255, which fades linearly to 0 by the end.
     */
    private static final int RIPPLE_ALPHA = 0x60;

    private OnRippleCompleteListener onRippleCompleteListener;
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float touchX, touchY;
    /**
     * At 0 no ripple is drawn; otherwise it holds the animator's current value, between 0 and 1.
     */
    private float rippleFraction;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clickable so that the layout receives the whole touch sequence and performClick is
        // reached.
        setClickable(true);
        ripplePaint.setColor(Color.WHITE);
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(RIPPLE_DURATION);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rippleFraction = 0f;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is kept, so the ripple starts where the finger first landed even
        // if it moves before lifting.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // A click during a running ripple still reaches the click listeners but neither restarts
        // the ripple nor adds another completion call.
        if (!rippleAnimator.isRunning()) {
            rippleAnimator.start();
        }
        return handled;
    }

    /**
     * The circle grows from the touch point to the farthest corner while it fades out.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleFraction > 0f) {
            // Using the farthest corner lets the full circle cover the whole view; for a 100 by 60
            // view touched at (20, 10), dx is 80, dy is 50 and the final radius is about 94.
            float dx = Math.max(touchX, getWidth() - touchX);
            float dy = Math.max(touchY, getHeight() - touchY);
            float radius = (float) Math.sqrt(dx * dx + dy * dy) * rippleFraction;
            // At fraction 0.5 the alpha is 0x60 * 0.5 = 48.
            ripplePaint.setAlpha((int) (RIPPLE_ALPHA * (1f - rippleFraction)));
            canvas.drawCircle(touchX, touchY, radius, ripplePaint);
        }
    }
}
