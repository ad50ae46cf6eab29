/*
 * Base for the app's fragments: it caches the attached context, runs the subclass setup hooks once
 * the view exists, then loads an interstitial helper. It also offers a rationale-aware permission
 * request and a two-button dialog, and dismisses the last shown dialog when the fragment stops.
 */
package dallavan.com.photosquare.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import dallavan.com.photosquare.ultility.InterstitialHelper;

import com.photomix.photosquare.R;

/**
 * Subclasses read their data in initData and build their UI in initViews; both run from
 * onViewCreated, initData first.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach; once set, getContext returns it in place of the framework value.
     */
    protected Context context = null;
    /**
     * Holds only the most recent showDialog result, so an earlier dialog that is still open is not
     * dismissed by onStop.
     */
    private AlertDialog dialog;

    protected InterstitialHelper interstitialHelper;


    protected abstract void initViews();

    protected void initData() {
    }

    /**
     * When the platform says a rationale should be shown, the request waits behind a dialog whose
     * OK button asks and whose Cancel button just closes it; otherwise it asks at once. The result
     * goes to the activity's onRequestPermissionsResult, keyed by requestCode.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showDialog(getString(R.string.permission_title_rationale), rationale, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel)
            );
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }

    protected void showDialog(@Nullable String title, @Nullable String message, @Nullable DialogInterface.OnClickListener
            onPositiveButtonClickListener, @NonNull String positiveText, @Nullable DialogInterface.OnClickListener
            onNegativeButtonClickListener, @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        dialog = builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public Context getContext() {
        return context == null ? super.getContext() : context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initViews();
        // Runs after initViews, so interstitialHelper is still null inside initViews.
        interstitialHelper = new InterstitialHelper().load(getContext());
    }

    /**
     * getView is null until onCreateView has returned, so this works from initViews onward.
     */
    public View findView(int id) {
        return getView().findViewById(id);
    }
}
