/*
 * Each call to load creates a new AdManager and starts its load, then returns this helper so the
 * call can be chained.
 */
package dallavan.com.photosquare.ultility;

import android.content.Context;

import com.lorrono.aesadsnetwork.AdManager;

/**
 * Preloads an interstitial ad through the ad network's AdManager, which follows its settings.
 */
public class InterstitialHelper {

    public InterstitialHelper load(Context context) {
        new AdManager(context).loadAd();
        return this;
    }
}
