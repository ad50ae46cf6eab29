/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal;

import android.content.Context;

/**
 * Stands in for GalleryFinal's CoreConfig: only the context is kept.
 */
public class CoreConfig {
    private final Context context;

    private CoreConfig(Builder builder) {
        context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        /**
         * Drops the loader and theme; GalleryFinal's CoreConfig keeps both.
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
