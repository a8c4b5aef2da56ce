/*
 * Shows the launcher apps from AppUtils in a list handled by IgnoreListAddAdapter, with a back
 * button that closes the page. The list is built once in onCreate, before the views, because the
 * adapter receives it at construction.
 */
package com.calmenix.booster.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.model.AppInfo;
import com.calmenix.booster.ui.adapter.IgnoreListAddAdapter;
import com.calmenix.booster.utils.AppUtils;

import java.util.List;

/**
 * 白名单 添加界面
 */
public class IgnoreListAddActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout backButtonLayout;
    private TextView titleText;
    private RecyclerView listRecyclerView;
    private IgnoreListAddAdapter listAdapter;

    private List<AppInfo> candidateItems;

    /**
     * Candidates are the launcher apps not yet whitelisted, loaded once in onCreate. They are not
     * reloaded on resume.
     */
    private void loadCandidateItems(){
        candidateItems = AppUtils.getLauncherApps(this);
    }

    /**
     * The adapter is given candidateItems directly, so loadCandidateItems must already have run or
     * the adapter gets null.
     */
    private void initViews(){
        titleText = (TextView) findViewById(R.id.enter_title_tv);
        titleText.setText(getString(R.string.page_title_ignore_list_add));

        backButtonLayout = (FrameLayout) findViewById(R.id.back_btn);
        backButtonLayout.setOnClickListener(this);

        listRecyclerView = (RecyclerView) findViewById(R.id.ignore_list_rv);
        listAdapter = new IgnoreListAddAdapter(this, candidateItems);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Only the back button has a case; other ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list_add);
        // This order matters because initViews reads candidateItems when it builds the adapter.
        loadCandidateItems();
        initViews();
    }

    @Override
    protected void onResume() {
        // Only logs the screen view; the list is left as loaded in onCreate.
        super.onResume();
        AnalyticsTracker.trackScreen("ignore_add_page");
    }
}
