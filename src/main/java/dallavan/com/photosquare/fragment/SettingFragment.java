/*
 * Settings screen that shows the app's version and a text taken from HomeActivity. Its buttons
 * share the app, send feedback by email, show a promo dialog of other apps and rate the app in the
 * store. initViews finds the text views before binding clicks and filling them, and one onClick
 * switch routes every button.
 */
package dallavan.com.photosquare.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dallavan.com.photosquare.activity.HomeActivity;

import com.ads.promo.AppPromoDialog;
import com.photomix.photosquare.R;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private TextView versionText;
    private TextView defaultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void initViews() {
        findViews();
        bindClicks();
        showVersion(versionText);
        defaultText.setText(HomeActivity.defaultText);
    }

    /**
     * Reads versionName of this app's own package from the PackageManager and shows it after the
     * app name; a lookup failure is only printed.
     */
    private void showVersion(TextView versionText) {
        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        versionText.setText(getContext().getString(R.string.app_name) + ": " + version);
    }

    private void bindClicks() {
        findView(R.id.btn_share_app).setOnClickListener(this);
        findView(R.id.btn_feed_back).setOnClickListener(this);
        findView(R.id.btn_more_app).setOnClickListener(this);
        findView(R.id.btn_rate_app).setOnClickListener(this);
        findView(R.id.btn_version).setOnClickListener(this);
    }

    private void findViews() {
        versionText = (TextView) findView(R.id.txt_version);
        defaultText = (TextView) findView(R.id.txt_default);
    }

    //Share with Friends
    public void shareApp(Context context, String appName) {
        // Sends plain text holding the given name and a store link built from the package name;
        // onClick passes the package name as that name.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id=" +
                context.getPackageName());
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    //Send to your Email
    public static void sendFeedback(Context context, String appName, String emailSend) {
        // The mailto Uri limits targets to email apps; the subject joins the app name and a fixed
        // suffix.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailSend, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + ": Feedback");
        context.startActivity(Intent.createChooser(intent, "Feedback"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_app:
                shareApp(getContext(), getContext().getPackageName());
                break;
            case R.id.btn_feed_back:
                // Uses a fixed app name and recipient address.
                sendFeedback(getContext(), "Photo Mix", "feedback@mail.example");
                break;
            case R.id.btn_more_app:
                new AppPromoDialog().show(getActivity().getSupportFragmentManager(), "CrsDialogFragment");
                break;
            case R.id.btn_rate_app:
                // Tries the store app's market URI first, with flags that keep the store page out
                // of history and open it as a separate document task. If no app handles the market
                // scheme, it falls back to the web store page without those flags.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent
                        .FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    getActivity().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google" +
                            ".com/store/apps/details?id=" + getContext().getPackageName())));
                }
                break;
        }
    }
}
