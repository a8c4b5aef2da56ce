package com.calmenix.booster.ui.view.junkprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * 垃圾对象
 */
public class JunkIcon {
    private float velocityX;
    private float velocityY;
    private Rect bounds;
    private int drawableRes;
    private float shrinkRate;
    private float cx, cy, radius;

    public JunkIcon() {
    }

    /**
     * 生成下一个位置
     */
    public void updatePosition() {
        // cx, cy and radius are kept as floats across frames, so fractional velocities and shrink
        // rates add up; bounds gets them rounded to whole pixels.
        cx += velocityX;
        cy += velocityY;

        // reduce the radius when cy > 0
        if (cy > 0) {
            radius -= shrinkRate;
        }
        Log.d("JunkProcessIcon", "move: " + cx + "centerY: " + cy + "radius: " + radius);
        // The square is rebuilt around the new centre.
        bounds.set(Math.round(cx - radius), Math.round(cy - radius), Math.round(cx + radius), Math.round(cy + radius));
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    /**
     * 设置图标
     */
    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    /**
     * 图标设置边界，将图标绘制到Canvas上
     */
    public void draw(Context context, Canvas canvas) {
        // The drawable is looked up from its resource id on every frame.
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }

    /**
     * Set view's bounds
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
        radius = bounds.width() / 2f;
        cx = bounds.exactCenterX();
        cy = bounds.exactCenterY();
    }


    /**
     * 每一次位移的缩小的半径
     */
    public void setShrinkRate(float shrinkRate) {
        this.shrinkRate = shrinkRate;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Tells whether it's invisible in this canvas or not
     *
     * @param bottomY The bottom y position, the icon disappears when scrolling to the bottom.
     */
    public boolean isPastBottom(float bottomY) {
        // This is true once the top edge reaches bottomY; the view stops drawing the icon then.
        return bounds.top >= bottomY &&
                bounds.bottom >= 0;
    }

}
