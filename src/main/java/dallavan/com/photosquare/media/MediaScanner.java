/*
 * Asks Android's media scanner to read one file path again.
 */
package dallavan.com.photosquare.media;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {

    /**
     * Has the media store read the file again: a new file is added, a deleted one drops out.
     */
    public static void scanFile(Context context, String path) {
        // The application context keeps no Activity tied to the scan; null MIME types let the
        // scanner go by the file extension, and with a null callback completion is not reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
