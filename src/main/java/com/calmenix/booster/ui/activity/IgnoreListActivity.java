/*
 * Shows the whitelisted apps that are still on the launcher, each kept in the whitelist's order.
 * The list is rebuilt on every onResume, so changes made in IgnoreListAddActivity appear when the
 * user returns. The adapter holds the same ignoreItems instance that loadIgnoreItems clears and
 * refills. A click tip is shown while the list is empty.
 */
package com.calmenix.booster.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.whitelist.WhitelistManager;
import com.calmenix.booster.model.AppInfo;
import com.calmenix.booster.ui.adapter.IgnoreListAdapter;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 白名单界面
 */
public class IgnoreListActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout backButtonLayout;
    private FrameLayout addButtonLayout;
    private TextView titleText;
    private RecyclerView ignoreRecyclerView;

    private IgnoreListAdapter ignoreAdapter;
    /**
     * The same instance is given to the adapter in initViews and refilled in place by
     * loadIgnoreItems.
     */
    private List<AppInfo> ignoreItems = new ArrayList<AppInfo>();
    private TextView clickTipsText; // 顶部点击提示


    /**
     * 在新的任务栈中启动
     */
    public static void startIgnoreList(Context context) {
        try {
            Intent intent = new Intent(context, IgnoreListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 在新的任务栈中启动
     */
    public static void startIgnoreListNewTask(Context context) {
        try {
            Intent intent = new Intent(context, IgnoreListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps a whitelist entry only if its package appears in the launcher map. For example, a
     * whitelist of a, b and c with only a and c installed yields a then c. A null or empty
     * whitelist leaves the list empty.
     */
    private void loadIgnoreItems() {
        ignoreItems.clear();
        // prepare ignore items
        // 获取Launcher上的app  列表
        HashMap<String, AppInfo> appInfoMap = AppUtils.getLauncherAppMap(this);
        // 从保存的白名单列表获取批量获取
        List<String> whiteList = WhitelistManager.getInstance(getApplicationContext()).getWhitelist();
        if (whiteList != null && whiteList.size() != 0) {
            for (int i = 0; i < whiteList.size(); i++) {
                String pkgName = whiteList.get(i);
                // 已经安装了
                if (appInfoMap.containsKey(pkgName)) {
                    ignoreItems.add(appInfoMap.get(pkgName));
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignore_list;
    }

    @Override
    public void initViews() {
        // 支持滑动返回
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        //  title初始化
        titleText = (TextView) findViewById(R.id.enter_title_tv);
        titleText.setText(getString(R.string.page_title_ignore_list));

        backButtonLayout = (FrameLayout) findViewById(R.id.back_btn);
        backButtonLayout.setOnClickListener(this);
        addButtonLayout = (FrameLayout) findViewById(R.id.add_btn);
        addButtonLayout.setOnClickListener(this);

        ignoreRecyclerView = (RecyclerView) findViewById(R.id.ignore_list_rv);
        ignoreAdapter = new IgnoreListAdapter(this, ignoreItems);
        ignoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ignoreRecyclerView.setAdapter(ignoreAdapter);
        clickTipsText = (TextView) findViewById(R.id.ignore_click_tips_tv);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_btn:
                startActivity(new Intent(this, IgnoreListAddActivity.class));
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Reloads the list on each resume, so entries added on the add page show up when the user
     * comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("ignore_list_page");
        loadIgnoreItems();
        ignoreAdapter.setItems(ignoreItems);
        // 提醒用户点击
        if (ignoreItems == null || ignoreItems.size() == 0) {
            clickTipsText.setVisibility(View.VISIBLE);
        } else {
            clickTipsText.setVisibility(View.GONE);
        }
    }
}
