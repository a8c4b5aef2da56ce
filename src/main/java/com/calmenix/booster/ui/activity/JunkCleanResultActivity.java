/*
 * Runs the junk-cleaning animation and then reveals the result page, with a native ad loaded
 * beside it. A nonzero "memory" extra binds CleanerService, which cleans all junk as soon as it
 * connects. The same extra starts JunkAnimView after 300 ms: its start callback opens the lid and
 * counts the size up, and its end callback plays the bin sequence. That sequence ends by sliding
 * the progress panel out and the result panel in while the status bar color fades. With no size,
 * the page shows the complete title and plays only the fold and unfold before the same reveal.
 * onDestroy drops pending runnables, unbinds the service when it was bound, and releases the ads.
 */
package com.calmenix.booster.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.formats.NativeAd;
import com.calmenix.booster.R;
import com.calmenix.booster.analytics.AnalyticsTracker;
import com.calmenix.booster.analytics.FacebookLogger;
import com.calmenix.booster.service.CleanerService;
import com.calmenix.booster.ui.view.CleanResultView;
import com.calmenix.booster.ui.view.junkprocess.JunkAnimView;
import com.calmenix.booster.utils.FormattedMemory;
import com.calmenix.booster.utils.MemorySizeFormatter;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.AdmobLoadListener;
import com.calmenix.booster.widget.ShimmerFrameLayout;

public class JunkCleanResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "JunkCleanResultActivity";
    /**
     * Carries the delayed start runnable from initViews; onDestroy clears all of its callbacks, so
     * a start still pending can't run against a destroyed page.
     */
    private Handler uiHandler = new Handler();
    /**
     * Size taken from the "memory" extra, or 0 when the extra is absent. Zero picks the done-page
     * path everywhere: no service binding or unbinding, no count-up, and no lid rotation.
     */
    private long memorySize;
    private CleanerService cleanerService;
    private JunkAnimView.AnimatorListener animListener;
    private String cleanFrom;
    private ImageView binIcon;
    private ImageView cabIcon;
    private JunkAnimView junkAnimView;
    private TextView titleText;
    private TextView unitText;
    private LinearLayout junkProcessLayout;
    private FrameLayout junkResultLayout;
    /**
     * Read by revealResult to choose the fade-and-slide panel over the full-height slide of the
     * two layouts.
     */
    private boolean resultShown = false;
    private LinearLayout titleToolBar;
    private boolean animationDone = false;
    private RelativeLayout resultLayout;
    private CleanResultView cleanResultView;
    private TextView adActionText;
    private ImageView okIcon;
    private LinearLayout adWrapper;
    private TextView adSummaryText;
    private TextView adTitleText;
    private ImageView adLogoIcon;
    private ImageView adIcon;
    private ImageView adChoiceImage;
    private LinearLayout adMainLayout;
    private Ad facebookAd;

    private FrameLayout admobWrapper;
    private NativeAd nativeAd;

    @Override
    public int getLayoutId() {
        // Side effect of supplying the layout: revealResult uses this color as the starting point
        // of its status bar fade.
        statusBarColor = getResources().getColor(R.color.dark_progress_bg);
        return R.layout.activity_junk_result;
    }

    @Override
    public void initViews() {
        Log.d(TAG,"initViews: ----------->");
        cleanFrom = getIntent().getStringExtra("clean_from");
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.enter_title_tv)).setText(getString(R.string.page_title_junk_files));
        junkResultLayout = (FrameLayout) findViewById(R.id.junk_result_ll);
        cleanResultView = (CleanResultView) findViewById(R.id.clean_result_content);
        cleanResultView.setStartExtraListener(this);
        titleToolBar = (LinearLayout) findViewById(R.id.title_tool_bar);
        junkProcessLayout = (LinearLayout) findViewById(R.id.junk_process_anim_ll);
        okIcon = (ImageView) findViewById(R.id.junk_ok);
        junkAnimView = (JunkAnimView) findViewById(R.id.progress);

        binIcon = (ImageView) findViewById(R.id.bin);
        cabIcon = (ImageView) findViewById(R.id.cab);
        titleText = (TextView) findViewById(R.id.junk_clean_title);
        unitText = (TextView) findViewById(R.id.junk_clean_unit);
        // Must run before the memorySize checks below, because memorySize stays 0 until the extras
        // are read.
        readIntentExtras();
        // Cleaning of the selected junk starts once CleanerService is connected. The "done" page
        // (no size) has nothing selected, so it leaves the groups of a scan left unclean alone.
        if (memorySize != 0) {
            bindService(new Intent(this, CleanerService.class), serviceConnection, BIND_AUTO_CREATE);
        }
        bindAdViews();

        // The ad request runs alongside the animation and doesn't wait for it; the ad appears
        // whenever it loads.
        loadAd();
        Runnable runnable;
        if (memorySize != 0) {
            // The start callback opens the lid and runs the count-up. The end callback plays the
            // bin sequence with needScale true, so the lid closes first.
            animListener = new JunkAnimView.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    startCountUp();
                }

                @Override
                public void onAnimationEnd() {
                    playJunkAnimation(true);
                }
            };
            junkAnimView.setAnimatorListener(animListener);
            runnable = new Runnable() {
                @Override
                public void run() {

                    junkAnimView.startAnimation();
                }
            };
        } else {
            // Nothing is counted on the done page, so the number and unit are replaced by the
            // complete text before the animation runs.
            showCompleteTitle();

            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: start Clean end Anim");
                    playJunkAnimation(false);
                }
            };

        }
        // Both paths wait 300 ms before animating. If the page is destroyed first, onDestroy
        // removes the runnable.
        uiHandler.postDelayed(runnable, 300);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the boost and back cases, which finish on their own; only the ignore-list
        // and junk-clean buttons set an intent to launch below.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.open_func_ignorelist:
                intent = new Intent(this, IgnoreListActivity.class);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_ignore_btn_click");
                AnalyticsTracker.trackEvent("IGNORE_LIST_CATEGORY", "no_ad_page_ignore_btn_click");
                break;
            case R.id.open_func_junk_clean:
                intent = new Intent(this, JunkFilesScanActivity.class);
                FacebookLogger.INSTANCE.logEvent("no_ad_page_clean_btn_click");
                AnalyticsTracker.trackEvent("junk_category", "no_ad_page_clean_btn_click");
                break;
            case R.id.open_func_boost:
                BoostScanActivity.startBoostScanOrResult(this, null, null);
                finish();
                FacebookLogger.INSTANCE.logEvent("no_ad_page_boost_btn_click");
                AnalyticsTracker.trackEvent("boost_category", "no_ad_page_boost_btn_click");
                break;
            case R.id.title_back_btn:
                finish();
                break;
            default:
                break;
        }
        // The page finishes before the next screen opens, so going back from that screen doesn't
        // return to this result.
        if (intent != null) {
            finish();
            startActivity(intent);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's LocalBinder, which gives the service instance
            // directly to this in-process binding.
            cleanerService = ((CleanerService.LocalBinder) iBinder).getService();
            // No listener is set, so this page gets no progress from the service; the animation
            // runs on its own timing while cleanAllJunk works.
            cleanerService.setListener(null);
            cleanerService.cleanAllJunk();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Drops the listener and the reference once the service connection is lost.
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };
    /**
     * Reveals the result after the given delay. The else branch drives both layouts from one 0→1
     * fraction. With height 600 and fraction 0.5, the progress panel sits at -300 and the result
     * panel at 300, so they stay edge to edge until the result panel reaches 0.
     */
    private void revealResult(long delay) {
        Log.d(TAG, "showResultView: " + resultShown);
        if (resultShown) {
            showResultPanel(delay);
        } else {
            // The height is read when the reveal starts, after the earlier animations, so the
            // layout has already been measured.
            final float height = junkProcessLayout.getHeight();
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = (Float) valueAnimator.getAnimatedValue();
                    junkProcessLayout.setTranslationY(-fraction * height);
                    junkResultLayout.setTranslationY((1 - fraction) * height);
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    titleToolBar.setVisibility(View.VISIBLE);
                    // The offset is set before the panel becomes visible, so its first frame is
                    // drawn below the screen and not at its final place.
                    junkResultLayout.setTranslationY(height);
                    junkResultLayout.setVisibility(View.VISIBLE);


                    cleanResultView.setVisibility(View.VISIBLE);
                    cleanResultView.showResult(memorySize,"from_junk_clean");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Once the progress panel has slid fully off, GONE stops it taking part in
                    // layout.
                    junkProcessLayout.setVisibility(View.GONE);
                }
            });
            // Fades from the progress color set in getLayoutId to the main page background over
            // the same 500 ms as the slide, so color and motion finish together.
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), statusBarColor,
                    getResources().getColor(R.color.main_page_bg));
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (Integer) animator.getAnimatedValue();
                    setStatusBarColor(color);
                }
            });
            colorAnimator.setDuration(500);
            va.setDuration(500);
            AnimatorSet set = new AnimatorSet();
            // The delay applies to the whole set, so the color fade and the slide start at the
            // same moment.
            set.setStartDelay(delay);
            set.playTogether(colorAnimator, va);
            set.start();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume: -------------->");
        super.onResume();

        AnalyticsTracker.trackScreen("junk_result_page");
    }

    /**
     * Static launcher. FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context. A zero
     * size is left out of the intent, so getLongExtra falls back to 0 and the page opens as the
     * done page.
     */
    public static void start(Context context, long memory) {
        Log.d(TAG, "clean result start: ");
        Intent intent = new Intent(context, JunkCleanResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (memory != 0) {
            intent.putExtra("memory", memory);
        }
        context.startActivity(intent);
    }

    /**
     * When needScale is true, the lid first closes from -125° to 0°. Then the fold shrinks the
     * animation view toward the bin while turning it edge-on (rotationX 0→90), and the unfold
     * brings it back from 270→360 at full size. For example, bin width 120 over view width 480
     * gives scaleX 0.25; height 800 with bin Y 600 gives scaleY (800-600)/800 = 0.25.
     */
    private void playJunkAnimation(final boolean needScale) {
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(cabIcon, "rotation", -125f, 0);
        rotationAnim.setDuration(1000);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The pivot moves to the bottom-left corner, so the lid swings about that corner
                // like a hinge.
                cabIcon.setPivotX(0);
                cabIcon.setPivotY(cabIcon.getHeight());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The pivot returns to the center, so later transforms of the lid aren't hinged at
                // the corner.
                cabIcon.setPivotX(cabIcon.getWidth() / 2);
                cabIcon.setPivotY(cabIcon.getHeight() / 2);
            }
        });

        final float scaleX = binIcon.getWidth() * 1f / junkAnimView.getWidth();
        final float scaleY = (junkAnimView.getHeight() - binIcon.getY()) * 1f / junkAnimView.getHeight();
        ObjectAnimator foldAnimator = ObjectAnimator.ofPropertyValuesHolder(junkAnimView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX),
                PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY),
                PropertyValuesHolder.ofFloat("rotationX", 0f, 90f)
        );
        foldAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The fold pivots at the vertical midpoint between the lid's top and the bottom of
                // the animation view, with X centered.
                junkAnimView.setPivotY(cabIcon.getY() + (junkAnimView.getHeight() - cabIcon.getY()) / 2f);
                junkAnimView.setPivotX(junkAnimView.getWidth() / 2);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The icons swap while the view is edge-on, so the unfold reveals the check mark
                // in place of the bin and lid.
                binIcon.setVisibility(View.INVISIBLE);
                cabIcon.setVisibility(View.INVISIBLE);
                okIcon.setVisibility(View.VISIBLE);
            }
        });
        foldAnimator.setDuration(700);
        foldAnimator.setInterpolator(new LinearInterpolator());
        ObjectAnimator unfoldAnimator = ObjectAnimator.ofPropertyValuesHolder(junkAnimView,
                PropertyValuesHolder.ofFloat("scaleX", scaleX, 1f),
                PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f),
                PropertyValuesHolder.ofFloat("rotationX", 270f, 360f)
        );
        unfoldAnimator.setDuration(700);
        unfoldAnimator.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        if (needScale) {
            set.playSequentially(rotationAnim, foldAnimator, unfoldAnimator);
        } else {
            set.playSequentially(foldAnimator, unfoldAnimator);
        }

        // After the last step of either sequence, the result is revealed with a 700 ms pause.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                revealResult(700);
            }
        });
        set.start();
    }

    @Override
    protected void onDestroy() {
        // The ad's shimmer is stopped only if an ad loaded and started it.
        if (shimmerLayout != null && shimmerLayout.isAnimationStarted()) {
            shimmerLayout.stopShimmerAnimation();
        }
        uiHandler.removeCallbacksAndMessages(null);
        // unbindService throws IllegalArgumentException for a connection that isn't bound, so it
        // is called only when initViews bound it. The catch keeps super.onDestroy reached.
        try {
            if (memorySize != 0) {
                unbindService(serviceConnection);
            }
            if (facebookAd != null) {
                facebookAd.destroy();
            }
            AdHelper.destroyAd(nativeAd);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Fades the progress panel out over 400 ms, then slides resultLayout up by two thirds of that
     * panel's height while fading it in. Integer math is used: a height of 900 gives a
     * moveDistance of 600, and 100 gives 66.
     */
    private void showResultPanel(final long delay) {
        final int height = junkProcessLayout.getHeight();
        final int moveDistance = 2 * height / 3;
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(junkProcessLayout, "alpha", 1f, 0f);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                junkProcessLayout.setVisibility(View.GONE);
            }
        });
        fadeOutAnimator.setDuration(400);
        ObjectAnimator slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(resultLayout,
                PropertyValuesHolder.ofFloat("translationY", moveDistance, 0),
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        slideInAnimator.setDuration(400);
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Alpha is set to 0 before the view is made visible, so it doesn't flash fully
                // opaque on the first frame.
                resultLayout.setAlpha(0f);
                resultLayout.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeOutAnimator).before(slideInAnimator);
        animatorSet.setStartDelay(delay);
        animatorSet.start();
    }

    private void bindAdViews() {
        adWrapper = (LinearLayout) findViewById(R.id.ad_wrapper);
        admobWrapper = (FrameLayout) findViewById(R.id.admobWrapper);
        adMainLayout = (LinearLayout) findViewById(R.id.ad_main_ll);
        adIcon = (ImageView) findViewById(R.id.ad_iv);
        adLogoIcon = (ImageView) findViewById(R.id.simple_locker_ad_icon);
        adTitleText = (TextView) findViewById(R.id.simple_locker_ad_title);
        adActionText = (TextView) findViewById(R.id.ad_action_tv);
        adSummaryText = (TextView) findViewById(R.id.ad_summary);
        adChoiceImage = (ImageView) findViewById(R.id.ad_choice);
        // A tap on the ad image is forwarded to the action text, so the image works as a second
        // call-to-action.
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adActionText.performClick();
            }
        });
    }

    private void showCompleteTitle() {
        findViewById(R.id.junk_clean_tips).setVisibility(View.GONE);
        titleText.setText(R.string.junk_clean_complete);
        unitText.setVisibility(View.GONE);
    }

    /**
     * Opens the lid (0°→-125°) over 1 s while the figure counts up linearly over 3 s. Each frame
     * formats memorySize times the fraction: at fraction 0.5 with memorySize 1,000,000, the
     * formatter gets 500,000 and its value and unit fill the two text views.
     */
    private void startCountUp() {
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(cabIcon, "rotation", 0, -125f);
        rotationAnim.setDuration(1000);
        rotationAnim.setInterpolator(new LinearInterpolator());
        rotationAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                cabIcon.setPivotX(0);
                cabIcon.setPivotY(cabIcon.getHeight());
            }
        });
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percent = (Float) valueAnimator.getAnimatedValue();
                long currentSize = (long) (memorySize * percent);
                FormattedMemory readable = MemorySizeFormatter.formatSize(getApplicationContext(), currentSize);
                // Concatenating with an empty string gives setText a String, whatever the type of
                // the formatted value.
                titleText.setText("" + readable.value);
                unitText.setText(readable.unit);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotationAnim, animator);
        set.start();
    }

    private void readIntentExtras() {
        // If reading the extras throws, the trace is printed and memorySize stays 0, so the page
        // falls back to the done-page path.
        try {
            Intent intent = getIntent();
            memorySize = intent.getLongExtra("memory", 0L);
            cleanFrom = intent.getStringExtra("clean_from");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAd() {
        requestNativeAd();
    }

    private void requestNativeAd() {
        AdHelper.loadAdmobAd(this, true, true, "YOUR_ADMOB_NATIVE_AD_UNIT_ID", new AdmobLoadListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Stored so that onDestroy can pass it to AdHelper.destroyAd.
                JunkCleanResultActivity.this.nativeAd = nativeAd;
                admobWrapper.setVisibility(View.VISIBLE);

                View view = AdHelper.inflateAdView(JunkCleanResultActivity.this, nativeAd);
                AdHelper.bindAdView(view, nativeAd);

                // Taken from the inflated ad view; startShimmer returns early if the view has no
                // such layout.
                shimmerLayout = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_layout);
                // Clears the wrapper first, so a later load replaces the earlier ad view instead
                // of stacking under it.
                admobWrapper.removeAllViews();
                admobWrapper.addView(view);

                startShimmer();
            }
        });
    }

    private ShimmerFrameLayout shimmerLayout;

    /**
     * Returns early when no shimmer layout exists or its animation is already running. Otherwise
     * it starts a 1 s sweep at 45° with base alpha 0.6 and repeat count 1.
     */
    private void startShimmer() {
        if (null == shimmerLayout) {
            return;
        }
        if (shimmerLayout.isAnimationStarted()) {
            return;
        }
        shimmerLayout.setDuration(1000);
        shimmerLayout.setRepeatCount(1);
        shimmerLayout.setIntensity(1f);
        shimmerLayout.setBaseAlpha(0.6f);
        shimmerLayout.setTilt(45f);
        shimmerLayout.startShimmerAnimation();

    }

}
