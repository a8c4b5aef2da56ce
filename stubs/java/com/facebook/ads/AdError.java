// Stand-in for Facebook Audience Network (audience-network-sdk) AdError, with getErrorMessage as b().
package com.facebook.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
