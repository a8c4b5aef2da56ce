// Stand-in for Google Mobile Ads (play-services-ads) formats.NativeContentAd.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Lacks the library's getAdvertiser and several other getters.
 */
public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();

    public abstract void destroy();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
