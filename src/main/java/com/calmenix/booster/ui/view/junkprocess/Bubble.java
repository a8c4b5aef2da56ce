/*
 * Models one circle in the junk-cleaning animation. Its position moves by a fixed velocity on each
 * frame. Its radius shrinks by a fixed amount per frame, but only while both coordinates are
 * non-negative. The caller sets velocities and shrink speed after construction, then calls draw
 * and update once per frame.
 */
package com.calmenix.booster.ui.view.junkprocess;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

/**
 * 气泡对象
 * */
public class Bubble {
    public Bubble(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    private float velocityX;
    private float velocityY;
    private float shrinkSpeed;
    private float x;
    private float y;
    private float radius;

    public void update(){
        x += velocityX;
        y += velocityY;
        if (isOnScreen()) {
            Log.d("bubble", "move: reduce radius");
            radius -= shrinkSpeed;
        }
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Is on screen?
     * */
    public boolean isOnScreen() {
        return x >= 0 && y >= 0;
    }

    public void setShrinkSpeed(float shrinkSpeed) {
        this.shrinkSpeed = shrinkSpeed;
    }

    /**
     * Draw the bubble
     * */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * @param bottomY
     * The bottom y position, the bubble disappears when scrolling to the bottom.
     * */
    public boolean isPastBottom(float bottomY) {
        // True once the circle's lower edge is below bottomY and the circle is not wholly left of
        // or above the view, e.g. bottomY 500, y 490, radius 20 gives 510 > 500.
        return y + radius > bottomY && x + radius >= 0 && y + radius >= 0;
    }
}
