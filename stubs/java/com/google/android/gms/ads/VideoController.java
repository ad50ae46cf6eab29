/* Stand-in for Google Mobile Ads (not served): the video controller of a native ad. */
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Callbacks are dropped, never invoked.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
