/*
 * Sweeps a highlight bitmap across the button from left to right in a loop. A background thread
 * advances offsetX and posts invalidations; onDraw paints the bitmap at that offset with SRC_ATOP,
 * so the shine shows only where the button has already drawn pixels. Detaching interrupts the
 * thread and prepares a fresh one for the next attach.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calmenix.booster.R;

/**
 * 按钮的闪烁控件
 */
public class FlickerButton extends TextView implements Runnable {

    private Thread animThread;

    private Paint paint;

    private boolean stopped;

    private Bitmap flickerBitmap;

    private float offsetX;

    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public FlickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlickerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        flickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad_button_fliker);
        // Starting one bitmap width to the left keeps the sweep off the button at first.
        offsetX = -flickerBitmap.getWidth();
        animThread = new Thread(this);
        animThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A button detached before has had its thread stopped; a new one resumes the sweep.
        if (animThread.getState() == Thread.State.NEW) {
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the sweep thread, so it no longer holds the view and its context.
        animThread.interrupt();
        animThread = new Thread(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!stopped) {
            paint.setXfermode(xfermode);
            canvas.drawBitmap(flickerBitmap, offsetX, 0, paint);
            paint.setXfermode(null);
        }
    }

    @Override
    public void run() {
        int width = flickerBitmap.getWidth();
        try {
            while (!stopped && !animThread.isInterrupted()) {
                // Each 20 ms tick moves 6 dp, 12 px at density 2 or about 600 px per second; once
                // the offset passes the measured width, it wraps back to minus the bitmap width.
                offsetX += dpToPx(6);
                float maxOffsetX = getMeasuredWidth();
                if (offsetX >= maxOffsetX) {
                    offsetX = -width;
                }
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // An interrupt during sleep ends the loop through this catch.
            e.printStackTrace();
        }
    }
}
