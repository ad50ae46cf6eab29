/*
 * Passes reqWidth to BitmapUtil.decodeFile, where it bounds the longer side, not the width alone.
 */
package dallavan.com.lib_scrapbook.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads a picked photo at about the size it is shown at.
 */
public class BitmapLoader {

    public BitmapLoader(Context context) {
    }

    public Bitmap load(String path, int reqWidth) {
        return BitmapUtil.decodeFile(path, reqWidth);
    }
}
