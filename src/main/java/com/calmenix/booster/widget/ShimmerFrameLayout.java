/*
 * A FrameLayout that sweeps a highlight band over its children. startShimmerAnimation runs a
 * linear ValueAnimator from 0 to 1 that stores the progress in maskFraction and redraws.
 * dispatchDraw draws the children twice: once dimmed to baseAlpha, and once at full alpha kept
 * only where a rotated gradient mask lets it through. The gradient is cached until the size or
 * intensity changes. Setters other than setIntensity affect only the next start or the next frame.
 */
package com.calmenix.booster.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * Sweeps a tilted highlight band across its children. While the animation runs the children are
 * drawn at the base alpha and at full alpha inside the band; once it has ended (after the repeat
 * count) or been stopped they are drawn normally again.
 */
public class ShimmerFrameLayout extends FrameLayout {

    /**
     * DST_IN keeps what is already in the layer only in proportion to the mask's alpha, so the
     * gradient cuts the full-alpha copy down to the band.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix maskMatrix = new Matrix();
    /**
     * Built lazily in dispatchDraw; it is set to null on a size or intensity change so that the
     * next frame rebuilds it.
     */
    private LinearGradient maskGradient;
    private ValueAnimator animator;
    /**
     * Progress of the current sweep, from 0 to 1; it resets at each repeat.
     */
    private float maskFraction;

    private int duration = 1000;
    private int repeatCount = ValueAnimator.INFINITE;
    /**
     * The default of 0 puts both inner stops at 0.5, so the band is opaque only along its centre
     * line and fades linearly to both edges.
     */
    private float intensity = 0f;
    private float baseAlpha = 0.3f;
    private float tilt = 20f;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Length of one sweep in milliseconds.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Number of sweeps after the first, as for ValueAnimator.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Share of the band, 0 to 1, that is at full brightness; the rest fades out to its edges.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        maskGradient = null;
    }

    /**
     * Alpha of the children outside the band while the shimmer runs.
     */
    public void setBaseAlpha(float baseAlpha) {
        this.baseAlpha = baseAlpha;
    }

    /**
     * Angle of the band from the vertical, in degrees (0 to below 90).
     */
    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public boolean isAnimationStarted() {
        return animator != null;
    }

    public void startShimmerAnimation() {
        // A second start while running is ignored, so duration and repeat count cannot change in
        // the middle of a sweep.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        // Read only here, so setRepeatCount and setDuration take effect on the next start.
        animator.setRepeatCount(repeatCount);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                maskFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field is what makes dispatchDraw fall back to a plain draw and what
                // lets startShimmerAnimation run again.
                animator = null;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            // cancel also ends the animator, whose end listener clears it.
            animator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band is half the width wide, so a new width needs a new gradient.
        maskGradient = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skipping at zero size avoids a zero-sized layer and a gradient of zero width.
        if (animator == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        float bandWidth = width / 2f;
        if (maskGradient == null) {
            // With an intensity of 0.5, edge is 0.25, giving stops at 0, 0.25, 0.75 and 1: the
            // middle half of the band is opaque. Intensities above 1 clamp edge to 0.
            float edge = Math.max(0f, (1f - intensity) / 2f);
            maskGradient = new LinearGradient(0, 0, bandWidth, 0,
                    new int[]{0x00000000, 0xFF000000, 0xFF000000, 0x00000000},
                    new float[]{0f, edge, 1f - edge, 1f}, Shader.TileMode.CLAMP);
            maskPaint.setShader(maskGradient);
        }
        // The band is a vertical strip [0, bandWidth] rotated by the tilt and moved along x. It is
        // wholly left of the view at offset -bandWidth / cos(tilt) and wholly right of it at
        // width + height * tan(tilt).
        double radians = Math.toRadians(tilt);
        // For width 400, height 200 and tilt 20: bandWidth is 200, cos 20° is about 0.940, so
        // start is about -212.8, and tan 20° is about 0.364, so end is about 472.8.
        float start = (float) (-bandWidth / Math.cos(radians));
        float end = (float) (width + height * Math.tan(radians));
        maskMatrix.setRotate(tilt);
        // Rotation comes first so that the strip tilts about the origin before sliding; halfway
        // through a sweep (0.5) in the example above the shift is about 130 px.
        maskMatrix.postTranslate(start + (end - start) * maskFraction, 0);
        maskGradient.setLocalMatrix(maskMatrix);

        // The children dimmed to the base alpha ...
        int count = canvas.saveLayerAlpha(0, 0, width, height, (int) (baseAlpha * 255), Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
        // ... and over them a full-alpha copy kept only where the band is.
        count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Drawn inside the second layer, so DST_IN masks only the full-alpha copy and leaves the
        // dimmed pass underneath untouched.
        canvas.drawRect(0, 0, width, height, maskPaint);
        canvas.restoreToCount(count);
    }
}
