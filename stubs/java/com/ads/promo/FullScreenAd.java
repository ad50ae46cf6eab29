/*
 * Stand-in for the promo network's interstitial wrapper (not served by any registry), built on the
 * Google Mobile Ads stand-in: its ads never load, so showAd() never shows anything.
 */
package com.ads.promo;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullScreenAd {
    private final InterstitialAd interstitialAd;
    private boolean enabled;

    private FullScreenAd(Context context) {
        interstitialAd = new InterstitialAd(context);
    }

    public static FullScreenAd create(Context context) {
        return new FullScreenAd(context);
    }

    public FullScreenAd setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FullScreenAd setAdUnitId(String adUnitId) {
        interstitialAd.setAdUnitId(adUnitId);
        return this;
    }

    public void loadAd() {
        if (enabled) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAd() {
        if (enabled && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
