/*
 * Base activity that wraps every subclass layout inside a SwipeBackLayout, with pull-to-back
 * turned off, and sets the status bar to the main color. In onCreate, subclasses supply the layout
 * through getLayoutId and get initData called last, after the content and status bar color are in
 * place.
 */
package com.calmenix.booster.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmenix.booster.R;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.jaeger.library.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity implements SwipeBackLayout.OnSwipeBackListener {


    //状态栏颜色
    public int statusBarColor;

    public abstract int getLayoutId();

    public abstract void initData();


    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局内容
        setContentView(getLayoutId());
        // getSwipeBackLayout only returns a view after setContentView has built the container, so
        // this line must stay after it.
        getSwipeBackLayout().setEnablePullToBack(false);
        statusBarColor = getResources().getColor(R.color.color_main);
        setStatusBarColor(statusBarColor);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setStatusBarColor(int colorValue){
        StatusBarUtil.setColor(this, colorValue);
    }


    /**
     * 创建一个头部有SwipeBackLayout的Container
     */
    private View createContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        container.addView(swipeBackLayout);
        return container;
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(createContainer());
        // Inflating with a null parent drops the root element's layout_ attributes, and the view
        // is then added to the swipe layout.
        View root = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(root);
    }
}
