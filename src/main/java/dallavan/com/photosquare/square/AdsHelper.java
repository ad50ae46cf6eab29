/*
 * Asks the shared InterstitialManager singleton to show a full-screen ad once one has loaded.
 */
package dallavan.com.photosquare.square;

import com.lorrono.aesadsnetwork.InterstitialManager;

/**
 * The Square editor's ads button.
 */
public class AdsHelper {

    /**
     * Loads a full-screen ad through the ad network's InterstitialManager (set up by HomeActivity)
     * and shows it once loaded.
     */
    public static void showAds() {
        InterstitialManager.getInstance().setShowWhenLoaded(true);
    }
}
