// Stand-in for Facebook Audience Network (audience-network-sdk) NativeAd: every load answers no fill, unless a test serves an ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {

    // set only by serveForTest; taken by the next load
    private static NativeAd testAd;

    private final String placementId;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private View registeredView;
    private String title;
    private String body;
    private String socialContext;
    private String callToAction;
    private Image icon;
    private Image cover;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * For tests only: the next load gets an ad with these values, the images given by their URLs,
     * instead of no fill.
     */
    public static void serveForTest(String title, String body, String socialContext, String callToAction,
                                    String iconUrl, String coverUrl) {
        testAd = new NativeAd(null, null);
        testAd.title = title;
        testAd.body = body;
        testAd.socialContext = socialContext;
        testAd.callToAction = callToAction;
        testAd.icon = new Image(iconUrl);
        testAd.cover = new Image(coverUrl);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    /**
     * Answers on the main looper, loaded with the served test ad's values if there is one,
     * otherwise no fill.
     */
    @Override
    public void loadAd() {
        // No request is made, unlike Audience Network, which fetches an ad over the network; the
        // answer comes only from a served test ad.
        Log.d("NativeAd", "loadAd: " + placementId);
        final NativeAd served = testAd;
        testAd = null;
        if (served != null) {
            title = served.title;
            body = served.body;
            socialContext = served.socialContext;
            callToAction = served.callToAction;
            icon = served.icon;
            cover = served.cover;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (served != null) {
                    adListener.onAdLoaded(NativeAd.this);
                } else {
                    adListener.onError(NativeAd.this, new AdError("No fill"));
                }
            }
        });
    }

    /**
     * A click on the view reports the ad clicked; registering counts as the impression.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
        // The impression is reported at once on registering, whereas Audience Network logs it when
        // the ad is seen on screen.
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }

    /**
     * Drops the listeners and the registered view's click handling.
     */
    @Override
    public void destroy() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
        adListener = null;
        impressionListener = null;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return cover;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
