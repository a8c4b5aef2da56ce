/*
 * Callback contract for the Google native ad loads started by loadAdmobAd.
 */
package com.calmenix.booster.utils.ads;

import com.google.android.gms.ads.formats.NativeAd;

public interface AdmobLoadListener {
    void onAdLoaded(NativeAd admobNativeAd);
    void onAdFailed();
}
