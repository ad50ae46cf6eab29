/*
 * Returns an unshown ProgressDialog with an indeterminate spinner.
 */
package dallavan.com.lib_scrapbook.customview.indicators;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingIndicator {

    /**
     * A spinner that the caller shows and dismisses; message may be null.
     */
    public static ProgressDialog createDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Back and outside taps cannot close it, so only the caller's dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }
}
