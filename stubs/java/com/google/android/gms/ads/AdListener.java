/* Stand-in for Google Mobile Ads (not served): the ad callbacks this app overrides. */
package com.google.android.gms.ads;

/**
 * Has no onAdOpened, which the SDK's AdListener offers.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    /** Every load of the stand-in ends here, on the main thread: no ad, as with no fill. */
    static void reportNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
