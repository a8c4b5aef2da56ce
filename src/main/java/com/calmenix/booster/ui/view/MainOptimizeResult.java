/*
 * The result screen shown after an all-in-one optimise. It holds the "open" shortcuts for boost,
 * junk clean and the ignore list, a result icon that drops in, and a native ad slot. Callers play
 * the entrance animation, show the icon, and may load an ad into the placeholder. hideResult
 * resets everything for the next showing, and destroyAds releases the loaded ad. The ad, the
 * shimmer layout and the icon animator are kept as fields so later calls can stop or release them.
 */
package com.calmenix.booster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.calmenix.booster.R;
import com.calmenix.booster.utils.ads.AdHelper;
import com.calmenix.booster.utils.ads.AdmobLoadListener;
import com.calmenix.booster.widget.ShimmerFrameLayout;

public class MainOptimizeResult extends FrameLayout {

    private TextView junkCleanText, boostText, ignoreListText;
    private LinearLayout adContainer;
    private FrameLayout adPlaceholder;
    private ImageView resultIcon;
    private ObjectAnimator resultIconAnimator;
    private ShimmerFrameLayout shimmerLayout;
    private Ad facebookAd;
    private NativeAd nativeAd;
    private LinearLayout adMainLayout;
    private ImageView adImage, adIcon;
    private TextView adActionText, adTitle, adSummary;
    private ImageView adChoice;

    public MainOptimizeResult(Context context) {
        super(context);
        initViews(context);
    }

    public MainOptimizeResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MainOptimizeResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * With attachToRoot true, inflate returns this view itself, so rootView.findViewById and the
     * plain findViewById used for the icon search the same tree.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.include_optimize_all_result, this, true);
        ignoreListText = (TextView) rootView.findViewById(R.id.open_func_ignorelist);
        boostText = (TextView) rootView.findViewById(R.id.open_func_boost);
        junkCleanText = (TextView) rootView.findViewById(R.id.open_func_junk_clean);
        adContainer = (LinearLayout) rootView.findViewById(R.id.ad_container_ll);
        adPlaceholder = (FrameLayout) rootView.findViewById(R.id.fl_adplaceholder);
        resultIcon = (ImageView) findViewById(R.id.optimize_result_icon);
        initAdViews();
    }

    private void initAdViews() {
        adMainLayout = (LinearLayout) findViewById(R.id.ad_main_ll);

        adImage = (ImageView) findViewById(R.id.ad_iv);
        adIcon = (ImageView) findViewById(R.id.simple_locker_ad_icon);
        adTitle = (TextView) findViewById(R.id.simple_locker_ad_title);
        adActionText = (TextView) findViewById(R.id.ad_action_tv);
        adSummary = (TextView) findViewById(R.id.ad_summary);
        adChoice = (ImageView) findViewById(R.id.ad_choice);
        // A tap on the ad image is forwarded to the action text, so the image acts like the
        // call-to-action button.
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adActionText.performClick();
            }
        });

    }

    public void clearOpenListeners() {
        boostText.setOnClickListener(null);
        junkCleanText.setOnClickListener(null);
        ignoreListText.setOnClickListener(null);
    }

    public void playEntranceAnimation(Animator.AnimatorListener listener) {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.optimize_all_scroll_view);
        final RelativeLayout header = (RelativeLayout) findViewById(R.id.optimize_all_result_head);
        // The list starts two thirds of a screen height below its resting place. On a
        // 1920-pixel-tall display that is 1280 pixels.
        final int offsetY = 2 * getContext().getResources().getDisplayMetrics().heightPixels / 3;
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, "alpha", 0, 1f);
        headerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The start value is set again when the animation starts, so the header stays
                // hidden up to the first frame even if the set starts late.
                header.setAlpha(0);
            }
        });
        headerAnim.setDuration(500);
        headerAnim.setInterpolator(new AccelerateInterpolator(0.8f));
        ObjectAnimator scrollAnim = ObjectAnimator.ofPropertyValuesHolder(scrollView, PropertyValuesHolder.ofFloat("alpha", 0, 1.0f),
                PropertyValuesHolder.ofFloat("translationY", offsetY, 0f));
        scrollAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                scrollView.setTranslationY(offsetY);
                scrollView.setAlpha(0);
            }


        });
        scrollAnim.setDuration(600);
        scrollAnim.setInterpolator(new AccelerateInterpolator());
        // The header fade (500 ms) and the list slide-in (600 ms) run together. The caller's
        // listener is attached to the set, so its end callback fires when the longer list
        // animation finishes.
        AnimatorSet set = new AnimatorSet();
        if (listener != null) {
            set.addListener(listener);
        }
        set.playTogether(headerAnim, scrollAnim);
        set.start();
    }


    /**
     * The result arrives through a callback. On success the ad is kept for destroyAds, bound into
     * a freshly inflated app-install layout, and swapped into the placeholder, which then becomes
     * visible. On failure nothing changes, so the placeholder keeps its earlier visibility and
     * content.
     */
    public void loadNativeAd(final Activity activity) {
        AdHelper.loadAdmobAd(activity, true, false, "YOUR_ADMOB_AD_UNIT_ID", new AdmobLoadListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                Log.d("MainOptimizeResult", "onNativeAdLoaded: main page ---->");
                nativeAd = ad;
                adPlaceholder.setVisibility(VISIBLE);
                View admobLayout = activity.getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) admobLayout.findViewById(R.id.admob_native_ad_container);
                // The loaded ad is cast to the app-install type, so this path assumes the request
                // returns that kind of ad.
                AdHelper.bindAppInstallAd((NativeAppInstallAd) ad, adView);
                shimmerLayout = (ShimmerFrameLayout) adView.findViewById(R.id.shimmer_layout);
                // Old children are removed first, so a second successful load replaces the earlier
                // ad instead of stacking a second one.
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(admobLayout);
                // The shimmer is set up and started only if it is not already running, with a
                // one-second sweep repeated once at a 45-degree tilt.
                if (shimmerLayout != null && !shimmerLayout.isAnimationStarted()) {
                    shimmerLayout.setDuration(1000);
                    shimmerLayout.setRepeatCount(1);
                    shimmerLayout.setIntensity(1.0f);
                    shimmerLayout.setBaseAlpha(0.6f);
                    shimmerLayout.setTilt(45);
                    shimmerLayout.startShimmerAnimation();
                }
            }

            @Override
            public void onAdFailed() {

            }
        });


    }

    public void showResultIcon() {
        // Built only on the first call. The start offset is taken from the icon's height at that
        // moment and kept for later calls, so a height of 0 on the first call means the icon fades
        // in with no slide.
        if (resultIconAnimator == null)
            resultIconAnimator = ObjectAnimator.ofPropertyValuesHolder(resultIcon,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("translationY", -resultIcon.getHeight(), 0));
        // The animator is reused, so the listener an earlier call added is dropped before this one
        // is added.
        resultIconAnimator.removeAllListeners();
        resultIconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is made visible only when the animation starts, and it begins
                // transparent and one icon-height above its resting place.
                resultIcon.setVisibility(VISIBLE);
                resultIcon.setAlpha(0f);
                resultIcon.setTranslationY(-resultIcon.getHeight());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled drop-in jumps to the final position and full opacity, so hideResult
                // never leaves the icon half-moved.
                resultIcon.setTranslationY(0);
                resultIcon.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        resultIconAnimator.setDuration(300);
        resultIconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        resultIconAnimator.start();
    }

    /**
     * Puts the screen back in its hidden state: it stops the icon animation and the shimmer, hides
     * the icon and the ad areas, and scrolls the list back to the top, so the next showing starts
     * fresh. The loaded ad is not released here; that is done by destroyAds.
     */
    public void hideResult() {
        if (resultIconAnimator != null && resultIconAnimator.isRunning()) {
            resultIconAnimator.cancel();
        }
        stopShimmer();
        resultIcon.setVisibility(INVISIBLE);
        adContainer.setVisibility(GONE);
        adPlaceholder.setVisibility(GONE);
        // This relies on the ad container's grandparent being the ScrollView. A different nesting
        // in the layout would throw a ClassCastException here.
        ScrollView scrollView = (ScrollView) adContainer.getParent().getParent();
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        setVisibility(GONE);

    }


    public void stopShimmer() {
        if (shimmerLayout != null && shimmerLayout.isAnimationStarted()) {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    /**
     * Any exception thrown while releasing either ad is caught and ignored, so teardown carries
     * on.
     */
    public void destroyAds() {
        try {
            if (facebookAd != null) {
                facebookAd.destroy();
            }
            AdHelper.destroyAd(nativeAd);
        } catch (Exception e) {
        }
    }

    /**
     * One listener serves all three shortcuts and tells them apart by the View it receives.
     * clearOpenListeners removes the listener again.
     */
    public void setOpenClickListener(OnClickListener listener) {
        boostText.setOnClickListener(listener);
        junkCleanText.setOnClickListener(listener);
        ignoreListText.setOnClickListener(listener);
    }

}
