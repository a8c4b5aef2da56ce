/*
 * Draws a circle that grows clockwise from the top and then a check mark inside it, either stepped
 * automatically each frame or driven by setProgress and setHookDelX. onSizeChanged sizes the arc
 * and moves the hook path to its start point, so it has to run before the first draw. With
 * autoDraw set, onDraw raises progress by 2 every 10 ms until the circle closes, then extends the
 * hook one pixel per frame, first down-right, then up-right.
 */
package com.calmenix.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calmenix.booster.R;

/**
 * 动画执行完毕后绘制对勾
 */
public class DrawHookView extends View {

    /**
     * Percent of the circle drawn, 0 to 100; onDraw turns it into degrees with integer math, so 50
     * gives 180.
     */
    private int progress = 0;


    private int strokeInset = 1;

    private int strokeWidth = 3;

    /**
     * Hook动画绘制 Y轴需要画的距离
     */
    private int firstLegSteps = 0;
    private int firstLegY = 0;
    /**
     * Where the second leg starts: set once from the first leg's end, then stepped right and up.
     */
    private int cornerStep = 0;
    private int cornerY = 0;

    private int centerX;
    private int centerY;

    private int radius;

    private Paint paint;

    private Path path;

    private RectF arcRect;

    private int startX;

    private boolean autoDraw = false;

    private float startAngle = -90;

    public DrawHookView(Context context) {
        super(context);
        initPaint();
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.hook_view_color));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
        CornerPathEffect pathEffect = new CornerPathEffect(200);
        paint.setPathEffect(pathEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // -90 degrees is twelve o'clock in Android's clockwise angles.
        canvas.drawArc(arcRect, startAngle, progress * 360 / 100, false, paint);
        if (progress >= 100 && autoDraw) {
            // For a 100x100 view: radius 50, centre (50, 50), startX 27 and limit (50 - 3) / 3 =
            // 15, so the first leg runs from (27, 50) to (42, 65); the second leg then climbs
            // until cornerStep reaches 48, ending at (75, 32).
            if (firstLegSteps < (radius - strokeWidth) / 3) {
                firstLegSteps++;
                firstLegY++;
                int x = firstLegSteps + startX;
                int y = centerY + firstLegY;

                Log.d("XXXX", "onDraw: " + x + ", " + y);
                path.lineTo(x, y);
            }

            // Runs once, on the frame the first leg reaches its limit, and pushes firstLegSteps
            // past it so this block cannot fire again.
            if (firstLegSteps == (radius - strokeWidth) / 3) {
                cornerStep = firstLegSteps;
                cornerY = firstLegY;
                firstLegSteps++;
                firstLegY++;
            }

            if (firstLegSteps >= (radius - strokeWidth) / 3 && cornerStep <= radius - strokeWidth) {
                cornerStep++;
                cornerY--;
                int x = cornerStep + startX;
                int y = centerY + cornerY;
                path.lineTo(x, y);
            }
        }

        // The hook path is drawn once the circle is complete, at progress 100, where the
        // automatic increment stops.
        if (progress >= 100) {
            canvas.drawPath(path, paint);
        }

        if (autoDraw) {
            if (progress < 100)
                progress += 2;
            // Keeps scheduling frames while autoDraw stays true, also after the hook is complete.
            postInvalidateDelayed(10);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("XXXXXX", "onSizeChanged: ");

        centerX = w / 2;
        centerY = h / 2;

        radius = Math.min(w, h) / 2;
        arcRect = new RectF(centerX - radius + strokeWidth + strokeInset, centerY - radius + strokeWidth + strokeInset,
                centerX + radius - strokeWidth - strokeInset, centerY + radius - strokeWidth - strokeInset);

        // The hook starts a fifth of the width left of centre, 27 for a 100 px view.
        startX = centerX - w / 5 - strokeWidth;
        path.moveTo(startX, centerY);
    }

    public void setAutoDraw(boolean autoDraw) {
        this.autoDraw = autoDraw;
    }

    /**
     * 画对勾步进
     */
    public void setHookDelX(int step) {
        // Manual counterpart of the onDraw stepping, moving step pixels per call; it does not
        // invalidate, and the path is drawn only once progress is 100 or more. With step 5 in a
        // 100 px view, the third call ends the first leg at 15, fixes the corner and already draws
        // the second-leg point (47, 60).
        if (firstLegSteps < (radius - strokeWidth) / 3) {
            firstLegSteps += step;
            firstLegY += step;
            int x = firstLegSteps + startX;
            int y = centerY + firstLegY;

            path.lineTo(x, y);
        }

        if (firstLegSteps >= (radius - strokeWidth) / 3 && cornerStep == 0) {
            cornerStep = firstLegSteps;
            cornerY = firstLegY;
            firstLegSteps += step;
            firstLegY += step;
        }

        if (firstLegSteps >= (radius - strokeWidth) / 3 && cornerStep <= radius - strokeWidth) {
            cornerStep += step;
            cornerY -= step;
            int x = cornerStep + startX;
            int y = centerY + cornerY;
            path.lineTo(x, y);
        }
    }

    /**
     * 手动设置画圆进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
