/*
 * Settings hub that links to the ignore list and the About page, with a back button and a swipe
 * from the left to close. BaseActivity inflates the layout named by getLayoutId and then calls
 * initViews, which binds the toolbar and gives every clickable row this activity as its single
 * click handler. onClick then routes by view id. Each resume is reported as a screen view.
 */
package com.calmenix.booster.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.ui.activity.BaseActivity;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.widget.Preference;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题(包含返回按钮)所在LinearLayout
     */
    private LinearLayout toolbarLayout;
    private TextView titleView;
    private FrameLayout backButton;
    private String title;

    private Preference aboutPref;
    private Preference ignorePref;

    public static void start(Context context) {
        // NEW_TASK lets a non-Activity context start this page. If starting fails, the error is
        // dropped without any log.
        try {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_main_ll);
        backButton = (FrameLayout) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.enter_title_tv);
        title = getResources().getString(R.string.settings_text);
        toolbarLayout.setBackgroundColor(statusBarColor);
        //设置标题
        titleView.setText(title);
        aboutPref = (Preference) findViewById(R.id.pref_about);
        ignorePref = (Preference) findViewById(R.id.pref_ignore);
        // Both rows share this activity's onClick, which tells them apart by view id. A new row
        // needs its own case there.
        aboutPref.setOnClickListener(this);
        ignorePref.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pref_ignore:
                // Opened from this activity's context, so the new page goes on the current task.
                IgnoreListActivity.startIgnoreList(this);
                break;
            case R.id.pref_about:
                AboutActivity.start(this);
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("setting_page");
    }
}
