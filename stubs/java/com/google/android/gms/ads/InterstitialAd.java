/* Stand-in for Google Mobile Ads (not served): an interstitial that never loads, so it is never shown. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(adListener);
    }

    /**
     * Fixed false; real ads turn true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
