/*
 * Runs the boost result screen in stages: an optional expanding color animation, then a clean or
 * result animation, then a fade that reveals the memory result, the function entries and any
 * loaded native ad. initViews reads the extras and starts the ad request, then takes either the
 * expand path or the direct path; both reach runResultAnimation. When memory is non-zero, a
 * background thread kills the listed packages while the clean animation plays. The ad can arrive
 * before or after the fade, so both onAdLoaded and fadeOutAnimView attach it, sharing adLoaded and
 * nativeAdView.
 */
package com.calmenix.booster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.formats.NativeAd;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.ui.view.BoostResultView;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.AdmobLoadListener;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.ProcessScanner;
import com.calmenix.booster.widget.BoostResultAnimView;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理加速扫描结果界面
 */
public class BoostResultActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Packages whose processes the kill thread ends. It is filled from the "boost_kill_list" extra
     * and cleared in onDestroy.
     */
    List<AppProcessInfo> killList;
    private BoostResultAnimView animView;
    private FrameLayout mainLayout;

    private View expandView;
    private BoostResultView contentView;

    private long memory;
    private Thread cleanThread;
    private String cleanFrom;

    //广告是否加载完
    private boolean adLoaded = false;
    private View nativeAdView;
    private NativeAd nativeAd;
    private Ad facebookAd;

    //用户是否已经退出
    private boolean stopped = false;
    /**
     * True by default, which selects the 600 ms expand animation; false goes straight to the main
     * color background.
     */
    private boolean showAnim = true;

    /**
     * After the given delay and a 400 ms fade the results and function entries are revealed. If the
     * ad finished first it is attached here. The parent check stops it being added twice when
     * onAdLoaded has already attached it, since addView throws for a view that has a parent.
     */
    private void fadeOutAnimView(long delay) {
        animView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
                contentView.refreshFunctionEntries(BoostResultActivity.this);
                contentView.showMemoryResult(memory, BoostResultActivity.this);
                if (adLoaded && nativeAdView != null) {
                    if (nativeAdView.getParent() == null) {
                        contentView.addAdView(nativeAdView);
                    }
                }

            }
        }).setDuration(400).setStartDelay(delay).start();
    }

    /**
     * show_anim takes the show_anim argument unless list is non-null and memory is non-zero, in
     * which case animation overrides it. For example, launch(ctx, 0, list, false, true) sends
     * true, while launch(ctx, 500, list, false, true) sends false. Only the second case sends the
     * list and memory; otherwise the screen reads memory as 0.
     */
    public static void launch(Context context, long memory, List<AppProcessInfo> list, boolean animation, boolean show_anim) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        // NEW_TASK lets callers pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("clean_from", "from_phone_boost");
        intent.putExtra("show_anim", show_anim);
        if (list != null && memory != 0) {
            Bundle bundle = new Bundle();
            // The cast requires list to be an ArrayList; any other List type throws
            // ClassCastException here.
            bundle.putParcelableArrayList("boost_kill_list", (ArrayList<? extends Parcelable>) list);
            intent.putExtras(bundle);
            intent.putExtra("memory", memory);
            intent.putExtra("show_anim", animation);
        }
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private void showResultWithoutExpand() {
        // Reaches the same end state the expand animation sets in its onAnimationEnd, but without
        // the scaling, then starts the result animation directly.
        expandView.setVisibility(View.GONE);
        setStatusBarColor(getResources().getColor(R.color.color_main));
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_main));
        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            mainLayout.setBackgroundDrawable(colorDrawable);
        }else{
            mainLayout.setBackground(colorDrawable);
        }
        runResultAnimation();
    }

    private void requestAd() {
        loadNativeAd();
    }


    private void loadNativeAd() {
        adLoaded = false;
        // adLoaded is reset before the request and turns true only in onAdLoaded, which is the
        // flag fadeOutAnimView checks.
        AdHelper.loadAdmobAd(this, true, true, "ca-app-pub-0000000000000000/0000000000", new AdmobLoadListener() {

            @Override
            public void onAdFailed() {
                adLoaded = false;
            }

            @Override
            public void onAdLoaded(NativeAd adsModel) {
                Log.d("BoostResultActivity", "onNativeAdLoaded: load admob advance ad");
                adLoaded = true;
                nativeAd = adsModel;
                nativeAdView = AdHelper.inflateAdView(BoostResultActivity.this, adsModel);
                AdHelper.bindAdView(nativeAdView, adsModel);
                // If the fade has already shown contentView, the ad is added at once; otherwise
                // fadeOutAnimView adds it when the fade ends.
                if (contentView.isShown()) {
                    contentView.addAdView(nativeAdView);
                }
            }

        });
    }

    private void playExpandAnimation() {
        // Grows the expand view twentyfold on both axes over 600 ms. The result animation starts
        // when this one starts, not after it ends.
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(expandView, PropertyValuesHolder.ofFloat("scaleX", 1f, 20f), PropertyValuesHolder.ofFloat("scaleY", 1f, 20f));
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the expansion ends, the layout background takes the main color and the
                // expand view is hidden, the same end state as showResultWithoutExpand.
                setStatusBarColor(getResources().getColor(R.color.color_main));
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_main));
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    mainLayout.setBackgroundDrawable(colorDrawable);
                }else{
                    mainLayout.setBackground(colorDrawable);
                }
                expandView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                expandView.setVisibility(View.VISIBLE);
                runResultAnimation();
            }
        });
        oa.setDuration(600);
        oa.start();
    }

    private void runResultAnimation() {
        // Non-zero memory plays the clean animation and fades at once. Zero plays the plain result
        // animation and waits 2000 ms before the fade reveals contentView.
        if (memory != 0) {
            animView.playCleanAnimation(memory, 400, new AnimatorListenerAdapter() { //清理动画
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOutAnimView(0);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The kill thread starts together with the clean animation, so killing and
                    // animating run at the same time.
                    if (memory != 0) {
                        cleanThread = new KillProcessThread();
                        cleanThread.start();
                    }
                }
            });

        } else {
            animView.playResultAnimation(400, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOutAnimView(2000);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    private void readIntentExtras() {
        try {
            // If reading throws, the exception is printed and any field not yet read keeps its
            // default, such as memory 0 and showAnim true.
            this.killList = getIntent().getParcelableArrayListExtra("boost_kill_list");
            this.memory = getIntent().getLongExtra("memory", 0);
            this.cleanFrom = getIntent().getStringExtra("clean_from");
            this.showAnim = getIntent().getBooleanExtra("show_anim", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        // Sets the same main color that onCreate already assigned before calling this.
        statusBarColor = getResources().getColor(R.color.color_main);
        return R.layout.activity_boost_result;

    }

    @Override
    public void initViews() {
        cleanFrom = this.getIntent().getStringExtra("clean_from");
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        expandView = findViewById(R.id.anim_color_expand_view);
        animView = (BoostResultAnimView) findViewById(R.id.result_anim_view);
        animView.setBoostText(getResources().getString(R.string.free_memory));
        mainLayout = (FrameLayout) findViewById(R.id.boost_result_main_layout);
        contentView = (BoostResultView) findViewById(R.id.boost_result_content);

        // This must run before the animation choice, because showAnim and memory come from here.
        // The ad request starts before the animations so the ad can load while they play.
        readIntentExtras();
        requestAd();
        if (showAnim) {
            playExpandAnimation();
        } else {
            showResultWithoutExpand();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Boost and junk clean finish this screen after starting the next one, while the ignore
        // list opens on top and this screen stays. The logged events reuse the no-ad page names.
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.open_func_boost:
                BoostScanActivity.startBoostScanOrResult(getApplicationContext(), null, null);
                finish();
                FacebookLogger.INSTANCE.logEvent("no_ad_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category","no_ad_page_boost_btn_click");
                break;
            case R.id.open_func_junk_clean:
                JunkFilesScanActivity.startScanOrResult(this);
                finish();
                FacebookLogger.INSTANCE.logEvent("no_ad_page_clean_btn_click");
                AnalyticsTracker.trackEvent("junk_category","no_ad_page_clean_btn_click");
                break;
            case R.id.open_func_ignorelist:
                intent = new Intent(this, IgnoreListActivity.class);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_ignore_btn_click");
                AnalyticsTracker.trackEvent("IGNORE_LIST_CATEGORY","no_ad_page_ignore_btn_click");
                break;

        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        cleanThread = null;
        try {
            if (killList != null) {
                killList.clear();
            }
            if (facebookAd != null) {
                facebookAd.destroy();
            }
            AdHelper.destroyAd(nativeAd);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // 后台结束待清理列表中的进程
    class KillProcessThread extends Thread {
        // Copied on the main thread, so onDestroy clearing killList cannot stop the kills midway.
        private final List<AppProcessInfo> apps = killList == null ? null : new ArrayList<>(killList);

        /**
         * Packages in the copy are killed one by one; an exception ends the loop, and the
         * remaining packages are skipped without notice.
         */
        public void run() {
            try {
                if (apps == null || apps.size() == 0) {
                    return;
                }
                for (AppProcessInfo appProcessInfo : apps) {
                    ProcessScanner.killProcess(appProcessInfo.packageName, BoostResultActivity.this);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations shows this screen with no transition.
        overridePendingTransition(0, 0);
        AnalyticsTracker.trackScreen("boost_result_page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
