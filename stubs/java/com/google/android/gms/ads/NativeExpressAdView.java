// Stand-in for Google Mobile Ads (play-services-ads) NativeExpressAdView: every load answers no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers no fill on the main looper.
     */
    public void loadAd(AdRequest request) {
        // Never checks the ad size or unit id, unlike the library, which throws if they were not
        // set before loadAd.
        Log.d("NativeExpressAdView", "loadAd: " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }

    public void pause() {
    }

    public void resume() {
    }
}
