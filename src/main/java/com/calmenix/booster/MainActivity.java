/*
 * Runs the main screen of the booster: it binds to BoostService, reads RAM and storage usage,
 * computes an optimize score and plays a scan animation on the center button. The service
 * connection starts a process scan, and the ScanListener callbacks fill scannedCount, runningApps
 * and the memory estimate. Tapping the center button ends the scan animation and fades out the
 * entry area. The flow then either completes at once or runs a timed optimize list (memory,
 * processes, boot apps) that kills the scanned apps, followed by a completion animation and the
 * result view. The state enum and the isBoosting flag gate clicks and back presses, and onResume
 * reattaches the listener and animates the score from its previous value.
 */
package com.calmenix.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.facebook.appevents.AppEventsLogger;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.model.JunkInfo;
import com.calmenix.booster.rating.RateUsDialog;
import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.ui.activity.BaseActivity;
import com.calmenix.booster.ui.activity.BoostScanActivity;
import com.calmenix.booster.ui.activity.IgnoreListActivity;
import com.calmenix.booster.ui.activity.JunkFilesScanActivity;
import com.calmenix.booster.ui.anim.PressScaleListener;
import com.calmenix.booster.ui.view.AdLayout;
import com.calmenix.booster.ui.view.MainOptimizeResult;
import com.calmenix.booster.ui.view.MainTitle;
import com.calmenix.booster.ui.view.OptimizeListContainer;
import com.calmenix.booster.ui.view.RippleView;
import com.calmenix.booster.ui.view.SettingMenuView;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.JunkDataManager;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.StorageStats;
import com.calmenix.booster.utils.memory.AppProcessInfo;
import com.calmenix.booster.utils.memory.MemoryFormatter;
import com.calmenix.booster.utils.memory.ProcessScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, BoostService.ScanListener {

    private static final String TAG = "MainActivity";
    //结束扫描动画的消息
    private static final int MSG_SCAN_ANIM = 119;
    /**
     * Set true at the end of view lookup in initViews; onResume reads it once to tell the first
     * resume after creation, which only refreshes the usage texts, from later resumes, which
     * animate the score.
     */
    private boolean viewsInitialized = false;
    /**
     * 代表三个状态 常规主页 广告专页和 扫描结束之后非广告专页
     */
    private enum ScreenState{NORMAL, AD, RESULT}
    /**
     * True during the 3 second window after a first back press; a second press inside that window
     * finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * 标识是否进行过扫描
     */
    private boolean isBoosting = false;
    //顶部toolbar
    private MainTitle mainTitle;
    /**
     * Shrunk and faded to nothing by playCompleteAnim, then restored to full scale and alpha by
     * showResultState so it is ready for the next visit to the main page.
     */
    private FrameLayout centerButtonLayout;
    private CircleProgressView progressView;
    private RelativeLayout boostButton;
    private TextView scoreText;
    private TextView boostStatusText;
    private LinearLayout cleanEntryLayout;
    private LinearLayout boostEntryLayout;
    /**
     * Ring rotated during the scan animation, faded out by the fill step and then hidden;
     * resetScanUi also hides it on cancel.
     */
    private ImageView scanRing;
    //进度分数
    private int score;
    private LinearLayout mainEntryLayout;
    /**
     * Both usage percentages are refreshed by loadUsageStatus on creation and on every resume, and
     * they feed the score and the percentage texts.
     */
    private int ramUsePercent;
    private int storageUsePercent;
    /**
     * Sum of memorySize over runningApps. calculateTotalRunningMemory adds to it rather than
     * replacing it, which is why onResume zeroes it before starting a new scan.
     */
    private long totalRunningMemory;
    /**
     * One fifteenth of totalRunningMemory; startCleaning formats it for the memory item of the
     * optimize list.
     */
    private long estimatedReleaseMemory;
    /**
     * Latest count passed to onProgress; it is shown by the process item and decides whether the
     * last optimize-all time is stored.
     */
    private int scannedCount;

    private TextView storageUseText;
    private TextView ramUseText;
    private TextView storagePercentText;
    private TextView ramPercentText;
    private ArrayList<JunkInfo> junkInfos;
    /**
     * List delivered by onScanComplete; null until the first scan completes.
     */
    private List<AppProcessInfo> runningApps;

    private OptimizeListContainer optimizeList;

    /**
     * Scan animation built by startScanAnim; ended when the boost button is tapped and cancelled
     * in onDestroy while still running.
     */
    private AnimatorSet mainAnimatorSet;
    /**
     * Carries the delayed steps of finishScanning, startCleaning and the back-press exit window.
     */
    private MainHandler handler;

    private MainOptimizeResult optimizeResultView;
    private AdLayout adLayout;
    private LinearLayout mainPage;
    //设置菜单
    private SettingMenuView settingMenu;
    /**
     * True unless the optimize-all state is very stale. When true the scan is the short one (1.5
     * s, 362 degrees); otherwise it is the long one (5 s, 1802 degrees).
     */
    private boolean isSlowScan;
    /**
     * Set when the service connects and null again after it disconnects; click handlers and
     * onResume call into it.
     */
    private BoostService boostService;
    /**
     * Once bindService in initViews succeeds, this registers the activity as the scan listener and
     * starts the first scan immediately.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: -->");
            boostService = ((BoostService.LocalBinder) service).getService();
            boostService.setListener(MainActivity.this);
            boostService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is cleared before the reference is dropped so the service stops calling
            // back into this activity.
            boostService.setListener(null);
            boostService = null;
        }
    };
    /**
     * Stays NORMAL through scanning and optimizing; showResultState sets RESULT and resetToNormal
     * sets it back.
     */
    private ScreenState state = ScreenState.NORMAL;

    /**
     * 计算当前选中app总内存
     */
    private void calculateTotalRunningMemory(){
        // A null or empty list leaves the total unchanged. Example: three apps of 100 MB each add
        // 300 MB, and integer division by 15 gives an estimate of 20 MB.
        if(runningApps != null && runningApps.size() != 0){
            for(AppProcessInfo processInfo : runningApps){
                totalRunningMemory += processInfo.memorySize;
            }
        }
        //此值为系统返回值，实际杀死进程之后可释放的内存肯定少于此值
        //事实上，很难估计实际杀进程可以释放的内存，这里粗略的假设系统返回的结果是实际杀掉进程效果的15倍
        estimatedReleaseMemory = totalRunningMemory / 15;
        Log.d(TAG, "calculateTotalRunningMemory: " + runningApps.size());
    }

    /**
     * 计算做补间动画的帧数，且保证为奇数(补间动画在重复奇数次数的时候才程序上显示效果是正向播放，偶数次为逆向播放)
     */
    private int oddRepeatCount(long animDuration, long frameDuration){
        // Integer division truncates, and an even count is bumped by one. Example: 5000 / 500 = 10
        // becomes 11, while 1500 / 500 = 3 stays 3.
        int count = (int) (animDuration / frameDuration);
        return count % 2 == 0 ? count + 1 : count;
    }


    /**
     * Called on each frame of the usage countdown in startScoreAnim.
     */
    private void showPercents(int toRamPercent, int toStoragePercent){
        storagePercentText.setText(toStoragePercent + "%");
        ramPercentText.setText(toRamPercent + "%");
    }

    /**
     * 开始分数变化的动画
     */
    private void startScoreAnim(final int fromScore, final int toScore, long startDelay,  boolean playTogether){

        Log.d(TAG, "startScoreAnim: " + playTogether + isBoosting + fromScore + toScore);
        // Moves linearly from fromScore to toScore, and the int cast truncates. Example: from 90
        // to 70 at fraction 0.5 the value is 90 - 0.5 * 20 = 80.
        ValueAnimator lessScoreAnim = ValueAnimator.ofFloat(0, 1);
        lessScoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                int currentScore = (int) (fromScore - percent * (fromScore - toScore));
                updateScore(currentScore);
                progressView.setValue(currentScore);
            }
        });
        lessScoreAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field takes the target only when the animation ends, so it keeps fromScore
                // until then.
                score = toScore;
            }
        });

        // Counts both percentages down from 100 to their current values, matching the "100%" that
        // onResume writes first. Example: RAM at 40 percent shows 100 - 60 * 0.5 = 70 at the
        // halfway point.
        final ValueAnimator useStatusScoreAnim = ValueAnimator.ofFloat(0, 1);
        useStatusScoreAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                Log.d(TAG, "onAnimationUpdate: " + ramUsePercent + ", " + storageUsePercent);
                showPercents((int) (100 - (100 - ramUsePercent) * percent),
                        (int) (100 - percent * (100 - storageUsePercent)));
            }
        });

        // 30 ms per RAM point below 100, plus 300 ms; storage shares this duration. Example: RAM
        // at 40 gives 60 * 30 + 300 = 2100 ms.
        useStatusScoreAnim.setDuration(Math.abs(100 - ramUsePercent) * 30 + 300);
        // 60 ms per point of score change, plus 500 ms. Example: 90 to 70 gives 20 * 60 + 500 =
        // 1700 ms. Only this animator gets the start delay.
        lessScoreAnim.setDuration(Math.abs(fromScore - toScore) * 60 + 500);
        lessScoreAnim.setStartDelay(startDelay);
        // onResume passes false when the score did not change, so only the percentages animate and
        // score is not reassigned.
        if (playTogether) {
            AnimatorSet scoreAnimSet = new AnimatorSet();
            scoreAnimSet.playTogether(lessScoreAnim, useStatusScoreAnim);
            scoreAnimSet.start();
        }else{
            useStatusScoreAnim.start();
        }
    }

    /**
     * 开始旋转动画
     */
    private void startScanAnim(long startDelayTime){


        isSlowScan = !PreferenceHelper.isOptimizeAllVeryStale(getApplicationContext());

        int maxRotation = 0;
        long duration = 0;

        if(isSlowScan){

            // The short scan turns the ring a little past one full turn in 1.5 seconds.
            maxRotation = 362;
            duration = 1500;

        }else {

            // The long scan turns the ring a little past five full turns in 5 seconds.
            maxRotation = 1802;
            duration = 5000;
        }

        //旋转动画
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(scanRing, "rotation", 0, maxRotation);

        // Only logs each frame; it has no effect on the views.
        rotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.d(TAG, "onAnimationUpdate: rotateAnim" + animation.getValues());
            }
        });
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(duration);
        // The status text switches to "scanning" when the rotation actually starts, after the
        // set's start delay.
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                boostStatusText.setText(R.string.scanning_phone);
            }
        });


        //透明动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(boostStatusText, "alpha", 1.0f, 0.4f);
        // With REVERSE and an odd repeat count the fade runs an even number of half-second passes,
        // so it finishes back at full opacity. The 5 s scan gives 11 repeats and the 1.5 s scan
        // gives 3.
        alphaAnim.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnim.setRepeatCount(oddRepeatCount(duration, 500));
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration(500);

        //圆环充能动画
        ValueAnimator fillAnim = ValueAnimator.ofFloat(0f, 1f);

        // The ring fills from 0 up to score while the text counts down from 100 to score and the
        // scan ring fades out. Example: with score 70 at fraction 0.5, the ring shows 35 and the
        // text shows 85.
        fillAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                progressView.setValue(score * percent);
                updateScore((int)(100 - (100 - score) * percent));
                scanRing.setAlpha(1 - percent);
            }
        });
        fillAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scanRing.setVisibility(View.GONE);
            }
        });
        fillAnim.setDuration(1000);

        mainAnimatorSet = new AnimatorSet();
        // Rotation and the status fade start together, and the fill step is ordered after the
        // rotation.
        mainAnimatorSet.play(rotateAnim).with(alphaAnim).before(fillAnim);
        mainAnimatorSet.addListener(new AnimatorListenerAdapter() {

            // Animator.cancel also delivers onAnimationEnd, so this flag keeps a cancelled run
            // from also taking the normal-end path.
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Restores the button to a tappable, idle-looking state after the scan is
                // cancelled, for example from onDestroy.
                cancelled = true;

                //使按钮可以再次点击并将按钮显示为正常状态
                boostButton.setOnClickListener(MainActivity.this);
                boostButton.setOnTouchListener(new PressScaleListener(boostButton));
                resetScanUi();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, " onScanCancel onAnimationEnd: ---->");
                // The boost button gets its click listener only here or on cancel, so it cannot be
                // tapped while the scan animation is playing.
                if(!cancelled){
                    enableBoostButton();
                }
            }
        });
        // initViews passes 300 ms.
        mainAnimatorSet.setStartDelay(startDelayTime);
        mainAnimatorSet.start();
    }

    private void updateScore(final int currentScore) {
        int color;

        // 80 and above uses the excellent color, 60 to 79 the normal color, and anything lower the
        // danger color. Example: 75 picks the normal color.
        if (currentScore >= 80) {
            color = getResources().getColor(R.color.score_color_excellent);
        } else if (currentScore >= 60 && currentScore < 80) {
            color = getResources().getColor(R.color.score_color_normal);
        } else {
            color = getResources().getColor(R.color.score_color_danger);
        }

        scoreText.setTextColor(color);
        scoreText.setText("" + currentScore);
    }

    /**
     * 结束扫描动画并淡出隐藏main entry layout
     */
    private void endScanAndFadeOut() {

        // end, unlike cancel, jumps the animations to their final values, so the non-cancelled end
        // path runs and the ring ends filled and hidden.
        if (mainAnimatorSet != null && mainAnimatorSet.isRunning()) {
            mainAnimatorSet.end();
        }
        // Fades out over 400 ms. Alpha is reset to 1 after hiding so the layout is fully opaque
        // when it is shown again.
        mainEntryLayout.animate().alpha(0.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mainEntryLayout.setAlpha(1.0f);
                mainEntryLayout.setVisibility(View.GONE);
                finishScanning();
            }
        });
    }

    private void finishScanning() {
        final boolean done;

        // The cleaning sequence runs only when optimize-all is very stale and the score is below
        // 100; otherwise the list shows its items as done and the completion animation follows.
        if(PreferenceHelper.isOptimizeAllVeryStale(getApplicationContext()) && score != 100){
            done = false;
        }else{
            done = true;
        }

        optimizeList.showScanItems(done);
        // Gives the list items 1.5 seconds to appear before the native ad starts loading and the
        // next step begins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optimizeResultView.loadNativeAd(MainActivity.this);
                if (done) {
                    finishBoostIfDone();
                } else {
                    startCleaning();
                }
            }
        }, 1500);

    }

    /**
     * Fades the status text out in 200 ms, switches it to "optimizing" at that moment, fades it
     * back in over 300 ms, then counts the score up to 100 over 3 s, about 3.5 s in all. The score
     * field itself is set to 100 later, in playCompleteAnim.
     */
    private void playOptimizeAnim() {

        ObjectAnimator optimizingAnim = ObjectAnimator.ofFloat(boostStatusText, "alpha", 1.0f, 0f);
        ObjectAnimator optimizeAnim = ObjectAnimator.ofFloat(boostStatusText, "alpha", 0f, 1.0f);
        optimizingAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boostStatusText.setText(R.string.optimizing);
            }
        });

        // Starts from the current score; when the score is already 100, nothing visibly changes.
        final ValueAnimator scoreUpAnim = ValueAnimator.ofInt(score, 100);
        scoreUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentScore = (int) animation.getAnimatedValue();
                updateScore(currentScore);
                progressView.setValue(currentScore);
            }
        });
        scoreUpAnim.setDuration(3000);
        scoreUpAnim.setInterpolator(new LinearInterpolator());

        optimizingAnim.setDuration(200);
        optimizingAnim.setInterpolator(new AccelerateInterpolator());

        optimizeAnim.setDuration(300);
        optimizeAnim.setInterpolator(new LinearInterpolator());

        AnimatorSet optimizeAnimSet = new AnimatorSet();
        optimizeAnimSet.playSequentially(optimizingAnim, optimizeAnim, scoreUpAnim);
        optimizeAnimSet.start();
    }

    /**
     * Fired from the start of the memory item's animation, so the header and status change
     * together with the list.
     */
    private void startOptimizing() {

        playOptimizeAnim();
        mainTitle.setTitle(R.string.optimize_all);
        mainTitle.hideRightButton();
    }

    /**
     * Runs three staggered steps at 0, 1000 and 2000 ms: the memory item, the process item that
     * kills the scanned apps, and the boot item whose end finishes the boost.
     */
    private void startCleaning() {

        FormattedMemory formattedMemory = MemorySizeFormatter.format(MainActivity.this, estimatedReleaseMemory);

        //显示可释放内存项，同时开始优化动画
        optimizeList.showMemoryItem(formattedMemory.toString(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                startOptimizing();
            }
        });

        //显示扫描到的进程数并清理这些进程
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                optimizeList.showProcessItem(scannedCount, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        // The optimize-all time is recorded only when the scan counted at least
                        // one process.
                        if(scannedCount != 0){
                            PreferenceHelper.setLastOptimizeAllTime(getApplicationContext(), System.currentTimeMillis());
                        }
                        // The service kills the apps it collected during its scan, as the process
                        // item starts animating.
                        boostService.killScannedApps();
                    }
                });
            }
        }, 1000);

        //获取只有开机自启app数
        int bgApps = (int) (Math.random() * 10) + 10;

        // With no scan result, the count stays at the random 10 to 19 chosen above (the cast of a
        // value in [0, 10) gives 0 to 9). Otherwise it counts the apps with hasBootPermission.
        if (runningApps != null && runningApps.size() > 0) {
            bgApps = 0;
            for (AppProcessInfo proc : runningApps) {
                bgApps = proc.hasBootPermission ? bgApps + 1: bgApps;
            }
        }

        // Copied into a final local so the posted Runnable can capture it.
        final int finalBgApps = bgApps;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                optimizeList.showBootItem(finalBgApps, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The boot item is the last step, so its end starts the completion
                        // animation.
                        finishBoostIfDone();
                    }
                });

            }
        }, 2000);
    }

    /**
     * Returns every part of the screen to the idle main page and may show the rating dialog.
     */
    private void resetToNormal() {
        state = ScreenState.NORMAL;
        adLayout.setVisibility(View.GONE);
        optimizeResultView.hideResult();
        //隐藏扫描列表
        optimizeList.setVisibility(View.GONE);
        optimizeList.reset();
        // Clearing the flag re-enables onClick and lets back presses reach the exit logic.
        isBoosting = false;
        mainPage.setVisibility(View.VISIBLE);
        mainEntryLayout.setVisibility(View.VISIBLE);
        mainEntryLayout.setAlpha(1.0f);
        boostStatusText.setText(R.string.all_boost_status_excellent);
        mainTitle.showRightButton();
        mainTitle.hideLeftButton();
        mainTitle.setTitle(R.string.app_name);

        if(PreferenceHelper.shouldShowRateUs(getApplicationContext())){
            new RateUsDialog(this).show();
        }
    }

    /**
     * Acts only while isBoosting is set; it is set by the boost-button tap and cleared when the
     * result view finishes or resetToNormal runs.
     */
    private void finishBoostIfDone() {
        //中心按钮消失
        if (isBoosting) {
            playCompleteAnim();
        }
    }

    private void playCompleteAnim() {
        // One animator shrinks and fades the center button to nothing after a 300 ms delay over
        // 300 ms, and the result view follows when it ends.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(centerButtonLayout, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f), PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0f));
        anim.setDuration(300);
        anim.setStartDelay(300);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResultView();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                //展示完整的score
                score = 100;
                // At the start of the collapse the header gets a back button that leads to
                // resetToNormal, and the settings button is hidden.
                boostStatusText.setText(R.string.optimize_complete);
                optimizeList.completeItems();
                mainTitle.setLeftButtonIcon(getResources().getDrawable(R.drawable.ic_back));
                mainTitle.setTitle(R.string.optimize_complete);
                mainTitle.setLeftButtonOnclickListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        resetToNormal();
                    }
                });
                mainTitle.hideRightButton();
            }
        });
    }

    /**
     * Hides the main page and the list, and resets the alpha and scale that the earlier animations
     * changed, so a later return to the main page shows them correctly.
     */
    private void showResultState() {
        mainPage.setVisibility(View.GONE);
        mainPage.setAlpha(1.0f);
        optimizeList.setVisibility(View.GONE);
        optimizeList.setAlpha(1.0f);
        centerButtonLayout.setScaleX(1.0f);
        centerButtonLayout.setScaleY(1.0f);
        centerButtonLayout.setAlpha(1.0f);
        optimizeResultView.setVisibility(View.VISIBLE);
        optimizeList.completeItems();
        mainEntryLayout.setVisibility(View.VISIBLE);
        state = ScreenState.RESULT;
    }

    /**
     * isBoosting is cleared only after the entrance animation ends, so clicks and back presses
     * stay gated until then.
     */
    private void showResultView() {

        optimizeResultView.playEntranceAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                optimizeResultView.showResultIcon();
                isBoosting = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                showResultState();
            }
        });
    }

    /**
     * The storage percent is used over total times 100, truncated. Example: 24 GB used of 64 GB
     * gives 37.5, which becomes 37.
     */
    private void loadUsageStatus(){
        StorageStats ds = new StorageStats();
        long totalDisk = ds.getTotalBytes();
        long usedDisk = ds.getUsedBytes();

        ramUsePercent = ProcessScanner.getMemoryPercent(getApplicationContext());
        storageUsePercent = (int) (usedDisk * 1.0 / totalDisk * 100);

        Log.d(TAG, "getUseStatus: " + ramUsePercent + " ,disk: " + storageUsePercent);
    }

    /**
     * Shows the percentages last stored by loadUsageStatus together with freshly read byte counts,
     * so it is called after loadUsageStatus.
     */
    private void updateUsageText(){
        StorageStats ds = new StorageStats();
        long totalDisk = ds.getTotalBytes();
        long usedDisk = ds.getUsedBytes();
        String diskPercent = storageUsePercent + "%";
        String diskUse = MemoryFormatter.formatSize(usedDisk) + " / " + MemoryFormatter.formatSize(totalDisk);
        String ramPercent = ramUsePercent + "%";
        String ramUse = ProcessScanner.getMemoryUsageText(getApplicationContext());

        storageUseText.setText(diskUse);
        ramUseText.setText(ramUse);
        storagePercentText.setText(diskPercent);
        ramPercentText.setText(ramPercent);
    }


    /**
     * Restores the ring and text to the current score and puts back full text opacity, which the
     * cancelled fade may have left partway.
     */
    private void resetScanUi() {
        Log.d(TAG, "onScanCancel: " + score);

        progressView.setValue(score);
        progressView.setStartAngle(90);
        progressView.invalidate();
        updateScore(score);
        scanRing.setVisibility(View.GONE);
        boostStatusText.setAlpha(1.0f);
        // The text is "optimize all" below 100 and "excellent" at exactly 100.
        if(score != 100){
            boostStatusText.setText(R.string.optimize_all);
        }else{
            boostStatusText.setText(R.string.all_boost_status_excellent);
        }

    }

    /**
     * The button pulses only when there is something left to optimize.
     */
    private void restoreBoostButton(){
        if(score == 100){
            boostStatusText.setText(R.string.all_boost_status_excellent);
        }else{
            boostStatusText.setText(R.string.optimize_all);
            pulseBoostButton();
        }
    }

    /**
     * 使中心触点动画产生类似心率的跳动
     */
    private void pulseBoostButton() {

        // Scale goes 1.0, 0.95, 1.0, 1.05, 1.0 across 600 ms; 2 reversed repeats make three
        // passes, 1.8 s in all, after a 1 s delay.
        Keyframe kf0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe kf1 = Keyframe.ofFloat(0.25f, 0.95f);
        Keyframe kf2 = Keyframe.ofFloat(0.5f, 1.0f);
        Keyframe kf3 = Keyframe.ofFloat(0.75f, 1.05f);
        Keyframe kf4 = Keyframe.ofFloat(1.0f, 1.0f);

        PropertyValuesHolder scaleXValueHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4);
        PropertyValuesHolder scaleYValueHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4);
        ObjectAnimator beatAnim = ObjectAnimator.ofPropertyValuesHolder(boostButton, scaleXValueHolder, scaleYValueHolder);
        beatAnim.setDuration(600);
        beatAnim.setInterpolator(new LinearInterpolator());
        beatAnim.setRepeatMode(ValueAnimator.REVERSE);
        beatAnim.setRepeatCount(2);
        beatAnim.setStartDelay(1000);
        beatAnim.start();

    }

    /**
     * enable扫描
     */
    private void enableBoostButton() {

        //使boost按钮可再次点击
        boostButton.setOnClickListener(MainActivity.this);
        // Gives press feedback by scaling the button while it is touched.
        boostButton.setOnTouchListener(new PressScaleListener(boostButton));
        restoreBoostButton();
    }

    @Override
    public int getLayoutId() {
        // Sets the inherited statusBarColor field as a side effect before returning the layout.
        statusBarColor = getResources().getColor(R.color.main_page_bg);
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {

        Log.d(TAG, "initViews: ");
        // Only binds here; the first scan starts from onServiceConnected.
        bindService(new Intent(this, BoostService.class), serviceConnection, BIND_AUTO_CREATE);
        /**顶部toolbar*/
        mainTitle = (MainTitle) findViewById(R.id.main_toolbar_layout);

        settingMenu = (SettingMenuView) findViewById(R.id.setting_menu_view);

        // The header's right button opens the settings menu; a back press closes it.
        mainTitle.setRightButtonOnclickListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                settingMenu.setVisibility(View.VISIBLE);
            }
        });
        centerButtonLayout = (FrameLayout) findViewById(R.id.center_button_ll);
        progressView = (CircleProgressView) findViewById(R.id.memory_progress);
        boostButton = (RelativeLayout) findViewById(R.id.boost_button);
        scoreText = (TextView) findViewById(R.id.score);
        boostStatusText = (TextView) findViewById(R.id.boost_txt);
        cleanEntryLayout = (LinearLayout) findViewById(R.id.clean_entry_layout);
        boostEntryLayout = (LinearLayout) findViewById(R.id.boost_entry_layout);

        cleanEntryLayout.setOnClickListener(this);
        boostEntryLayout.setOnClickListener(this);
        scanRing = (ImageView) findViewById(R.id.anim_ring);
        mainEntryLayout = (LinearLayout) findViewById(R.id.main_entry_layout);
        optimizeList = (OptimizeListContainer) findViewById(R.id.optimize_list_container);

        viewsInitialized = true;
        adLayout = (AdLayout) findViewById(R.id.main_ad_layout);
        mainPage = (LinearLayout) findViewById(R.id.main_page);
        optimizeResultView = (MainOptimizeResult) findViewById(R.id.optimize_all_result);
        optimizeResultView.setOpenClickListener(this);

        // Handles the three shortcuts on the result page: the ignore list, junk cleaning and
        // boost.
        optimizeResultView.setOpenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.open_func_ignorelist:
                        IgnoreListActivity.startIgnoreListNewTask(getApplicationContext());
                        break;

                    case R.id.open_func_junk_clean:
                        JunkFilesScanActivity.startScanOrResult(MainActivity.this);
                        break;

                    case R.id.open_func_boost:
                        // The boost shortcut needs the bound service and starts a new scan only
                        // when the service is idle, so a scan already running is not restarted.
                        if(boostService != null){
                            if(boostService.isIdle()){
                                boostService.startScan();
                            }
                            BoostScanActivity.startBoostScanOrResult(getApplicationContext(), null, null);
                        }
                        break;
                }
            }
        });

        /*running status & storage status description/number*/
        ramPercentText = (TextView) findViewById(R.id.ram_percent);
        ramUseText = (TextView) findViewById(R.id.ram_use);
        storagePercentText = (TextView) findViewById(R.id.storage_percent);
        storageUseText = (TextView) findViewById(R.id.storage_use);

        // Created before startScanAnim because its delayed steps begin once the scan ends.
        handler = new MainHandler(this);
        // The usage percentages must be loaded before the score is computed from them, and the
        // fill step of the scan animation reads that score.
        loadUsageStatus();
        score = CommonUtils.computeOptimizeScore(getApplicationContext(), ramUsePercent, storageUsePercent);
        startScanAnim(300);

        CommonUtils.logScreenInfo(this);


    }

    @Override
    public void onBackPressed() {

        // Outside the normal state a back press returns to the main page. In the normal state it
        // closes the settings menu or starts the double-press exit. While a boost is running it
        // does nothing.
        if(state != ScreenState.NORMAL){
            Log.d(TAG, "onBackPressed: ----->");
            resetToNormal();
        }else if(!isBoosting){
            if(settingMenu.isShown()){
                settingMenu.setVisibility(View.GONE);
            }else{
                handleBackExit();
            }
        }

    }

    @Override
    public void onClick(View view) {

        // All three entries are ignored while a boost is in progress.
        if(!isBoosting){
            switch (view.getId()) {
                case R.id.boost_entry_layout:

                    FacebookLogger.INSTANCE.logEvent("main_page_bottom_boost_btn_click");
                    AnalyticsTracker.trackEvent("boost_category", "main_page_bottom_boost_btn_click");
                    Log.d(TAG, "onClick: " + PreferenceHelper.isBoostRecent(getApplicationContext()));
                    boostService.startScan();
                    // The listener is cleared right after starting the scan, so the main page
                    // stops being this scan's listener while the boost screen is open. onResume
                    // takes it back.
                    boostService.setListener(null);
                    BoostScanActivity.startBoostScanOrResult(MainActivity.this, null, null);
                    break;
                case R.id.clean_entry_layout:  //直接进入cleaning界面，扫描由cleaning界面完成
                    FacebookLogger.INSTANCE.logEvent("main_page_clean_btn_click");
                    AnalyticsTracker.trackEvent("junk_category", "main_page_clean_btn_click");
                    JunkFilesScanActivity.startScanOrResult(MainActivity.this);
                    break;
                // This case is reached only after the scan animation has wired the button
                // listener.
                case R.id.boost_button:
                    endScanAndFadeOut();
                    // endScanAndFadeOut ends the scan set synchronously, so enableBoostButton runs
                    // before this flag is set. The flag is in place before the 400 ms fade calls
                    // finishScanning.
                    isBoosting = true;
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a running scan set runs its cancel listener; the service listener is cleared
        // before unbinding, and System.exit ends the process after super.onDestroy.
        optimizeResultView.destroyAds();
        if (mainAnimatorSet != null && mainAnimatorSet.isRunning()) {
            mainAnimatorSet.cancel();
        }
        mainAnimatorSet = null;
        optimizeResultView.clearOpenListeners();
        if(boostService != null){
            boostService.setListener(null);
        }
        unbindService(serviceConnection);
        JunkDataManager.getInstance(getApplicationContext()).resetJunkGroups();
        super.onDestroy();
        System.exit(0);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(junkInfos != null){
            junkInfos.clear();
        }
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + optimizeResultView.isShown() + adLayout.isShown());

        if(boostService != null){
            // Another screen may have taken the listener over or cleared it meanwhile.
            boostService.setListener(this);
            // An idle service gets a fresh scan; the counters are zeroed first because
            // calculateTotalRunningMemory accumulates into the total.
            if(boostService.isIdle()){
                totalRunningMemory = 0;
                scannedCount = 0;
                boostService.startScan();
            }
        }

        AnalyticsTracker.trackScreen("main_page");

        // On the first resume after creation the texts are only refreshed; on later resumes the
        // percentages count down from 100% and the score animates from its old value to the new
        // one.
        loadUsageStatus();
        if(viewsInitialized){
            viewsInitialized = false;
            updateUsageText();
        }else{
            storagePercentText.setText("100%");
            ramPercentText.setText("100%");
            int lastScore = score;
            int currentScore = CommonUtils.computeOptimizeScore(getApplicationContext(), ramUsePercent, storageUsePercent);

            startScoreAnim(lastScore, currentScore, 300, lastScore != currentScore);
        }
        AppEventsLogger.activateApp(this);

    }

    /**
     * Keeps the latest count only; the process item later reads it.
     */
    @Override
    public void onProgress(int prog) {
        Log.d(TAG, "scanNum: " + prog);
        scannedCount = prog;
    }

    /**
     * Individual apps are not used here; the full list arrives in onScanComplete.
     */
    @Override
    public void onAppFound(AppProcessInfo appProcessInfo) {
    }

    /**
     * Stores the list and derives the memory total and the release estimate from it.
     */
    @Override
    public void onScanComplete(final List<AppProcessInfo> list) {
        Log.d(TAG, "scanEnd: " + list.size());
        runningApps = list;
        calculateTotalRunningMemory();
    }


    /**
     * Reaches the activity through a weak reference and does nothing once it has been collected;
     * MSG_SCAN_ANIM is the only message it handles.
     */
    private class MainHandler extends Handler {

        //弱引用就是时刻准备着给GC让位的引用
        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            MainActivity activity = activityRef.get();
            if(activity != null){
                switch (msg.what) {
                    case MSG_SCAN_ANIM:
                        activity.cancelScanAnim();
                        break;
                }
            }
        }
    }

    /**
     * Uses end rather than cancel, so the scan set finishes through its normal-end path.
     */
    private void cancelScanAnim() {
        mainAnimatorSet.end();
    }

    /**
     * The first press shows a toast and opens a 3 second window; a second press inside it finishes
     * the activity.
     */
    private void handleBackExit(){
        if(exitPending){
            finish();
        }else{
            exitPending = true;
            Toast.makeText(MainActivity.this, R.string.exit_toast, Toast.LENGTH_SHORT).show();;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }
}
