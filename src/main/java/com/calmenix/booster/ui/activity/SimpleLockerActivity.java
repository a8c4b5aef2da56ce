/*
 * Lock page shown over the keyguard with the clock, date, memory and battery gauges, a shimmering
 * unlock hint, and a Facebook native ad inside a bottom sheet. The base onCreate inflates
 * activity_locker and calls initViews. initViews sets the window flags, enables left-edge
 * swipe-back, looks up the views, registers with a SystemEventRegistrar, and last sets up the
 * bottom sheet, which starts the ad load. The adLoaded flag, written by the ad callbacks, decides
 * whether the sheet can be dragged open. Tapping a gauge opens the boost scan screen, and
 * onDestroy unregisters, stops the shimmer and destroys the ad.
 */
package com.calmenix.booster.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.receiver.SystemEventListener;
import com.calmenix.booster.receiver.SystemEventRegistrar;
import com.calmenix.booster.ui.view.CircularProgress;
import com.calmenix.booster.ui.view.SwipeBackLayout;
import com.calmenix.booster.utils.CommonUtils;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.FacebookAdListener;
import com.calmenix.booster.utils.ads.FacebookNativeAdBean;
import com.calmenix.booster.utils.memory.ProcessScanner;
import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;

public class SimpleLockerActivity extends SwipeBackActivity implements SystemEventListener, SwipeBackLayout.OnSwipeBackToRightListener {
    private TextView timeView;
    private TextView dateView;
    private CircularProgress memoryProgress;
    private CircularProgress batteryProgress;
    private TextView memoryPercentText;
    private TextView batteryPercentText;
    private ShimmerTextView unlockTipsText;
    private String unlockTips;
    private Shimmer shimmerAnimator;
    private LinearLayout batteryAdContainer;
    private CoordinatorLayout adCoordinatorLayout;
    private ImageView batteryAdImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView batteryAdSummary;
    private TextView batteryAdActionText;
    /**
     * Blur layer over the ad. It shows while the sheet is collapsed or being dragged and fades out
     * as the sheet opens.
     */
    private ImageView batteryAdBlurImage;
    private Ad facebookAd;
    /**
     * True once an ad has been bound and false after a failure. The sheet callback lets the sheet
     * leave the collapsed state only while this is true.
     */
    private boolean adLoaded = false;
    private static long oneDayMillis = 24 * 60 * 60 * 1000;
    private PercentRelativeLayout lockLayout;
    private int ramPercent;
    private SystemEventRegistrar screenReceiver;
    private FrameLayout slideLayout;
    private TextView chargeText;
    /**
     * Pulse animation for the memory gauge, made on first use by pulseProgress and kept after
     * that.
     */
    private ObjectAnimator pulseAnimator;

    /**
     * Scales the gauge down to 0.8 and back in 500 ms, three times (repeatCount 2), 1500 ms in
     * all. When the field is still null, the call builds the animator on the given view and saves
     * it. Later calls ignore the view argument and restart the saved animator.
     */
    private void pulseProgress(CircularProgress progress, ObjectAnimator pulseAnimator) {
        // Ending a running pulse first means the next start begins from the first frame.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
        }

        if (pulseAnimator == null) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.0f);
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(progress, pvhX, pvhY);
            pulseAnimator.setDuration(500);
            pulseAnimator.setRepeatCount(2);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            this.pulseAnimator = pulseAnimator;
        }

        pulseAnimator.start();
    }

    /**
     * Must run after the layout is inflated, because the later steps of initViews and
     * setupBottomSheet read these fields.
     */
    private void bindViews() {
        timeView = findViewById(R.id.simple_locker_time);
        dateView = findViewById(R.id.simple_locker_date);
        memoryPercentText = findViewById(R.id.simple_locker_cup_pb_tv);
        batteryPercentText = findViewById(R.id.simple_locker_cup_battery_pb_tv);
        memoryProgress = findViewById(R.id.simple_locker_cup_pb);
        batteryProgress = findViewById(R.id.simple_locker_battery_pb);
        // Each gauge logs its own click event to both trackers and then opens the boost screen.
        memoryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogger.INSTANCE.logEvent("locker_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category",
                    "locker_page_boost_btn_click");
                openBoost();
            }
        });
        batteryProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookLogger.INSTANCE.logEvent("locker_page_battery_btn_click");
                AnalyticsTracker.trackEvent("boost_category",
                    "locker_page_battery_btn_click");
                openBoost();
            }
        });
        unlockTipsText = findViewById(R.id.unlock_tips_text);
        slideLayout = findViewById(R.id.slide_layout);
        unlockTips = getResources().getString(R.string.lc_unlock_tips);
        adCoordinatorLayout = findViewById(R.id.smart_locker_ad_cl);
        batteryAdContainer = findViewById(R.id.battery_ad_main_ll);
        batteryAdImage = findViewById(R.id.battery_ad_iv);
        adIcon = findViewById(R.id.simple_locker_ad_icon);
        adTitle = findViewById(R.id.simple_locker_ad_title);
        batteryAdActionText = findViewById(R.id.battery_ad_action_tv);
        batteryAdSummary = findViewById(R.id.battery_ad_summary);
        batteryAdBlurImage = findViewById(R.id.battery_ad_blur_iv);

        chargeText = findViewById(R.id.simple_locker_charge_tv);

    }

    /**
     * Shows the window above the keyguard, asks the system to dismiss a non-secure keyguard, and
     * hides the status bar.
     */
    private void setupWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Sizes and wires the ad bottom sheet. The peek height is 0.6 × 0.8 of the screen height,
     * about 48% of it. Example: on a 2000 px screen the compound multiply gives 1200, truncated
     * back to int, and the peek height is 960.
     */
    private void setupBottomSheet() {
        View bottomSheet = adCoordinatorLayout.findViewById(R.id.battery_main_drag_layout);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        int screenHeight = CommonUtils.getScreenHeight(this);

        screenHeight *= 0.6;
        int peekHeight = (int) (screenHeight * 0.8);
        behavior.setPeekHeight(peekHeight);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With an ad bound, the blur covers it while the sheet is collapsed or being
                // dragged, and is removed only at full expansion.
                if (adLoaded) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        batteryAdBlurImage.setVisibility(View.VISIBLE);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        batteryAdBlurImage.setVisibility(View.VISIBLE);
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        batteryAdBlurImage.setVisibility(View.GONE);
                    }
                } else {
                    // without a loaded ad the sheet stays collapsed
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Alpha falls as the sheet opens. Offset 0 (collapsed) gives 1, offset 0.5 gives
                // 0.5, and offset 1 (expanded) gives 0.
                batteryAdBlurImage.setAlpha(1 - slideOffset);

            }
        });
        // A tap on the ad area first opens a collapsed sheet. It then passes the tap to the cover
        // image, which is the view registered with the ad for interaction.
        batteryAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                batteryAdImage.performClick();
            }
        });
        getSwipeLayout().setRangeView(adCoordinatorLayout);
        // The ad request starts last, after the sheet callback is attached, so whatever adLoaded
        // becomes applies at the sheet's next state change.
        loadNativeAd();
    }

    private void loadNativeAd() {
        // AdHelper.getPlacementId picks the placement id for this context.
        AdHelper.loadFacebookAd(this, AdHelper.getPlacementId(this), new FacebookAdListener() {
            @Override
            public void onAdLoaded(FacebookNativeAdBean facebookNativeAdBean) {
                // Any exception during binding is caught and printed. The views updated before the
                // throw stay as they are, and adLoaded may already be true.
                try {
                    Log.d("SimpleLockerActivity", "onNativeAdLoaded: ");
                    batteryAdContainer.setVisibility(View.VISIBLE);
                    adLoaded = true;

                    getSwipeLayout().setRangeView(adCoordinatorLayout);
                    batteryAdContainer.setVisibility(View.VISIBLE);
                    batteryAdBlurImage.setVisibility(View.VISIBLE);
                    adLoaded = true;
                    String adTitleText = facebookNativeAdBean.title;
                    String imageUrl = facebookNativeAdBean.coverImgUrl;
                    String iconUrl = facebookNativeAdBean.iconForAdUrl;
                    String summaryText = facebookNativeAdBean.body;
                    String buttonText = facebookNativeAdBean.socialContext;
                    facebookAd = facebookNativeAdBean.nativeAd;
                    adTitle.setText(adTitleText);
                    // An empty social-context string removes the action text with GONE; otherwise
                    // the string becomes its label.
                    if (TextUtils.isEmpty(buttonText)) {
                        batteryAdActionText.setVisibility(View.GONE);
                    } else {
                        batteryAdActionText.setText(buttonText);
                    }
                    batteryAdSummary.setText(summaryText);

                    // Glide loads with the application context, so these image requests follow the
                    // application's lifecycle, not this activity's.
                    Glide.with(getApplicationContext()).load(imageUrl).centerCrop().crossFade().into(batteryAdImage);
                    Glide.with(getApplicationContext()).load(iconUrl).centerCrop().crossFade().into(adIcon);
                    // Only the cover image is registered with the ad, which is why the container's
                    // click listener passes its taps to it.
                    facebookNativeAdBean.nativeAd.registerViewForInteraction(batteryAdImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailed() {
                // Keeps the sheet locked in the collapsed state, because the state callback checks
                // this flag.
                adLoaded = false;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
    }


    /**
     * Reads the memory percentage and draws it on the gauge and label. Any reading above 75 gets
     * the danger colour and a pulse, whatever the boost history. Example: 76 pulses, and 75 stays
     * white.
     */
    private void refreshRam() {
        int memoryPercent = ProcessScanner.getMemoryPercent(getApplicationContext());
        ramPercent = memoryPercent;
        memoryProgress.setCircularProgress(memoryPercent);
        int color = 0;
        if (memoryPercent > 75) {
            color = getResources().getColor(R.color.boost_danger);
        } else {
            color = getResources().getColor(R.color.white);
        }
        if (color != 0) {
            memoryProgress.setProgressColor(color);
            memoryPercentText.setTextColor(color);

        }
        memoryPercentText.setText(memoryPercent + "%");
        if (memoryPercent > 75) {
            pulseProgress(memoryProgress, pulseAnimator);
        }
    }

    /**
     * Opens the boost scan screen with the extra from=newsimplelock. An exception from the launch
     * is only logged, so it does not escape the click handler.
     */
    private void openBoost() {
        try {
            BoostScanActivity.startBoostScanOrResult(getApplicationContext(), "from", "newsimplelock");
        } catch (Exception e) {
            Log.d("SimpleLockerActivity", "openMemoryCleanActivity:  failed");
        }
    }


    /**
     * The level argument is unused; this callback only refreshes the memory gauge.
     */
    @Override
    public void onBatteryLevel(int level) {
        refreshRam();
    }

    @Override
    public void onBatteryChanged(Intent batteryData) {
        Log.d("SimpleLockerActivity", "receiveBatteryData: ------------->");
        // Missing extras read as 0, and CommonUtils.getPercentOf turns level and scale into the
        // percent shown.
        int level = batteryData.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryData.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int percent = CommonUtils.getPercentOf(level, scale);
        int status = batteryData.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        batteryProgress.setCircularProgress(percent);
        batteryPercentText.setText(percent + "%");
        // CHARGING and FULL both count as charging. The charge text then shows only if the
        // full-time text is non-empty; otherwise INVISIBLE hides it but keeps its space.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        String batteryFullTimeText = CommonUtils.getBatteryFullTimeText(getApplicationContext(), batteryData,percent);
        if (isCharging) {

            chargeText.setVisibility(View.VISIBLE);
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

    @Override
    public void onHomeKeyPressed() {
        // Home closes the locker by finishing the activity.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_locker;
    }

    @Override
    public void initViews() {
        // setupBottomSheet runs last because it needs the views from bindViews and it starts the
        // ad load.
        setupWindowFlags();
        getSwipeLayout().setEnablePullToBack(true);
        setSwipeEdge(SwipeBackLayout.DragEdge.LEFT);
        getSwipeLayout().setOnSwipeBackToRightListener(this);
        bindViews();
        // Registered with the activity context; onDestroy unregisters it with the same context.
        screenReceiver = new SystemEventRegistrar(this, this);
        unlockTipsText.setText(unlockTips);
        shimmerAnimator = new Shimmer();
        // One shimmer sweep across the hint takes 2800 ms; onDestroy cancels it.
        shimmerAnimator.setDuration(2800L);
        shimmerAnimator.start(unlockTipsText);
        lockLayout = findViewById(R.id.lock_layout);
        setupBottomSheet();
    }

    @Override
    public void onSwipeRightFinish() {
        Log.d("SimpleLockerActivity", "onSwipeRightFinish: --->");
    }

    @Override
    public void onSwipeStart() {

    }

    @Override
    public void onSwipeLeft() {
        Log.d("SimpleLockerActivity", "onSwipeLeft: -------->");
        getRootLayout().setBackgroundResource(R.drawable.transparent_bg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenReceiver.unregister(this);
        shimmerAnimator.cancel();
        // Ad teardown sits inside try so that a failure there is printed rather than thrown out of
        // onDestroy.
        try {
            if (facebookAd != null) {
                facebookAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("simple_locker_page");
    }
}
