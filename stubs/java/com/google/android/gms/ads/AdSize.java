/* Stand-in for Google Mobile Ads (not served): the banner size this app asks for. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no size; the real BANNER is 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
