/*
 * The constructor builds a two-button AlertDialog, and the dialog closes on either button.
 * listener is called without a null check, so it must not be null.
 */
package dallavan.com.lib_scrapbook.customview.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import dallavan.com.lib_scrapbook.R;

/**
 * Asks whether to leave the editor. Only "yes" calls the listener; "no" just closes the dialog.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(Context context, final OnExitListener listener) {
        super(context);
        setTitle(R.string.Confirm);
        setMessage(context.getString(R.string.do_you_want_exit));
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onExitConfirmed();
            }
        });
        // The cast picks the OnClickListener overload of setButton over the Message one; a null
        // listener only dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener) null);
    }

    public interface OnExitListener {
        void onExitConfirmed();
    }
}
