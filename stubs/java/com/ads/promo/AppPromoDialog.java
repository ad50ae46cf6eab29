/*
 * Stand-in for the promo network's cross-promotion dialog (not served by any registry): a plain
 * dialog that lists the apps the ad network's CrossAppsTask fetches, with the start screen's
 * adapter and item view (a tap opens the app's store page through StartActivity.openMarket), or
 * says there are none; its close button dismisses it and calls the close listener.
 */
package com.ads.promo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.R;
import com.lorrono.aesadsnetwork.StartActivity;
import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.crosspromo.CrossAppsTask;

import java.util.ArrayList;
import java.util.List;

public class AppPromoDialog extends DialogFragment {
    private OnCloseListener onCloseListener;
    private final List<AppInfo> apps = new ArrayList<>();

    public AppPromoDialog setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StartActivity.AppAdapter adapter = new StartActivity.AppAdapter(getActivity(), apps);
        GridView grid = new GridView(getActivity());
        grid.setId(R.id.grid_apps);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StartActivity.openMarket(getActivity(), apps.get(position).id);
            }
        });
        final TextView empty = new TextView(getActivity());
        empty.setId(android.R.id.empty);
        empty.setText("No promoted apps right now.");
        empty.setPadding(48, 24, 48, 0);
        empty.setVisibility(View.GONE);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(empty);
        content.addView(grid);
        new CrossAppsTask(new CrossAppsTask.AppsCallback() {
            @Override
            public void onAppsLoaded(List<AppInfo> loaded) {
                apps.addAll(loaded);
                adapter.notifyDataSetChanged();
                empty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return new AlertDialog.Builder(getActivity())
                .setTitle("More apps")
                .setView(content)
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
