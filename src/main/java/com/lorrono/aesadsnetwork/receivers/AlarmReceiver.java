/*
 * Serves two intents. One is the notification tap, recognised by its action; anything else counts
 * as the alarm. The alarm path loads apps through CrossAppsTask off the main thread and hands the
 * first one to NotificationHelper. The tap path dismisses notification 3016 and opens the store.
 */
package com.lorrono.aesadsnetwork.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.crosspromo.CrossAppsTask;
import com.lorrono.aesadsnetwork.notification.NotificationHelper;

import java.util.List;

/**
 * The daily alarm loads the promoted apps and shows the first in a notification; a tap on that
 * notification ("com.notification.FireNotification") opens the store page of PCK_NAME.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.notification.FireNotification".equals(intent.getAction())) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3016);
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getStringExtra("PCK_NAME")));
            // Needed because a receiver's context is not an activity; without this flag,
            // startActivity throws.
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(market);
            return;
        }
        // The application context outlives this onReceive call, so the callback can still use it
        // after onReceive has returned.
        final Context appContext = context.getApplicationContext();
        // Runs on the thread pool rather than the default serial executor, so it does not queue
        // behind other AsyncTasks. An empty result shows nothing.
        new CrossAppsTask(new CrossAppsTask.AppsCallback() {

            @Override
            public void onAppsLoaded(List<AppInfo> apps) {
                if (!apps.isEmpty()) {
                    NotificationHelper.showAdNotification(appContext, apps.get(0));
                }
            }
        }, appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
