/*
 * Shows the result screen after a phone boost or a junk clean, using the "clean_from" and "memory"
 * extras. It shows either the freed size or a done message, and picks the title, icon and guide
 * entries to other functions by source. It also loads a native express ad whose unit depends on
 * the source, and adds it to admobWrapper once loaded. Clicks on guide entries log to both
 * analytics trackers and open the matching screen. The ad view is paused, resumed and destroyed
 * along with the activity.
 */
package com.calmenix.booster.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;

/**
 * 未显示广告时的提升结果界面
 */
public class BoostNoAdResultActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout titleBackBtn;
    private TextView titleText;
    private TextView hasDoneText;
    private LinearLayout memoryTextLayout;

    private ImageView funcEntryIcon;
    private TextView memTitleText;
    private TextView boostMemText;
    private LinearLayout guidePhoneBoost;
    private LinearLayout guideJunkClean;
    private LinearLayout guideIgnoreList;
    private TextView openBoostText;
    private TextView openJunkCleanText;
    private TextView openIgnoreListText;

    private String cleanFrom;

    private NativeExpressAdView adView;
    private LinearLayout admobWrapper;

    /**
     * A new NativeExpressAdView is built on each call. The wrapper is made visible only in
     * onAdLoaded, so nothing here shows it when a load fails.
     */
    private void loadAdmobNativeAd(String from){
        adView = new NativeExpressAdView(this);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        Log.d("BoostNoAdResultActivity", "loadAdmobNativeAd: width:" + CommonUtils.pxToDp(this,width));
        // The ad is 290 tall and 16 narrower than the screen width as converted by
        // CommonUtils.pxToDp; AdSize takes both values in dp.
        adView.setAdSize(new AdSize( CommonUtils.pxToDp(this,width) - 16, 290));
        // Any value other than "from_junk_clean", null included, gets the phone boost unit.
        if (!TextUtils.isEmpty(from) && from.equals("from_junk_clean")) {
            adView.setAdUnitId(getString(R.string.admob_unit_id_junk_clean_result));
        }else{
            adView.setAdUnitId(getString(R.string.admob_unit_id_phone_boost_result));
        }
        AdRequest request = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A refresh loads again into the view already shown; addView throws for a view
                // that has a parent.
                if (adView.getParent() == null) {
                    admobWrapper.addView(adView);
                }
                admobWrapper.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(request);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_boost_no_ad_result;
    }

    @Override
    public void initViews() {
        // A missing or empty "clean_from" becomes "from_phone_boost". A missing "memory" is 0,
        // which selects the done-message branch below.
        cleanFrom = this.getIntent().getStringExtra("clean_from");
        long memory = this.getIntent().getLongExtra("memory", 0);
        if (TextUtils.isEmpty(cleanFrom)) {
            cleanFrom = "from_phone_boost";
        }
        // The later setOnClickListener(this) on the same view replaces this listener; both paths
        // end in finish.
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        hasDoneText = (TextView)findViewById(R.id.has_done_tv);
        memoryTextLayout = (LinearLayout)findViewById(R.id.memory_text);
        boostMemText = (TextView)findViewById(R.id.result_boost_mem_tv);
        // When nothing was freed, the size views are hidden but keep their space, and the done
        // text appears. A boost keeps its default text, while a junk clean swaps in
        // has_been_cleaned.
        if (memory == 0) {
            memoryTextLayout.setVisibility(View.INVISIBLE);
            boostMemText.setVisibility(View.INVISIBLE);
            hasDoneText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cleanFrom) && cleanFrom.equals("from_junk_clean")) {
                hasDoneText.setText(this.getString(R.string.has_been_cleaned));
            }
        }
        else {
            memTitleText = (TextView)findViewById(R.id.result_mem_title_tv);
            // Only sizeText from the formatted result is used, and it goes into the title text
            // view; boostMemText is not set here.
            FormattedMemory formattedMemory = MemorySizeFormatter.format(getApplicationContext(), memory);
            memTitleText.setText(formattedMemory.sizeText);
        }

        titleText = (TextView)findViewById(R.id.enter_title_tv);
        titleBackBtn = (FrameLayout)findViewById(R.id.title_back_btn);
        titleBackBtn.setOnClickListener(this);
        funcEntryIcon = (ImageView)findViewById(R.id.func_entry_icon_white);
        guideJunkClean = (LinearLayout)findViewById(R.id.guide_junk_clean);
        guidePhoneBoost = (LinearLayout)findViewById(R.id.guide_phone_boost);
        guideIgnoreList = (LinearLayout)findViewById(R.id.guide_ignore_list);
        openBoostText = (TextView)findViewById(R.id.open_func_boost);
        openBoostText.setOnClickListener(this);
        openIgnoreListText = (TextView)findViewById(R.id.open_func_ignorelist);
        openIgnoreListText.setOnClickListener(this);
        openJunkCleanText = (TextView)findViewById(R.id.open_func_junk_clean);
        openJunkCleanText.setOnClickListener(this);
        admobWrapper = (LinearLayout)findViewById(R.id.admobWrapper);
        // adFrom follows cleanFrom, but only the two known values ever reach loadAdmobNativeAd.
        String adFrom = "from_phone_boost";
        // A junk clean result offers phone boost. A boost result offers junk clean and the ignore
        // list instead of boost again.
        if (!TextUtils.isEmpty(cleanFrom) && cleanFrom.equals("from_junk_clean")) {
            titleText.setText(this.getString(R.string.page_title_junk_files));
            funcEntryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_junk_clean_white));
            guidePhoneBoost.setVisibility(View.VISIBLE);
            adFrom = "from_junk_clean";
        }
        else {
            titleText.setText(this.getString(R.string.page_title_phone_boost));
            funcEntryIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_boost_white));
            guideIgnoreList.setVisibility(View.VISIBLE);
            guideJunkClean.setVisibility(View.VISIBLE);
        }
        loadAdmobNativeAd(adFrom);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.open_func_boost:
                // Boost opens its own screen and leaves intent null, so this activity is not
                // finished.
                BoostScanActivity.startBoostScanOrResult(this, null, null);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category","no_ad_page_boost_btn_click");
                break;
            case R.id.open_func_junk_clean:
                intent = new Intent(this, JunkFilesScanActivity.class);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_clean_btn_click");
                AnalyticsTracker.trackEvent("junk_category","no_ad_page_clean_btn_click");
                break;
            case R.id.open_func_ignorelist:
                intent = new Intent(this, IgnoreListActivity.class);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_ignore_btn_click");
                AnalyticsTracker.trackEvent("IGNORE_LIST_CATEGORY","no_ad_page_ignore_btn_click");
                break;
        }
        // finish runs before startActivity. The new screen still starts, and this result screen
        // leaves the back stack.
        if (intent != null) {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from the ad view are caught and dropped here, as they are in onPause and
        // onResume.
        if (adView != null) {
            try {
                adView.destroy();
            }
            catch (Exception e){}

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            try {
                adView.pause();
            }
            catch (Exception e){}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null only if initViews never reached loadAdmobNativeAd.
        if (adView != null) {
            try {
                adView.resume();
            }catch (Exception e){

            }
        }
        // The screen is tracked on every resume, including returns from screens opened here.
        AnalyticsTracker.trackScreen("no_ad_result_page");
    }

}
