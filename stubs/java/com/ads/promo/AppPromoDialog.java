/*
 * Stand-in for the promo network's cross-promotion dialog (not served by any registry): a plain
 * dialog whose close button dismisses it and calls the close listener.
 */
package com.ads.promo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AppPromoDialog extends DialogFragment {
    private OnCloseListener onCloseListener;

    public AppPromoDialog setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("More apps")
                .setMessage("No promoted apps right now.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCloseListener != null) {
                            onCloseListener.onClose();
                        }
                    }
                })
                .create();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
