/*
 * Base for screens that can be swiped away. It wraps each subclass layout in a RelativeLayout that
 * holds a SwipeBackLayout and listens for swipe progress, and its onCreate inflates getLayoutId()
 * before calling initViews.
 */
package com.calmenix.booster.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmenix.booster.ui.view.SwipeBackLayout;

public abstract class SwipeBackActivity extends AppCompatActivity implements SwipeBackLayout.OnSwipeBackListener {
    private RelativeLayout rootLayout;
    private SwipeBackLayout swipeLayout;

    private View createRootView() {
        rootLayout = new RelativeLayout(this);
        swipeLayout = new SwipeBackLayout(this);
        swipeLayout.setOnSwipeBackListener(this);
        rootLayout.addView(swipeLayout);
        return rootLayout;
    }


    @Override
    public void onSwipeProgress(float progressLeft, float progressTop) {
    }

    public void setSwipeEdge(SwipeBackLayout.DragEdge edge) {
        swipeLayout.setDragEdge(edge);
    }

    public abstract int getLayoutId();

    public abstract void initViews();


    /**
     * Each call builds a new root and swipe layout and replaces the stored pair. The layout is
     * inflated with a null parent, so its root layout params are not applied.
     */
    @Override
    public void setContentView(int layoutId) {
        View rootView = createRootView();
        super.setContentView(rootView);
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        swipeLayout.addView(view);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public SwipeBackLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * Swipe-back starts turned off. Content is set before initViews, so views and getSwipeLayout
     * are ready there and subclasses can turn swipe-back back on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        getSwipeLayout().setEnablePullToBack(false);

        initViews();
    }
}
