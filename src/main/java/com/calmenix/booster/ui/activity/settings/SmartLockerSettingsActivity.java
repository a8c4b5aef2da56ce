/*
 * Settings page with a single switch for the smart locker. The switch writes its new value
 * straight to PreferenceHelper and logs an analytics event when it is turned off. BaseActivity
 * inflates the layout from getLayoutId and then calls initViews. The toolbar, the back button and
 * a swipe from the left close the page. Each resume is reported as a screen view.
 */
package com.calmenix.booster.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.ui.activity.BaseActivity;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.widget.Preference;

public class SmartLockerSettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 标题(包含返回按钮)所在LinearLayout
     */
    private LinearLayout toolbarLayout;
    private TextView titleView;
    private FrameLayout backButton;
    private String title;
    private Preference lockerPref;


    public static void start(Context context) {
        // NEW_TASK lets a non-Activity context start this page. Any failure to start it is
        // silently dropped.
        try {
            Intent intent = new Intent(context, SmartLockerSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_locker_settings;
    }


    @Override
    public void initViews() {
        getSwipeBackLayout().setEnablePullToBack(true);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        toolbarLayout = (LinearLayout) findViewById(R.id.tool_bar_main_ll);
        titleView = (TextView) findViewById(R.id.enter_title_tv);
        // This code never sets the switch's starting state, so the Preference widget itself must
        // show the stored value when the page opens.
        lockerPref = (Preference) findViewById(R.id.pref_smart_locker);
        backButton = (FrameLayout) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        title = getResources().getString(R.string.smart_locker_title);
        toolbarLayout.setBackgroundColor(statusBarColor);

        titleView.setText(title);
        lockerPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

                // Saved on every change, with no confirm step. The application context is used, so
                // the write does not hold this activity.
                PreferenceHelper.setSimpleLockerOpen(getApplicationContext(), value);
                // Only turning the locker off is logged, to both Facebook and the analytics
                // tracker. Turning it on sends no event.
                if (!value) {
                    FacebookLogger.INSTANCE.logEvent("close_locker");
                    AnalyticsTracker.trackEvent("locker_category", "close_locker");
                }
            }
        });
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
        AnalyticsTracker.trackScreen("locker_setting_page");
    }
}
