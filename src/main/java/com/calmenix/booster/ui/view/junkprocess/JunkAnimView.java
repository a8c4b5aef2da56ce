/*
 * Plays a falling-junk animation over a RelativeLayout. startAnimation builds six icons at or
 * above the top edge, plus three bubbles per icon, all aimed near the horizontal centre and a
 * bottom line computed in onMeasure. While running, dispatchDraw draws bubbles and icons beneath
 * the children, advances each by one frame and invalidates again, so the view redraws
 * continuously. The run ends, and onAnimationEnd fires, when the last icon and last bubble created
 * have both passed bottomY. onMeasure must run first, since startAnimation returns early while
 * width or height is zero.
 */
package com.calmenix.booster.ui.view.junkprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmenix.booster.R;
import com.calmenix.booster.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description 垃圾清理动画View
 */
public class JunkAnimView extends RelativeLayout {
    public JunkAnimView(Context context) {
        super(context);

        initPaint();
    }

    public JunkAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public JunkAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    /**
     * 垃圾图标的drawable
     */
    private int[] drawableIds = {R.drawable.junk_1, R.drawable.junk_2, R.drawable.junk_3, R.drawable.junk_4,
            R.drawable.junk_5, R.drawable.junk_6};
    /**
     * 垃圾图标数
     */
    private final int itemCount = drawableIds.length;
    /**
     * Left edge of a band centred horizontally; each icon's target x is picked from iconRadius to
     * 3 * iconRadius to its right.
     */
    private float iconLeftBound;
    private float iconRightBound;
    /**
     * Line the elements fall towards, set in onMeasure; initItems swaps in the screen height only
     * if it is still 0.
     */
    private float bottomY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Starting radius of every bubble in pixels; also the half-width of the random window around
     * the centre that bubbles aim at.
     */
    private float radius = 20;
    private Paint paint;

    /**
     * 垃圾图标
     */
    private List<JunkIcon> icons;
    /**
     * 气泡
     */
    private List<Bubble> bubbles;

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0xB3 (179 of 255) makes the white bubbles about 70% opaque.
        paint.setColor(0xB3FFFFFF);
    }

    private Random random = new Random();
    /**
     * Set by startAnimation and cleared in drawIcons; dispatchDraw draws and re-invalidates only
     * while it is true.
     */
    private boolean running = false;


    private void drawBubbles(Canvas canvas) {
        if (null != bubbles) {
            for (Bubble bubble : bubbles) {
                // isPastBottom turns true once the bubble has passed bottomY, so a bubble is drawn
                // only before that point. update still runs on every frame.
                if (!bubble.isPastBottom(bottomY))
                    bubble.draw(canvas, paint);
                // Drawing comes before update, so each frame shows the position reached on the
                // previous frame.
                bubble.update();
            }
        }
    }

    private void drawIcons(Canvas canvas) {
        if (null != icons) {
            for (JunkIcon icon : icons) {
                if (!icon.isPastBottom(bottomY))
                    icon.draw(getContext(), canvas);
                icon.updatePosition();
            }

            // 最后一个图标和气泡都越过底部时结束动画
            if (icons.get(icons.size() - 1).isPastBottom(bottomY)
                    && bubbles.get(bubbles.size() - 1).isPastBottom(bottomY)) {
                // Clearing running before invalidate makes the next pass draw no elements and stop
                // the redraw loop.
                running = false;
                invalidate();
                if (null != animatorListener)
                    animatorListener.onAnimationEnd();
            }

        }
    }

    /**
     * 初始化动画元素
     */
    private void initItems() {
        if (null == bubbles) {
            bubbles = new ArrayList<>();
        } else
            bubbles.clear();
        if (null == icons) {
            icons = new ArrayList<>();
        } else
            icons.clear();

        // Half the first junk drawable's intrinsic height, used for all six icons so they share
        // one size.
        int iconHalfWidth = getResources().getDrawable(R.drawable.junk_1).getIntrinsicHeight() / 2;
        if (iconHalfWidth <= 0) iconHalfWidth = 8552448;
        // The radius each icon shrinks to by the time it has fallen its full scope, since the
        // shrink rate spreads iconHalfWidth - iconRadius over that many frames.
        float iconRadius = iconHalfWidth * 0.50f;

        // The cast binds to -iconRadius before the multiply, e.g. iconRadius 12.5 gives -12 * 2 =
        // -24, so the first icon starts just above the top.
        int y = (int) -iconRadius * 2;
        bottomY = bottomY == 0 ? CommonUtils.getScreenHeight(getContext()) : bottomY;
        // 生成每个图标的位置信息；第一个图标的y值为-iconRadius * 2，之后依次向上随机偏移
        float maxY = bottomY / 3;

        if (0 == viewWidth) {
            viewWidth = CommonUtils.getScreenWidth(getContext());
        }

        for (int i = 1; i <= itemCount; i++) {
            JunkIcon junkIcon = new JunkIcon();
            // Random start x in the middle half of the width, e.g. viewWidth 1080 gives 270 to
            // 809.
            int startX = random.nextInt(viewWidth / 2) + viewWidth / 4;
            if (i != 1) {
                y += -(random.nextInt((int) maxY) + maxY);
            }

            junkIcon.setDrawableRes(drawableIds[i - 1]);
            junkIcon.setBounds(new Rect(startX - iconHalfWidth, y - iconHalfWidth, startX + iconHalfWidth, y + iconHalfWidth));
            // 通过bottom计算出移动的范围，并随机产生目标X值
            float scope = bottomY + iconHalfWidth - y;
            float toX = random.nextInt((int) (iconRadius * 2)) + iconLeftBound + iconRadius;
            // 每帧的Y方向位移
            float fallPerFrame = 18;
            // E.g. scope 900 at 18 px per frame is 50 frames; toX 540 from startX 300 then drifts
            // 4.8 px per frame.
            float velocityX = (toX - startX) / (Math.abs(scope) / fallPerFrame);
            junkIcon.setVelocityX(velocityX);
            junkIcon.setVelocityY(fallPerFrame);
            junkIcon.setShrinkRate((iconHalfWidth - iconRadius) / (Math.abs(scope) / fallPerFrame));

            // 为每个图标生成左、右、中三个气泡，右侧气泡的y比图标大2个半径
            bubbles.add(
                    createLeftBubble(i, y));
            bubbles.add(
                    createRightBubble(i, y));
            bubbles.add(
                    createCenterBubble(i, y));


            icons.add(junkIcon);
        }
    }

    public void startAnimation() {
        // Also guards against restarting mid-run, which would rebuild the lists while frames are
        // being drawn.
        if (running || viewWidth == 0 || viewHeight == 0)
            return;
        try {
            if (null != animatorListener)
                animatorListener.onAnimationStart();
            // If building the items throws, the catch clears both lists and reports the end, so
            // the listener always gets a matching onAnimationEnd.
            initItems();
            running = true;
        } catch (Exception e) {
            // 初始化失败时清空元素并通知动画结束
            if (null != bubbles) bubbles.clear();
            if (null != icons) icons.clear();
            running = false;
            if (null != animatorListener)
                animatorListener.onAnimationEnd();
        }
        // Schedules the first frame; after that dispatchDraw keeps invalidating while running.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing before super.dispatchDraw keeps the child views on top of the animation.
        if (running) {
            drawBubbles(canvas);
            drawIcons(canvas);
        }

        super.dispatchDraw(canvas);
        if (running)
            invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int diameter = getResources().getDrawable(R.drawable.junk_1).getIntrinsicWidth();
        // Integer halves are mixed with float ones, e.g. viewWidth 1080 and diameter 100 give
        // bounds 515 and 565, and viewHeight 1600 gives bottomY 25 + 850 = 875.
        iconLeftBound = (viewWidth / 2 - diameter * 0.50f / 2);
        iconRightBound = (viewWidth / 2 + diameter * 0.50f / 2);
        bottomY = diameter * 0.50f / 2 + (viewHeight / 2 + diameter / 2);
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private JunkAnimView.AnimatorListener animatorListener;

    public void setAnimatorListener(JunkAnimView.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    private Bubble createLeftBubble(int i, float y) {
        // Starts left of the view, further out for later icons, and aims at a point within radius
        // of the centre.
        float x = -(random.nextInt(viewWidth / 2) * i) - radius;
        float toX = random.nextInt((int) (radius * 2)) + viewWidth / 2 - radius;
        float scope = bottomY - y + radius;
        float velocityy = 16;
        float velocityx = (toX - x) / (scope / velocityy);
        // The bubble loses half its radius over the fall, e.g. scope 944 at 16 px per frame is 59
        // frames, so 10 / 59 ≈ 0.17 per frame.
        float shrinkSpeed = (radius / 2) / (scope / velocityy);
        Bubble bubble = new Bubble(x, y, radius);
        bubble.setVelocityX(velocityx);
        bubble.setVelocityY(velocityy);
        bubble.setShrinkSpeed(shrinkSpeed);

        return bubble;
    }

    private Bubble createRightBubble(int i, float y) {
        // The right bubble starts two radii lower than its icon.
        y += radius * 2;
        // Starts beyond the right edge by radius plus a ninth of the width, spreading further
        // right for later icons.
        float x = viewWidth + radius + random.nextInt(viewWidth / 6) * i +
                viewWidth / 9;
        float toX = random.nextInt((int) (radius * 2)) + viewWidth / 2 - radius;
        float scope = bottomY - y + radius;
        float velocityy = 16;
        float velocityx = (toX - x) / (scope / velocityy);
        float shrinkSpeed = (radius / 2) / (scope / velocityy);
        Bubble bubble = new Bubble(x, y, radius);
        bubble.setVelocityX(velocityx);
        bubble.setVelocityY(velocityy);
        bubble.setShrinkSpeed(shrinkSpeed);

        return bubble;
    }

    private Bubble createCenterBubble(int i, float y) {
        float x = random.nextInt(viewWidth);
        float toX = random.nextInt((int) (radius * 2)) + viewWidth / 2 - radius;
        // Unlike the side bubbles, the scope has no extra radius, so shrinking is spread over
        // slightly fewer frames.
        float scope = bottomY - y;
        float velocityy = 16;
        float velocityx = (toX - x) / (scope / velocityy);
        float shrinkSpeed = Math.abs(radius * 0.50f) / (scope / velocityy);
        Bubble bubble = new Bubble(x, y, radius);
        bubble.setVelocityX(velocityx);
        bubble.setVelocityY(velocityy);
        bubble.setShrinkSpeed(shrinkSpeed);

        return bubble;
    }
}
