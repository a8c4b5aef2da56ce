// Stand-in for Facebook Audience Network (audience-network-sdk) ImpressionListener.
package com.facebook.ads;

public interface ImpressionListener {

    void onLoggingImpression(Ad ad);
}
