/*
 * Holds the assets pulled from a loaded Facebook native ad, together with the SDK ad object
 * itself, and is filled only by the load methods in AdHelper. Title may be null when the bean
 * comes from loadFacebookAdSimple.
 */
package com.calmenix.booster.utils.ads;

import com.facebook.ads.NativeAd;

public class FacebookNativeAdBean {

    public String title;
    public String coverImgUrl;
    public String iconForAdUrl;
    public String body;

    public String socialContext;

    public NativeAd nativeAd;



    @Override
    public String toString() {
        // socialContext and nativeAd are left out of the text.
        return "FacebookNativeAdBean:[title:" + title + " coverImgUrl:" + coverImgUrl +
                " iconForAdUrl:" + iconForAdUrl + " body:" + body + "]";
    }
}
