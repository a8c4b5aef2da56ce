// Stand-in for Facebook Audience Network (audience-network-sdk) obfuscated ad supertype i, with destroy as b().
package com.facebook.ads;

public abstract class i implements Ad {

    public abstract void b();
}
