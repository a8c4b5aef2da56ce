/*
 * Recomputes every size from the current bounds on each draw, so the spark scales with whatever
 * bounds it is given; alpha and the colour filter go to its single paint.
 */
package com.calmenix.booster.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One firework spark: eight rays radiating from the centre of the bounds, each ending in a dot.
 * The rays start a quarter of the radius out, so the centre stays empty.
 */
public class SparkDrawable extends Drawable {

    private static final int RAYS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SparkDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // The radius is half the shorter side, so the spark stays circular within bounds that are
        // not square.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = radius / 12;
        paint.setStrokeWidth(radius / 16);
        for (int i = 0; i < RAYS; i++) {
            // Rays are 45 degrees apart, and the first one points right.
            double angle = 2 * Math.PI * i / RAYS;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float end = radius - dotRadius;
            // Each ray runs from a quarter of the radius to three quarters of the dot centre's
            // distance, which leaves a gap before the dot; for radius 48, dotRadius is 4, the dot
            // centre sits at 44 and the ray spans 12 to 33.
            canvas.drawLine(cx + cos * radius / 4, cy + sin * radius / 4,
                    cx + cos * end * 3 / 4, cy + sin * end * 3 / 4, paint);
            canvas.drawCircle(cx + cos * end, cy + sin * end, dotRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
