/*
 * Shows the app's About page: a toolbar with a back button and title, and a line with the
 * installed version. BaseActivity supplies the layout through getLayoutId and then calls initViews
 * to bind it. A swipe from the left edge or the back button closes the page. Each time the page
 * resumes, it is reported as a screen view.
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
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.AppUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 标题(包含返回按钮)所在LinearLayout
     */
    private LinearLayout toolbarLayout;
    private TextView titleView;
    private TextView versionView;
    private FrameLayout backButton;
    private String pageTitle;
    private String versionText;

    public static void start(Context context) {
        // No NEW_TASK flag is added, so the context must be an Activity, as SettingsActivity
        // provides.
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews() {
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_main_ll);
        backButton = (FrameLayout) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.enter_title_tv);
        versionView = (TextView) findViewById(R.id.about_versions);
        pageTitle = getResources().getString(R.string.about_page_title);
        versionText = getResources().getString(R.string.versions);
        // statusBarColor is inherited, so the toolbar matches the status bar colour that the base
        // class chose.
        toolbarLayout.setBackgroundColor(statusBarColor);
        //设置标题
        titleView.setText(pageTitle);
        String packageName = getPackageName();
        String versionName = AppUtils.getVersionName(this, packageName);
        // The version line is the localized prefix joined directly to the version name that
        // AppUtils reads for this package. No separator is added here, so any space must already
        // be in the string resource.
        versionView.setText(versionText + versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        AnalyticsTracker.trackScreen("about_page");
    }
}
