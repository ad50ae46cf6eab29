/* Stand-in for Google Mobile Ads (not served): an app-install native ad. The stand-in loader never makes one. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract VideoController getVideoController();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract Double getStarRating();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
