/*
 * Shows a message dialog whose single OK button runs the given listener.
 */
package dallavan.com.photosquare.model.support;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.photomix.photosquare.R;

/**
 * A plain message dialog with one button.
 */
public class AdDialog {

    /**
     * AlertDialog closes itself after the positive button is pressed, so onOk needs no dismiss
     * call and may be null for a plain close.
     */
    public static void showMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, onOk)
                .show();
    }
}
