/*
 * Callback contract for Facebook native ad loads, including ad clicks.
 */
package com.calmenix.booster.utils.ads;

import com.facebook.ads.Ad;

public interface FacebookAdListener {
    void onAdLoaded(FacebookNativeAdBean fbAdBean);
    void onAdFailed();
    void onAdClicked(Ad ad);
}
