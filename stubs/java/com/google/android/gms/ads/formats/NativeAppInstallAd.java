// Stand-in for Google Mobile Ads (play-services-ads) formats.NativeAppInstallAd.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Lacks the library's star rating, store and price getters.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
