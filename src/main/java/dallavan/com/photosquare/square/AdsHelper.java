package dallavan.com.photosquare.square;

/**
 * The Square editor's ads button.
 */
public class AdsHelper {

    /**
     * Shows a full-screen ad when one is ready. The ad service is a stand-in in this build and
     * never has one, so this shows nothing.
     */
    public static void showAds() {
    }
}
