/* Stand-in for Google Mobile Ads (not served): video options of a native ad request. */
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        /**
         * Flag is ignored; options carry nothing.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
