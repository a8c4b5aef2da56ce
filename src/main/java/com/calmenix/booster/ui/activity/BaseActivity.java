/*
 * Wraps each subclass's layout in a SwipeBackLayout held inside a RelativeLayout root, and sets a
 * fixed start-up order. onCreate loads the main color and lets setContentView inflate the
 * getLayoutId layout into the swipe layout. It then turns pull-to-back off and tints the status
 * bar. Only after that does it call initViews, so subclasses can find their views there.
 */
package com.calmenix.booster.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmenix.booster.R;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.jaeger.library.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity implements SwipeBackLayout.OnSwipeBackListener {


    public int statusBarColor;
    private SwipeBackLayout swipeBackLayout;

    private View wrapWithSwipeBack() {
        // 根布局为RelativeLayout，内容放在SwipeBackLayout中
        RelativeLayout layout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        layout.addView(swipeBackLayout);
        return layout;
    }

    @Override
    public void onSwipeScroll(float fromX, float toX) {

    }


    /**
     * This works only after setContentView has run, because swipeBackLayout is created in
     * wrapWithSwipeBack and is null before then.
     */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarColor = getResources().getColor(R.color.color_main);
        setContentView(getLayoutId());
        // This must follow setContentView, which creates the layout this call reaches.
        getSwipeBackLayout().setEnablePullToBack(false);
        setStatusBarColor(statusBarColor);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(wrapWithSwipeBack());
        // With a null root the inflater drops the layout_ attributes of the inflated root view, so
        // its XML size and margins are not applied.
        View content = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(content);
    }

}
