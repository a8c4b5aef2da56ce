/*
 * Holds one content view that a rightward drag can pull off the screen to finish the host
 * Activity, or that springs back if the drag falls short. onInterceptTouchEvent and onTouchEvent
 * first record the gesture through trackTouch, then pass the event to a ViewDragHelper. The helper
 * asks DragCallback.tryCaptureView whether to capture the content, and that answer rests on the
 * recorded start point and direction. While the content moves, onViewPositionChanged stores its
 * left in contentLeft and reports it to the listeners. On release the helper settles the content
 * at 0 or at the full width, and settleRunnable drives each frame. When the helper goes idle with
 * the content fully out, finishActivity runs.
 */
package com.calmenix.booster.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the single content view of a screen. With pull-to-back on, a rightward drag that starts
 * anywhere outside the range view (the left edge included) moves the content with the finger;
 * released past a third of the width (or flung) it slides out and the host Activity finishes,
 * otherwise it springs back. With pull-to-back off touches reach the content unchanged.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The edge the content is pulled away from. Only LEFT is used: the drag moves it to the right.
     */
    public enum DragEdge {
        LEFT
    }

    /**
     * Both methods are empty defaults: ui.activity.BaseActivity overrides onSwipeScroll and
     * SwipeBackActivity overrides onSwipeProgress.
     */
    public interface OnSwipeBackListener {
        /**
         * The content's left moved from fromX to toX (pixels).
         */
        default void onSwipeScroll(float fromX, float toX) {
        }

        /**
         * Fractions of the width and height the content has been dragged by, 0 to 1.
         */
        default void onSwipeProgress(float progressLeft, float progressTop) {
        }
    }

    /**
     * onSwipeStart fires when the content is captured, onSwipeLeft on every position change whose
     * left is above 0, and onSwipeRightFinish just before the Activity is finished.
     */
    public interface OnSwipeBackToRightListener {
        void onSwipeStart();

        void onSwipeLeft();

        void onSwipeRightFinish();
    }

    /**
     * A release with the content's left past this share of the width finishes; for a width of 1080
     * px that is anything beyond 360 px.
     */
    private static final float FINISH_FRACTION = 1 / 3f;
    /**
     * Fling speed to the right, in dp per second, that finishes regardless of the distance.
     */
    private static final float FINISH_VELOCITY_DP = 1000;

    private final ViewDragHelper dragHelper;
    /**
     * The fling threshold in pixels per second, so the same flick counts on every screen; at
     * density 3 it is 3000 px/s.
     */
    private final float finishVelocity;
    private DragEdge dragEdge = DragEdge.LEFT;
    private boolean enablePullToBack = true;
    private OnSwipeBackListener swipeBackListener;
    private OnSwipeBackToRightListener swipeBackToRightListener;
    private View rangeView;

    /**
     * Written by trackTouch in view coordinates; downX and downY hold only on ACTION_DOWN, while
     * lastX changes on every event.
     */
    private float downX, downY, lastX;
    private boolean downInRange;
    private boolean movingRight;
    /**
     * The content's last left as reported by onViewPositionChanged; onLayout reapplies it and
     * onViewDragStateChanged compares it with the width to decide whether to finish.
     */
    private int contentLeft;

    /**
     * Posts itself once per animation frame for as long as continueSettling reports that the
     * settle is still running; the last call moves the helper to STATE_IDLE.
     */
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        // The activities add this to a RelativeLayout without layout params; it has to fill it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sensitivity 1.0f keeps the helper's default touch slop, which is the distance a drag
        // must cover before tryCaptureView is consulted.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        finishVelocity = FINISH_VELOCITY_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setOnSwipeBackToRightListener(OnSwipeBackToRightListener listener) {
        swipeBackToRightListener = listener;
    }

    public void setEnablePullToBack(boolean enable) {
        enablePullToBack = enable;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    /**
     * A touch that starts inside this view (while it is shown) never starts a drag.
     */
    public void setRangeView(View view) {
        rangeView = view;
    }

    private boolean isInRangeView(float x, float y) {
        if (rangeView == null || !rangeView.isShown()) {
            return false;
        }
        // offsetDescendantRectToMyCoords needs rangeView to be a descendant of this layout and
        // throws otherwise; the rect is moved from the range view's coordinates into this
        // layout's.
        Rect rect = new Rect();
        rangeView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(rangeView, rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * Remembers where the gesture started and whether it is heading right more than vertically.
     * tryCaptureView reads both, so a tap or a vertical scroll never captures the content.
     */
    private void trackTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downInRange = isInRangeView(downX, downY);
        }
        lastX = ev.getX();
        float dx = lastX - downX;
        // Rightward only when the horizontal travel is positive and larger than the vertical: dx
        // 30 with dy 10 counts, while dx 10 with dy 20 or dx -30 do not.
        movingRight = dx > 0 && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return false;
        }
        trackTouch(ev);
        // trackTouch must run before the helper so that tryCaptureView sees the current direction
        // when the helper checks for capture past the slop.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullToBack) {
            return super.onTouchEvent(ev);
        }
        trackTouch(ev);
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here, even when no child handled the
        // down event.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass during or after a drag keeps the content where the finger put it.
        if (contentLeft != 0 && getChildCount() > 0) {
            getChildAt(0).offsetLeftAndRight(contentLeft);
        }
    }

    private void finishActivity() {
        if (swipeBackToRightListener != null) {
            swipeBackToRightListener.onSwipeRightFinish();
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.finish();
            // The content has already slid out, so no window animation follows.
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Every condition has to hold for the gesture in progress; enablePullToBack is checked
            // again because it can change in the middle of a gesture.
            return enablePullToBack && dragEdge == DragEdge.LEFT && !downInRange && movingRight;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between its home position and one full width: at width 1080, a
            // left of -20 becomes 0 and a left of 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (swipeBackToRightListener != null) {
                swipeBackToRightListener.onSwipeStart();
            }
            // The capture happens past the touch slop; catching up with the finger here keeps the
            // content at the distance the finger has already moved.
            int left = capturedChild.getLeft();
            // Moves the content by the finger's total travel since the down event, clamped. With
            // the content at 0 and the finger 40 px right of downX, dx is 40.
            int dx = clampViewPositionHorizontal(capturedChild, left + (int) (lastX - downX), 0) - left;
            if (dx != 0) {
                ViewCompat.offsetLeftAndRight(capturedChild, dx);
                onViewPositionChanged(capturedChild, capturedChild.getLeft(), capturedChild.getTop(), dx, 0);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Store the position first, so that a layout pass triggered by a listener puts the
            // content back where it is.
            contentLeft = left;
            if (swipeBackListener != null) {
                swipeBackListener.onSwipeScroll(left - dx, left);
                swipeBackListener.onSwipeProgress((float) left / getWidth(), 0f);
            }
            if (swipeBackToRightListener != null && left > 0) {
                swipeBackToRightListener.onSwipeLeft();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling to the right finishes, a fling to the left springs back, otherwise the
            // distance decides.
            boolean back = xvel > finishVelocity
                    || (xvel > -finishVelocity && releasedChild.getLeft() > getWidth() * FINISH_FRACTION);
            // The helper returns false when the content already sits at the target; then no frames
            // are posted and no settle animation runs.
            if (dragHelper.settleCapturedViewAt(back ? getWidth() : 0, 0)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, settleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The width check keeps a layout that has not been measured, where 0 >= 0, from
            // finishing; only a settle that reaches the full width finishes.
            if (state == ViewDragHelper.STATE_IDLE && getWidth() > 0 && contentLeft >= getWidth()) {
                finishActivity();
            }
        }
    }
}
