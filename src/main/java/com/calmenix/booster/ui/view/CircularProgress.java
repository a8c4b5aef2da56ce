/*
 * Draws a ring gauge in the largest square that fits inside the padding, centred in the space left
 * over. setCircularProgress and setProgressColor store their value and invalidate, and onDraw
 * paints the track and then the progress arc.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring gauge: a faint full-circle track and, over it, an arc from the top clockwise for the
 * percentage set with setCircularProgress.
 */
public class CircularProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Percentage of the ring to fill, used as given; 50 sweeps 180 degrees.
     */
    private int percent;

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke for both rings, converted to pixels with the screen density.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setCircularProgress(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so half of it is inset to stay inside the view.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square along the longer axis; for a 200 by 100 view without padding, size is
        // 100 and left is 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // Android angles start at 3 o'clock and run clockwise, so -90 is the top. The float
        // divisor keeps the sweep from being truncated; for example, 33 percent gives 118.8
        // degrees.
        canvas.drawArc(arcRect, -90, percent * 360 / 100f, false, progressPaint);
    }
}
