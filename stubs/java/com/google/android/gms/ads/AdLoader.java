// Stand-in for Google Mobile Ads (play-services-ads) AdLoader: every load answers no fill, unless a test serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {

    // set only by serveForTest; taken by the next load
    private static NativeAppInstallAd testAd;

    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        appInstallListener = builder.appInstallListener;
        adListener = builder.adListener;
    }

    /**
     * For tests only: the next load that asks for app install ads gets one with these values
     * instead of no fill. The icon and image are the URIs of the ad's images.
     */
    public static void serveForTest(CharSequence headline, CharSequence body, CharSequence callToAction,
                                    Uri icon, Uri image) {
        testAd = new ServedAppInstallAd(headline, body, callToAction, icon, image);
    }

    /**
     * Answers on the main looper: the served test ad if there is one, otherwise no fill.
     */
    public void loadAd(AdRequest request) {
        // No network request is made, unlike the library's loader. A pending test ad goes only to
        // a loader built with an app install listener, and otherwise stays pending for a later
        // load.
        Log.d("AdLoader", "loadAd: " + adUnitId);
        final NativeAppInstallAd ad = appInstallListener != null ? testAd : null;
        if (ad != null) {
            testAd = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    appInstallListener.onAppInstallAdLoaded(ad);
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        /**
         * Content ads are never served.
         */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        /**
         * The options are dropped, so setReturnUrlsForImageAssets has no effect here, while the
         * library applies them to the images of the loaded ad.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static class ServedAppInstallAd extends NativeAppInstallAd {

        private final CharSequence headline;
        private final CharSequence body;
        private final CharSequence callToAction;
        private final NativeAd.Image icon;
        private final List<NativeAd.Image> images;

        ServedAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, Uri icon, Uri image) {
            this.headline = headline;
            this.body = body;
            this.callToAction = callToAction;
            this.icon = new ServedImage(icon);
            this.images = Collections.<NativeAd.Image>singletonList(new ServedImage(image));
        }

        @Override
        public CharSequence getHeadline() {
            return headline;
        }

        @Override
        public CharSequence getBody() {
            return body;
        }

        @Override
        public CharSequence getCallToAction() {
            return callToAction;
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return images;
        }

        @Override
        public NativeAd.Image getIcon() {
            return icon;
        }

        @Override
        public void destroy() {
        }
    }

    private static class ServedImage extends NativeAd.Image {

        private final Uri uri;

        ServedImage(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }
}
