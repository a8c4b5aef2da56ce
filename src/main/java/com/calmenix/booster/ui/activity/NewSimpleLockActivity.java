/*
 * Full-screen lock page that shows the clock, date, memory and battery gauges, a shimmering unlock
 * hint and an AdMob native ad over the keyguard. The base class's onCreate inflates the layout and
 * then calls initViews. initViews sets the window flags, binds BoostService, turns on left-edge
 * swipe-back, looks up the views, hands this activity to a SystemEventRegistrar as its listener,
 * and requests the ad. Time, date and battery updates come in through the SystemEventListener
 * callbacks and are written straight into the views. Tapping either gauge asks the bound service
 * to scan again, and onDestroy releases the registration, animation, binding and ads.
 */
package com.calmenix.booster.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.receiver.PhoneCallReceiver;
import com.calmenix.booster.receiver.SystemEventListener;
import com.calmenix.booster.receiver.SystemEventRegistrar;
import com.calmenix.booster.service.BoostService;
import com.calmenix.booster.ui.view.CircularProgress;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.PreferenceHelper;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.AdmobLoadListener;
import com.calmenix.booster.utils.config.PrefUtils;
import com.calmenix.booster.utils.config.RemoteConfigManager;
import com.calmenix.booster.utils.memory.ProcessScanner;
import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;

public class NewSimpleLockActivity extends SwipeBackActivity implements SystemEventListener, SwipeBackLayout.OnSwipeBackToRightListener {
    private TextView timeView;
    private TextView dateView;
    private CircularProgress memoryProgress;
    private CircularProgress batteryProgress;
    private TextView memoryPercentText;
    private TextView batteryPercentText;
    private ShimmerTextView unlockTipsText;
    /**
     * Hint text read from resources in bindViews; initViews puts it on unlockTipsText before the
     * shimmer starts.
     */
    private String unlockTips;
    private Shimmer shimmerAnimator;
    private LinearLayout adContainer;
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adSummary;
    private TextView adActionText;
    private ImageView adChoice;
    private NativeAd nativeAd;
    private Ad interstitialAd;
    /**
     * Last memory percentage that refreshRam read and drew.
     */
    private int ramPercent;
    private SystemEventRegistrar screenReceiver;
    private FrameLayout slideLayout;
    private FrameLayout adPlaceholder;
    private TextView chargeText;
    /**
     * Shared pulse animation for the memory gauge. pulseProgress creates it on first use and
     * reuses it after that.
     */
    private ObjectAnimator pulseAnimator;
    /**
     * Set when the binding connects and null before then. boostNow therefore does nothing until
     * the connection is up.
     */
    private BoostService boostService;

    /**
     * Shows the locker only when the simple-locker setting is on and no phone call is in progress.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
     * Locker type 1 opens SimpleLockerActivity instead of this screen.
     */
    public static void start(Context context) {
        Log.d("NewSimpleLockActivity", "start: ------->" + PrefUtils.isSimpleLockerOpen(context));
        if (PrefUtils.isSimpleLockerOpen(context) && !PhoneCallReceiver.inCall) {
            RemoteConfigManager.getInstance(context).fetchRemoteConfig();
            int lockerType = RemoteConfigManager.getInstance(context).getLockerType();
            // Any locker type other than 1 opens this screen.
            Intent intent = new Intent(context, lockerType == 1 ? SimpleLockerActivity.class : NewSimpleLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean pendingFlag = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The cast only works with BoostService's LocalBinder; any other binder type throws
            // ClassCastException. The scan starts as soon as the connection is made, before any
            // tap.
            boostService = ((BoostService.LocalBinder) binder).getService();
            //开始扫描进程
            boostService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so boostNow treats the service as unavailable after a disconnect.
            boostService = null;
        }
    };

    /**
     * Plays a shrink-and-restore pulse: scale goes from 1.0 to 0.8 and back in 500 ms, and
     * repeatCount 2 plays it three times, 1500 ms in all. The parameter shadows the field and
     * callers pass the field. So the first call builds the animator and stores it, and later calls
     * reuse it.
     */
    private void pulseProgress(CircularProgress progress, ObjectAnimator pulseAnimator) {
        // A pulse that is still running is ended first, so the following start begins again from
        // the first frame.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
        }

        if (pulseAnimator == null) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.0f);
            // The target is whichever view the first call passed. Later calls keep this animator
            // even if they pass a different view.
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(progress, pvhX, pvhY);
            pulseAnimator.setDuration(500);
            pulseAnimator.setRepeatCount(2);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            this.pulseAnimator = pulseAnimator;
        }

        pulseAnimator.start();
    }

    /**
     * Reads views from the inflated layout, so it must run after setContentView, which the base
     * onCreate does before initViews.
     */
    private void bindViews() {
        timeView = findViewById(R.id.simple_locker_time);
        dateView = findViewById(R.id.simple_locker_date);
        memoryPercentText = findViewById(R.id.simple_locker_cup_pb_tv);
        batteryPercentText = findViewById(R.id.simple_locker_cup_battery_pb_tv);
        memoryProgress = findViewById(R.id.simple_locker_cup_pb);
        batteryProgress = findViewById(R.id.simple_locker_battery_pb);
        // Both gauges log their own click event to both analytics trackers and then call boostNow.
        memoryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogger.INSTANCE.logEvent("locker_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category", "locker_page_boost_btn_click");
                boostNow();
            }
        });
        batteryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogger.INSTANCE.logEvent("locker_page_battery_btn_click");
                AnalyticsTracker.trackEvent("boost_category", "locker_page_battery_btn_click");
                boostNow();
            }
        });
        slideLayout = findViewById(R.id.slide_layout);
        unlockTipsText = findViewById(R.id.unlock_tips_text);
        unlockTips = getResources().getString(R.string.lc_unlock_tips);

        chargeText = findViewById(R.id.simple_locker_charge_tv);

        adContainer = findViewById(R.id.ad_main_ll);
        adImage = findViewById(R.id.ad_iv);
        adIcon = findViewById(R.id.simple_locker_ad_icon);
        adTitle = findViewById(R.id.simple_locker_ad_title);
        adActionText = findViewById(R.id.ad_action_tv);
        adSummary = findViewById(R.id.ad_summary);
        adChoice = findViewById(R.id.ad_choice);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
    }

    private void loadAd() {
        requestNativeAd();
    }

    private void requestNativeAd() {
        AdHelper.loadAdmobAd(this, true, true, "ca-app-pub-0000000000000000/0000000000", new AdmobLoadListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // Keeps the ad so onDestroy can pass it to AdHelper.destroyAd, then makes the
                // container and placeholder visible.
                nativeAd = ad;
                adContainer.setVisibility(View.VISIBLE);
                adPlaceholder.setVisibility(View.VISIBLE);
                NativeAdView adView = null;
                // Only app-install and content ads are inflated and bound, each with its own
                // layout and its own AdHelper binder.
                if (ad instanceof NativeAppInstallAd) {
                    adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_lc, null);
                    AdHelper.bindAppInstallAd((NativeAppInstallAd) ad, (NativeAppInstallAdView) adView);
                } else if (ad instanceof NativeContentAd) {
                    adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content_lc, null);
                    AdHelper.bindContentAd((NativeContentAd) ad, (NativeContentAdView) adView);
                }
                // Clearing first means a repeated load callback leaves at most one ad view in the
                // placeholder.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }

            // A failed load leaves the ad views as they were.
            @Override
            public void onAdFailed() {

            }
        });
    }

    /**
     * Lets the window show above the keyguard and asks the system to dismiss a non-secure
     * keyguard. FLAG_FULLSCREEN hides the status bar.
     */
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the current memory percentage and draws it on the gauge and label. A reading above 75
     * with no recent boost gets the danger colour and a pulse; any other reading is white with no
     * pulse. Example: 82 with no recent boost pulses, while 82 just after a boost, or exactly 75,
     * stays white.
     */
    private void refreshRam() {
        int memoryPercent = ProcessScanner.getMemoryPercent(getApplicationContext());
        ramPercent = memoryPercent;
        memoryProgress.setCircularProgress(memoryPercent);
        int color = 0;
        boolean recentlyBoost = PreferenceHelper.isBoostRecent(getApplicationContext());
        if (memoryPercent > 75 && !recentlyBoost) {
            color = getResources().getColor(R.color.danger_memory_color);
        } else {
            color = getResources().getColor(R.color.white);
        }
        if (color != 0) {
            memoryProgress.setProgressColor(color);
            memoryPercentText.setTextColor(color);

        }
        memoryPercentText.setText(memoryPercent + "%");
        if (memoryPercent > 75 && !recentlyBoost) {
            pulseProgress(memoryProgress, pulseAnimator);
        }
    }

    /**
     * Only asks the bound service to scan. Before the connection arrives, or after a disconnect,
     * the tap does nothing.
     */
    private void boostNow() {
        if (boostService != null) {
            boostService.startScan();
        }
        overridePendingTransition(0, 0);
    }


    /**
     * The level argument is ignored. This callback only re-reads memory usage through refreshRam.
     */
    @Override
    public void onBatteryLevel(int level) {
        Log.d("NewSimpleLockActivity", "receiveRamPercent: --->");
        refreshRam();
    }

    @Override
    public void onBatteryChanged(Intent batteryData) {
        Log.d("NewSimpleLockActivity", "receiveBatteryData: ------------->");
        // A missing extra reads as 0. The percent comes from CommonUtils.getPercentOf applied to
        // level and scale.
        int level = batteryData.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryData.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int percent = CommonUtils.getPercentOf(level, scale);
        int status = batteryData.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        batteryProgress.setCircularProgress(percent);
        batteryPercentText.setText(percent + "%");
        // FULL counts the same as CHARGING. Any other status, including a missing status read as
        // 0, hides the charge text.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        String batteryFullTimeText = CommonUtils.getBatteryFullTimeText(getApplicationContext(), batteryData,percent);
        if (isCharging) {

            chargeText.setVisibility(View.VISIBLE);
            // While charging, the text shows only if the full-time text is non-empty. A null or
            // empty string hides it, and INVISIBLE keeps its layout space.
            if (TextUtils.isEmpty(batteryFullTimeText)) {
                chargeText.setVisibility(View.INVISIBLE);
            } else {
                chargeText.setText(batteryFullTimeText);
            }
        } else {
            chargeText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTimeChanged(String timeText) {
        timeView.setText(timeText);
    }

    @Override
    public void onBatteryTemperature(int temperature) {
    }

    @Override
    public void onDateChanged(String dateText) {
        dateView.setText(dateText);
    }

    /**
     * Home closes the locker by finishing the activity.
     */
    @Override
    public void onHomeKeyPressed() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_simple_lock;
    }

    /**
     * Runs from the base onCreate after the layout is inflated. bindViews comes before the
     * registrar is created, because the registrar's callbacks write into the looked-up views, and
     * before the shimmer is started on unlockTipsText.
     */
    @Override
    public void initViews() {
        setupWindowFlags();
        Intent intent = new Intent(this, BoostService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; onDestroy releases
        // the binding.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Turns swipe-back back on after the base onCreate turned it off, sets the drag edge to
        // the left, and sends swipe events to this activity.
        getSwipeLayout().setEnablePullToBack(true);
        setSwipeEdge(SwipeBackLayout.DragEdge.LEFT);
        getSwipeLayout().setOnSwipeBackToRightListener(this);
        bindViews();
        // Built with the application context; onDestroy unregisters it with that same context.
        screenReceiver = new SystemEventRegistrar(getApplicationContext(), this);
        unlockTipsText.setText(unlockTips);
        shimmerAnimator = new Shimmer();
        // One shimmer sweep across the hint takes 2800 ms; onDestroy cancels it.
        shimmerAnimator.setDuration(2800L);
        shimmerAnimator.start(unlockTipsText);
        loadAd();
    }

    @Override
    public void onSwipeRightFinish() {
        Log.d("NewSimpleLockActivity", "onSwipeRightFinish: --->");
    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeLeft() {
        getRootLayout().setBackgroundResource(R.drawable.transparent_bg);
    }

    /**
     * Listeners are detached before the receiver is unregistered. The binding made in initViews is
     * released whether or not the service connected. Ad teardown is wrapped so an exception there
     * cannot escape onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenReceiver.clearListener();
        getSwipeLayout().setOnSwipeBackToRightListener(null);
        screenReceiver.unregister(getApplicationContext());
        shimmerAnimator.cancel();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        try {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            AdHelper.destroyAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("SimpleLockerActivity");
    }
}
