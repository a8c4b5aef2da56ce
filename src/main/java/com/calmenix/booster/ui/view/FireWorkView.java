/*
 * Keeps a set of six square spark areas whose size and position scale with the view, and draws two
 * spark drawables while the animation flag is on. The spark list is rebuilt each time the view's
 * size changes. onDraw paints only the two drawables, not the spark list.
 */
package com.calmenix.booster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FireWorkView extends View {

    /**
     * Both are drawn only when running is true and each is drawn only if it is non-null.
     */
    private SparkDrawable preDrawable, senDrawable;
    private boolean running = false;
    private boolean ready = false;
    private int width, height;
    private List<Spark> sparks;

    public FireWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Clears and refills the list, so after a resize the list holds only the six sparks for the
     * new size. Each square is scaled from cs, the smaller of the two half-dimensions. For
     * example, with w=800 and h=600: wp=400, hp=300, cs=300, rs=100, ms=75, ss=60, so the first
     * spark is centred at (100,150) with bounds (0,50,200,250).
     */
    private void createSparks(int w, int h) {
        if (sparks == null) {
            sparks = new ArrayList<>();
        } else {
            sparks.clear();
        }
        int wp = w / 2;
        int hp = h / 2;
        int cs = Math.min(wp, hp);
        int rs = cs / 3;
        int ms = cs / 4;
        int ss = cs / 5;
        sparks.add(new Spark(
                new Rect(wp / 4 - rs,
                        hp / 2 - rs,
                        wp / 4 + rs,
                        hp / 2 + rs
                )));
        sparks.add(new Spark(
                new Rect(wp * 3 / 4 - ms,
                        hp / 4 - ms,
                        wp * 3 / 4 + ms,
                        hp / 4 + ms
                )));
        sparks.add(new Spark(
                new Rect(wp * 5 / 4 - ss,
                        hp / 2 - ss,
                        wp * 5 / 4 + ss,
                        hp / 2 + ss
                )));
        sparks.add(new Spark(
                new Rect(wp * 7 / 4 - rs,
                        hp - rs,
                        wp * 7 / 4 + rs,
                        hp + rs
                )));
        // Unlike the other sparks, this one is not centred on its point: its top edge sits at
        // hp*3/2 and it is 2*ss tall. With the figures above that gives (640,450,760,570).
        sparks.add(new Spark(
                new Rect(wp * 7 / 4 - ss,
                        hp * 3 / 2,
                        wp * 7 / 4 + ss,
                        hp * 3 / 2 + ss * 2
                )));
        sparks.add(new Spark(
                new Rect(wp / 2 - ss,
                        hp - ss,
                        wp / 2 + ss,
                        hp + ss
                )));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("XXXXX", "onDraw: " + preDrawable + senDrawable);
        if (running) {
            if (preDrawable != null) {
                Log.d("XXXX", "onDraw: mPreDrawable");
                preDrawable.draw(canvas);
            }
            if (senDrawable != null) {
                Log.d("XXXX", "onDraw: mSenDrawable");
                senDrawable.draw(canvas);
            }
        }


    }

    /**
     * Every size change, the first layout included, recomputes the spark bounds from the new width
     * and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        createSparks(width, height);
    }

    /**
     * Each spark gets its own SparkDrawable whose bounds are set to the spark's square. size is a
     * quarter of the width, found by integer division before it is stored as a float, so a width
     * of 200 gives 50. speed starts at 4.
     */
    class Spark {
        public Rect bounds;
        public SparkDrawable drawable;
        public float size;
        public float speed;

        public Spark(Rect bounds) {
            Log.d("XXXX", "Fireworks: bounds" + bounds);
            this.bounds = bounds;
            this.drawable = new SparkDrawable();
            drawable.setBounds(this.bounds);
            size = this.bounds.width() / 4;
            speed = 4f;
        }

    }
}
