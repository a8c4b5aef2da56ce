// Stand-in for Facebook Audience Network (audience-network-sdk) AdListener, with onAdLoaded as a(Ad) and onAdClicked as b(Ad).
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);
}
