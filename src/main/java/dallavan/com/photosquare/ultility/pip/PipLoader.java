/*
 * Shows a dialog that asks which layer a tool should act on, and reports the answer through
 * LoadListener. Index 0 of the list is the foreground photo and index 1 is the blurred background.
 * The order of use is setListener and optionally setTitleText, then showDialog, and later
 * dismissDialog if the caller needs to close the dialog itself.
 */
package dallavan.com.photosquare.ultility.pip;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.photomix.photosquare.R;

/**
 * Asks which layer a tool acts on: the foreground photo or the blurred background. Cancelling
 * counts as finishing the operation.
 */
public class PipLoader {
    private final Context context;
    private LoadListener listener;
    private String title;
    /**
     * This is the most recently shown dialog; dismissDialog can only reach this one.
     */
    private AlertDialog dialog;

    public PipLoader(Context context) {
        this.context = context;
    }

    public PipLoader setListener(LoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The title is read when showDialog builds the dialog, so it must be set first. A dialog that
     * is already showing keeps its old title.
     */
    public void setTitleText(String title) {
        this.title = title;
    }

    public void showDialog() {
        // The array order sets the meaning of which below: 0 is foreground and 1 is background.
        String[] layers = {context.getString(R.string.pip_foreground), context.getString(R.string.pip_background)};
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(layers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is treated as the background.
                        if (which == 0) {
                            listener.onForegroundRequested();
                        } else {
                            listener.onBackgroundRequested();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onOperationFinished();
                    }
                })
                .show();
    }

    public void dismissDialog() {
        // Calling this before showDialog, or after the dialog has closed, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface LoadListener {
        void onForegroundRequested();

        void onBackgroundRequested();

        void onOperationFinished();
    }
}
