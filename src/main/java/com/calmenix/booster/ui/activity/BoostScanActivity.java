/*
 * Scans running processes through the bound BoostService, plays an intro animation that shows
 * memory use as a percentage, and then lists the found apps so the user can choose which ones to
 * clean. The scan callback and the intro animation can finish in either order. They share the
 * dataLoaded and animationFinished flags, and whichever finishes second calls scanFinish.
 * scanFinish waits for LoadingLayout to end, then fills the adapter and flips the header from a
 * percentage to megabytes. The clean button leads either to a deep clean through BoostController
 * or to an exit animation. A finished deep clean and the end of the exit animation both reach
 * startResultActivityAndFinishSelf, which saves the boost time and percent, opens the result page
 * and finishes this page after a delay.
 */
package com.calmenix.booster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenix.booster.R;
import com.calmenix.booster.accessibility.BoostController;
import com.calmenix.booster.accessibility.KeyWatcherBroadcastReceiver;
import com.calmenix.booster.accessibility.MyAccessibilityService;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.ui.activity.adapter.BoostScanRecyclerAdapter;
import com.calmenix.booster.ui.view.LoadingLayout;
import com.calmenix.booster.ui.anim.CustomItemAnimator;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.MemoryFormatter;
import com.calmenix.booster.utils.memory.ProcessScanner;
import com.calmenix.booster.widget.FloatShadowButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BoostScanActivity extends BaseActivity implements View.OnClickListener,
        BoostService.ScanListener {
    private static final String TAG = "BoostScanActivity";

    private RecyclerView recyclerView;
    private LinearLayout headLayout;

    // 正在清理那些目标
    private TextView recycleHeadText;
    private LoadingLayout loadingLayout;

    /**
     * Holds the list from the service cache or from onScanComplete, and is cleared in onDestroy.
     */
    private List<AppProcessInfo> scannedInfos;
    /**
     * Starts as a copy of every scanned app, so all apps begin selected; the check listener then
     * adds and removes entries.
     */
    private List<AppProcessInfo> selectedInfos;
    private BoostScanRecyclerAdapter adapter;
    private BoostService boostService;

    // 选中项的内存总量
    private long totalSelectedSize = 0;

    /**
     * Used only to post the delayed finish; handleMessage acts on no message codes.
     */
    private ScanResultHandler handler;

    private KeyWatcherBroadcastReceiver keyWatcherReceiver;


    private LinearLayout descLayout;
    private TextView memorySizeText;
    private TextView memoryUnitText;
    private TextView memoryActionText;
    private TextView memoryUseText;
    private FloatShadowButton cleanButton;

    private AnimatorSet animatorSet;
    /**
     * startColor and endColor are read in setupScan. The intro animates statusBarColor to
     * startColor to endColor, and createSizeAnimator runs the same stops in reverse.
     */
    private int startColor;
    private int endColor;
    private CustomItemAnimator itemAnimator = new CustomItemAnimator();

    // 是否加载完成数据
    private boolean dataLoaded = false;
    // 是否执行完成入场动画
    private boolean animationFinished = false;

    // 扫描的内存百分比
    private int scannedMemoryPercent = 0;

    // 从SimpleLock启动的扫描
    private boolean fromSimpleLock;

    /**
     * Opens the scan page when PreferenceHelper reports no recent boost, and otherwise goes
     * straight to the result page with no transition. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start either page. The extra is stored under the caller's tag key, so this page only
     * detects the simple lock when tag is "from".
     */
    public static void startBoostScanOrResult(Context context, String tag, String from) {
        final boolean needsScan = !PreferenceHelper.isBoostRecent(context);
        Intent intent = null;
        boolean shouldOverrideAnim = false;
        if (needsScan) {
            // 没时间,扫描
            intent = new Intent(context, BoostScanActivity.class);
        } else {
            // 有时间直接加速结果
            intent = new Intent(context, BoostResultActivity.class);
            shouldOverrideAnim = true;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (tag != null) {
            intent.putExtra(tag, from);
        }
        try {
            context.startActivity(intent);
            // The activity has already started here, so an exception from the Activity cast only
            // skips the transition override and is swallowed below.
            if ((context instanceof NewSimpleLockActivity) || shouldOverrideAnim) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            // 容错
        }
    }

    /**
     * Progress is only logged; the UI does not move with the scan.
     */
    @Override
    public void onProgress(int progress) {
        Log.d(TAG, "scanNum: scanNum: " + progress);
    }

    /**
     * Apps are not shown one by one; the full list arrives in onScanComplete.
     */
    @Override
    public void onAppFound(AppProcessInfo appInfo) {
    }

    /**
     * Stores the list and lets prepareSelectedInfos decide whether the intro is done and the
     * result can be shown now.
     */
    @Override
    public void onScanComplete(List<AppProcessInfo> appInfos) {
        Log.d(TAG, "scanEnd: " + appInfos.size());
        scannedInfos = appInfos;
        prepareSelectedInfos();
    }

    @Override
    public int getLayoutId() {
        // Sets statusBarColor as a side effect, because startScanAnimation and createSizeAnimator
        // use it as the first and last color.
        statusBarColor = getResources().getColor(R.color.main_color_start);
        return R.layout.activity_boost_scan;
    }



    /**
     * The service binds asynchronously, so the scan result can arrive before or after the intro
     * animation ends. The two flags handle both orders.
     */
    @Override
    public void initViews() {
        // 先绑定服务，（为了得到扫描信息）
        bindService(new Intent(getApplicationContext(), BoostService.class),
                serviceConnection, BIND_AUTO_CREATE);

        recyclerView = (RecyclerView) findViewById(R.id.run_app_recycler_view);
        headLayout = (LinearLayout) findViewById(R.id.boost_scan_head);
        findViewById(R.id.ignore_add_fl).setOnClickListener(this);
        descLayout = (LinearLayout) findViewById(R.id.center_boost_desc_ll);
        memoryUnitText = (TextView) findViewById(R.id.boost_head_unit);
        memoryActionText = (TextView) findViewById(R.id.boost_head_action);
        memoryUseText = (TextView) findViewById(R.id.head_memory_use);
        memorySizeText = (TextView) findViewById(R.id.head_memory_size);
        cleanButton = (FloatShadowButton) findViewById(R.id.boost_clean_btn);
        cleanButton.setCleanButtonDrawable(getResources().getDrawable(R.drawable.bg_float_start_clean));
        cleanButton.setOnClickListener(this);
        recycleHeadText = (TextView) findViewById(R.id.recycle_head);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(itemAnimator);
        // 预先加载下字体
        loadFonts();
        // 预先创建适配器
        adapter = new BoostScanRecyclerAdapter(this, null);
        // The adapter is created with no items so the recycler has one attached at once;
        // showScanResult supplies the items later.
        recyclerView.setAdapter(adapter);

        // 从简单锁过来
        fromSimpleLock = false;
        // fromSimpleLock is later passed to BoostResultActivity.launch.
        if ("newsimplelock".equals(getIntent().getStringExtra("from"))) {
            Log.d(TAG, "initViews: start from simpleLock!");
            fromSimpleLock = true;
        }
        // 当item动画结束之后显示浮动按钮.
        itemAnimator.setOnItemAnimFinishListener(new CustomItemAnimator.OnItemAnimFinishListener() {
            @Override
            public void onItemAnimFinished() {
                cleanButton.showWithBounce();
            }
        });

        // 返回
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupScan();
    }

    /**
     * Resets animationFinished and writes totalSelectedSize, which is 0 here, into the header
     * before the intro replaces it with the counter. The handler must exist before anything calls
     * startResultActivityAndFinishSelf.
     */
    private void setupScan() {
        startColor = getResources().getColor(R.color.anim_center_color);
        endColor = getResources().getColor(R.color.anim_end_color);
        animationFinished = false;
        MemoryFormatter.setMemoryText(totalSelectedSize, memorySizeText);
        handler = new ScanResultHandler(this);
        startScan();
    }

    /**
     * Only shows the loading view and starts the intro; the actual process scan is started from
     * serviceConnection.
     */
    private void startScan() {
        Log.d(TAG, "startScan: -->");
        // 开始显示扫描动画
        // 旋转动画,
        loadingLayout.setVisibility(View.VISIBLE);

        startScanAnimation();
    }

    /**
     * 开始入场动画,显示内存百分比.
     */
    private void startScanAnimation() {
        // The three color stops run over 4 s, while the counter below runs for 2 s. The set's end
        // listener therefore fires after about 4 s, and only then does animationFinished become
        // true.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), statusBarColor, startColor, endColor);
        // One drawable is reused and recolored on every frame instead of a new one being created
        // for each frame.
        final ColorDrawable colorDrawable = new ColorDrawable(statusBarColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentColor = (int) animation.getAnimatedValue();
                colorDrawable.setColor(currentColor);
                setStatusBarColor(currentColor);
                headLayout.setBackgroundDrawable(colorDrawable);
            }
        });
        colorAnimator.setDuration(4000L);
        // 记录下当时的内存百分比.
        scannedMemoryPercent = ProcessScanner.getMemoryPercent(getApplicationContext());
        // The counter animates from 0 up to scannedMemoryPercent captured just above; for
        // example, 62 shows 0 to 62 over 2 s. percentLeft uses the same value later.
        ValueAnimator countAnimator = ValueAnimator.ofFloat(0F, 1F);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPercent = (float) animation.getAnimatedValue();
                Log.d(TAG, "onAnimationUpdate: value" + currentPercent);
                // The cast truncates, so 61.9 shows as 61. At fraction 1 the text reaches exactly
                // scannedMemoryPercent.
                memorySizeText.setText("" + (int) (currentPercent * scannedMemoryPercent));
            }
        });
        countAnimator.setDuration(2000L);
        countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Kept in a field so onClick can ignore taps while it runs and showRotationAnim can end it
        // early.
        animatorSet = new AnimatorSet();
        animatorSet.play(countAnimator).with(colorAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                memoryUnitText.setText("%");
                memoryActionText.setText(R.string.head_memory_desc_percent);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the data has not arrived yet, prepareSelectedInfos calls scanFinish once it
                // does.
                animationFinished = true;
                if (dataLoaded) {
                    Log.d(TAG, "onAnimationEnd: -------》" + totalSelectedSize);
                    scanFinish(totalSelectedSize, scannedInfos);
                }
            }
        });
        animatorSet.start();

    }

    /**
     * If either font fails to load, the stack trace is printed and the views keep their default
     * typeface.
     */
    private void loadFonts() {
        try {
            Typeface numTypeface = Typeface.createFromAsset(getAssets(), "fonts/percent_font.ttf");
            Typeface unitTypeface = Typeface.createFromAsset(getAssets(), "fonts/unit.ttf");
            memorySizeText.setTypeface(numTypeface);
            memoryUnitText.setTypeface(unitTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 动画未结束,不作响应
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        switch (id) {
            // 返回按钮结束界面
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.boost_clean_btn:
                FacebookLogger.INSTANCE.logEvent("boost_scan_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category", "boost_scan_page_boost_btn_click");
                startBoost();
                break;
            case R.id.ignore_add_fl:
                FacebookLogger.INSTANCE.logEvent("boost_scan_page_ignore_btn_click");
                AnalyticsTracker.trackEvent("IGNORE_LIST_CATEGORY", "boost_scan_page_ignore_btn_click");
                startActivity(new Intent(BoostScanActivity.this, IgnoreListActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * 准备选中的数据,计算内存总量
     */
    private void prepareSelectedInfos() {
        // The total is rebuilt from zero, so a repeated call does not double count. For example,
        // apps of 100, 200 and 300 MB give a 600 MB total.
        selectedInfos = new ArrayList<>();
        selectedInfos.addAll(scannedInfos);
        totalSelectedSize = 0;
        for (AppProcessInfo info : scannedInfos) {
            totalSelectedSize += info.memorySize;
        }
        dataLoaded = true;
        if (animationFinished && recyclerView != null && adapter != null) {
            scanFinish(totalSelectedSize, scannedInfos);
        }
    }

    /**
     * Does nothing unless the loading view is still on screen. Once the loading view's own
     * animation ends, it fills the list and then swaps the header to the megabyte total.
     */
    private void scanFinish(final long allScannedSize, final List<AppProcessInfo> scannedInfos) {
        Log.d(TAG, "scanFinish: ---->");
        if (loadingLayout != null && loadingLayout.isShown()) {
            loadingLayout.setOnLoadingEndListener(new LoadingLayout.LoadingEndListener() {
                @Override
                public void onLoadingEnd() {
                    showScanResult(scannedInfos);
                    showRotationAnim(allScannedSize);
                }
            });
            loadingLayout.start();
        }
    }

    /**
     * Turns descLayout edge-on in 600 ms, swaps its texts while it is invisible, and turns it back
     * in another 600 ms. The out-turn's end shows the memory usage line, and the in-turn's start
     * writes the MB value.
     */
    private void showRotationAnim(final long allScannedSize) {
        Log.d(TAG, "showRotationAnim: ---->" + allScannedSize);
        ObjectAnimator headTitleOutAnim = ObjectAnimator.ofFloat(descLayout, "rotationY", 0, 90);
        headTitleOutAnim.setDuration(600);
        headTitleOutAnim.setInterpolator(new AccelerateInterpolator(0.8f));
        headTitleOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                memoryUseText.setVisibility(View.VISIBLE);
                String memoryText = ProcessScanner.getMemoryUsageText(getApplicationContext());
                memoryUseText.setText(memoryText);
            }
        });

        ObjectAnimator headTitleInAnim = ObjectAnimator.ofFloat(descLayout, "rotationY", 90, 0);
        headTitleInAnim.setDuration(600);
        headTitleInAnim.setInterpolator(new DecelerateInterpolator(0.8f));
        headTitleInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Integer division floors the result: 157286400 bytes shows 150, and anything
                // under 1 MB shows 0.
                memorySizeText.setText("" + (int) (allScannedSize / 1024 / 1024));
                memoryUnitText.setText("MB");
                memoryActionText.setText(R.string.head_memory_desc_clean);
            }
        });
        AnimatorSet headTitleSet = new AnimatorSet();
        headTitleSet.play(headTitleOutAnim).before(headTitleInAnim);

        // end() jumps the intro to its final values, so its color and percent listeners stop
        // writing over the new MB text.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        headTitleSet.start();
    }

    /**
     * The listener passes whether the row was checked before the tap, so the same tap either
     * removes or adds the app.
     */
    private void showScanResult(List<AppProcessInfo> scannedApps) {
        recycleHeadText.setVisibility(View.VISIBLE);
        adapter.setItems(scannedApps);
        adapter.setOnItemCheckedListener(new BoostScanRecyclerAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(final AppProcessInfo info, boolean isAlreadyChecked) {
                // 之前是勾中过得.
                if (isAlreadyChecked) {
                    removeSelectedInfo(info);
                } else {
                    addSelectedInfo(info);
                }
            }
        });
    }


    /**
     * contains keeps a single copy in the list, and the header is refreshed from the running total
     * after every change.
     */
    private void addSelectedInfo(AppProcessInfo info) {
        if (!selectedInfos.contains(info)) {
            selectedInfos.add(info);
        }
        totalSelectedSize += info.memorySize;
        MemoryFormatter.setMemoryText(totalSelectedSize, memorySizeText);
    }


    /**
     * The match is by package name, but the removal uses info itself. The break stops the for-each
     * right after the list is modified, which avoids a ConcurrentModificationException on the next
     * step.
     */
    private void removeSelectedInfo(AppProcessInfo info) {
        for (AppProcessInfo selectedInfo : selectedInfos) {
            if (selectedInfo != null && selectedInfo.packageName != null
                    && selectedInfo.packageName.equals(info.packageName)) {
                selectedInfos.remove(info);
                break;
            }
        }
        // For example, a 600 MB total with a 200 MB app unchecked leaves 400 MB.
        totalSelectedSize -= info.memorySize;
        MemoryFormatter.setMemoryText(totalSelectedSize, memorySizeText);
    }

    /**
     * Hands the chosen apps to BoostController with the status bar made transparent and the key
     * watcher registered; onDestroy unregisters it. When the clean finishes, the result page opens
     * after 300 ms with isNormalBoost false. When it is cancelled, only the status bar color is
     * restored, and the page stays open.
     */
    private void startDeepClean(List<AppProcessInfo> boostInfos) {
        Log.d(TAG, "startDeepClean: --->");

        BoostController boostController = BoostController.getInstance();
        // 注册按键监听
        if (keyWatcherReceiver == null) {
            // The receiver is created once and reused if the deep clean is started again.
            keyWatcherReceiver = new KeyWatcherBroadcastReceiver();
        }
        setStatusBarColor(getResources().getColor(R.color.transparent));
        keyWatcherReceiver.register(getApplicationContext());
        boostController.startBoost(boostInfos, getApplicationContext(), new BoostController.BoostCallback() {
            @Override
            public void onFinished() {
                startResultActivityAndFinishSelf(300, false);
            }

            @Override
            public void onCancelled(List<AppProcessInfo> cancelledInfos) {
                // 放弃之后回滚状态栏颜色
                setStatusBarColor(endColor);
            }
        });
    }

    /**
     * The boost time and cleaned percent are saved before the result page launches. rate is
     * derived from totalSelectedSize and the intro's scannedMemoryPercent.
     */
    private void startResultActivityAndFinishSelf(long delayInMillis, final boolean isNormalBoost) {
        Log.d(TAG, "startResultActivityAndFinishSelf test: --->");
        // Computed before the result page launches, so it uses the final totalSelectedSize after
        // every check change.
        int rate = ProcessScanner.percentLeft(totalSelectedSize, scannedMemoryPercent);
        PreferenceHelper.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
        PreferenceHelper.setCleanedMemoryPercent(getApplicationContext(), rate);

        BoostResultActivity.launch(getApplicationContext(), totalSelectedSize, selectedInfos,
                isNormalBoost, fromSimpleLock);
        //参数：fade in 和 fade out
        overridePendingTransition(0, 0);
        // Hides the button so it does not linger during the 300 ms before finish.
        cleanButton.setVisibility(View.GONE);
        // The finish is posted on the handler; onDestroy removes pending posts if the page is
        // destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayInMillis);
    }

    /**
     * When the service connects, it reuses cached scan results if it has them. Otherwise it
     * registers this activity as the listener and starts a fresh scan, whose results come back
     * through onScanComplete.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BoostService.LocalBinder binder = (BoostService.LocalBinder) service;
            boostService = binder.getService();
            if (boostService.hasScanResults()) {
                // 已经有扫描的结果
                scannedInfos = boostService.getScannedApps();
                prepareSelectedInfos();
            } else {
                // 需要启动扫描
                boostService.setListener(BoostScanActivity.this);
                boostService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boostService.setListener(null);
            boostService = null;
        }
    };

    /**
     * When the dialog preference is off and the accessibility service is not connected, it goes
     * straight to the exit animation. Otherwise it builds the clean list: every non-system app,
     * plus every system app when there are 10 or fewer. Above 10, a shuffled subset of 5 to 9
     * system apps is added. The list is used only when accessibility is connected.
     */
    private void startBoost() {
        // 开启弹窗提醒,
        boolean showDialog = PreferenceHelper.isShowOpenAccessibilityDialog(getApplicationContext());
        if (!showDialog && !MyAccessibilityService.connected) {
            Log.d(TAG, "startBoost: " + showDialog);
            startFinishAnimation();
        } else {
            List<AppProcessInfo> infosToClean = new ArrayList<>();
            // 系统app超过10个时随机使用5-9个
            List<AppProcessInfo> systemApps = new ArrayList<>();
            for (AppProcessInfo info : selectedInfos) {
                if (!info.systemApp) {
                    infosToClean.add(info);
                } else {
                    systemApps.add(info);
                }
            }
            if (systemApps.size() <= 10) {
                infosToClean.addAll(systemApps);
            } else {
                // 随机
                Collections.shuffle(systemApps);
                // nextInt(5) gives 0 to 4, so randomCount is 5 to 9. That is always below the more
                // than 10 system apps in this branch, so get(i) stays in range.
                int randomCount = new Random().nextInt(5) + 5;
                for (int i = 0; i < randomCount; i++) {
                    infosToClean.add(systemApps.get(i));
                }
            }
            // 无障碍服务已连接
            if (MyAccessibilityService.connected) {
                startDeepClean(infosToClean);
            } else {
                startFinishAnimation();
            }
        }
    }

    /**
     * 开始结束动画.
     */
    private void startFinishAnimation() {
        // Runs in sequence: the button hides, then the cards and header animate out, and then the
        // result opens with isNormalBoost true.
        cleanButton.hideWithAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 1,内容区动画,2,此区域数字动画
                playExitAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startResultActivityAndFinishSelf(300, true);
                    }
                });
            }
        });
    }

    /**
     * Each visible card slides left by its own width while it fades, over 240 ms, with 60 ms more
     * start delay than the card before. For three cards, the starts are at 60, 120 and 180 ms, and
     * the last card ends at 420 ms. The 1 s size animator makes the whole set last about 1 s.
     */
    private void playExitAnimation(Animator.AnimatorListener listener) {
        if (recyclerView == null) {
            startResultActivityAndFinishSelf(300, true);
        } else {
            int itemShowCnt = recyclerView.getChildCount();
            long delay = 0;
            AnimatorSet cardAnimatorSet = new AnimatorSet();
            ObjectAnimator cardAnimator;
            List<Animator> animatorList = new ArrayList<>();
            // The loop runs to getChildCount inclusive; getChildAt returns null for that last
            // index, and the null check skips it.
            for (int i = 0; i <= itemShowCnt; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null && child.isShown()) {
                    delay += 60;
                    cardAnimator = ObjectAnimator.ofPropertyValuesHolder(
                            child,
                            PropertyValuesHolder.ofFloat("translationX", 0f, -child.getWidth()),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                    );
                    cardAnimator.setInterpolator(new AccelerateInterpolator());
                    cardAnimator.setDuration(240);
                    cardAnimator.setStartDelay(delay);
                    animatorList.add(cardAnimator);
                }
            }
            // With no cards, the result opens directly and the listener is never attached, so
            // startResultActivityAndFinishSelf runs only once.
            if (animatorList.size() == 0) {
                startResultActivityAndFinishSelf(300, true);
                return;
            }
            animatorList.add(createSizeAnimator());
            cardAnimatorSet.playTogether(animatorList);
            if (listener != null) {
                cardAnimatorSet.addListener(listener);
            }
            cardAnimatorSet.start();
        }
    }

    /**
     * totalSize is captured when the animator is created, so later check changes do not affect the
     * countdown.
     */
    private AnimatorSet createSizeAnimator() {
        final long totalSize = totalSelectedSize;

        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), endColor, startColor, statusBarColor);
        final ColorDrawable colorDrawable = new ColorDrawable(statusBarColor);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentColor = (int) animation.getAnimatedValue();
                colorDrawable.setColor(currentColor);
                setStatusBarColor(currentColor);
                headLayout.setBackgroundDrawable(colorDrawable);
            }
        });
        colorAnimator.setDuration(1000);

        ValueAnimator countAnimator = ValueAnimator.ofFloat(1F, 0F);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPercent = (float) animation.getAnimatedValue();
                // At fraction 0.5 of a 600 MB total, the header shows the formatted value of 300
                // MB.
                long currentSize = (long) (currentPercent * totalSize);
                FormattedMemory memory = MemorySizeFormatter.format(getApplicationContext(), currentSize);
                memorySizeText.setText(memory.text);
                memoryUnitText.setText(memory.unit);
            }
        });
        countAnimator.setDuration(1000);
        // This local set is separate from the intro's animatorSet field, which keeps referring to
        // the intro.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(countAnimator, colorAnimator);
        return animatorSet;
    }

    /**
     * Releases everything this page registered: the service listener, the binding, the adapter,
     * the key watcher receiver and any pending delayed finish. The scan and selection lists are
     * cleared as well.
     */
    @Override
    protected void onDestroy() {
        if (boostService != null) {
            boostService.removeListener(BoostScanActivity.this);
        }
        unbindService(serviceConnection);
        adapter.release();
        if (scannedInfos != null) {
            scannedInfos.clear();
        }
        if (keyWatcherReceiver != null) {
            keyWatcherReceiver.unregister(getApplicationContext());
        }
        handler.removeCallbacksAndMessages(null);
        if (selectedInfos != null) {
            selectedInfos.clear();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
        AnalyticsTracker.trackScreen("boost_scan_page");
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed activity alive.
     */
    private class ScanResultHandler extends Handler {
        private WeakReference<BoostScanActivity> activityRef;

        public ScanResultHandler(BoostScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
}
