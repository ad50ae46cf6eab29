/* Stand-in for the GalleryFinal photo picker library (not served by any registry): see the class comment. */
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Stands in for GalleryFinal's GalleryFinal (cn.finalteam.galleryfinal, not served): only the
 * members this app calls. openGallerySingle starts PhotoSelectActivity, which hands the picked
 * photo to the callback.
 */
public class GalleryFinal {
    private static CoreConfig mCoreConfig;
    private static OnHanlderResultCallback mCallback;
    private static int mRequestCode;

    public static void init(CoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        mRequestCode = requestCode;
        mCallback = callback;
        mCoreConfig.getContext().startActivity(new Intent(mCoreConfig.getContext(), PhotoSelectActivity.class));
    }

    public static int getRequestCode() {
        return mRequestCode;
    }

    public static OnHanlderResultCallback getCallback() {
        return mCallback;
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
