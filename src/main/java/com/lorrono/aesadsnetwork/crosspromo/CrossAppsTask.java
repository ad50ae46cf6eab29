/*
 * Fetches a list of promoted apps, one JSON object per line, and drops this app and any app
 * already installed. It then hands up to six of them, highest priority first, to a callback.
 * doInBackground fills the apps field through fetchApps, and onPostExecute passes that same list
 * to AppsCallback on the main thread. The String result is always null, so callers rely only on
 * the callback.
 */
package com.lorrono.aesadsnetwork.crosspromo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrono.aesadsnetwork.config.PromoServer;
import com.lorrono.aesadsnetwork.notification.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CrossAppsTask extends AsyncTask<String, Void, String> {

    public static final String CROSS_APPS_URL = "http://promo.example/files/cross_apps.txt66";

    private String giftCodeUrl = "http://promo.example:8998/ws/giftcode66";

    private static final String SALT = "SALT_PLACEHOLDER";
    AppsCallback listener;
    /**
     * Filled on the background thread and read by the listener after onPostExecute. The callback
     * receives this list object itself, not a copy.
     */
    List<AppInfo> apps = new ArrayList<>();
    String ownPackage = "";
    Context context;

    public CrossAppsTask(AppsCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.ownPackage = context.getPackageName();
        Log.d("tag", "myPck: " + ownPackage);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchApps(params);
    }

    @Override
    public void onPostExecute(String result) {
        notifyListener(result);
    }

    protected String fetchApps(String... params) {
        BufferedReader reader = null;
        try {
            URL url = PromoServer.url(CROSS_APPS_URL);
            URLConnection urlConnection = url.openConnection();

            reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder responseString = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                try {
                    // Each line must be a complete JSON object with prio, title, id and icon_url.
                    // A line that lacks any of them throws and is skipped without affecting the
                    // other lines.
                    JSONObject jsonObject = new JSONObject(line);
                    AppInfo app = new AppInfo();
                    app.priority = jsonObject.getInt("prio");
                    app.title = jsonObject.getString("title");
                    app.id = jsonObject.getString("id");
                    app.iconUrl = jsonObject.getString("icon_url");
                    // exclude current app and installed app
                    if (!app.id.equalsIgnoreCase(ownPackage)) {
                        // The own-package test ignores case, but this installed check uses the id
                        // exactly as given.
                        if (NotificationHelper.isAppInstalled(app.id, context)) {
                            continue;
                        }
                        apps.add(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sorting runs before trimming, so the six entries kept are the highest priorities. If
            // the connection fails, this step is skipped and the listener still gets whatever is
            // in apps, normally an empty list.
            sortByPriority(apps);
            trimToSix();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Copies the list, clears it, then re-adds entries until six are present. With 9 apps the
     * first 6 remain; with 4 apps all 4 remain.
     */
    private void trimToSix() {
        List<AppInfo> clone = new ArrayList<>();
        clone.addAll(apps);
        apps.clear();
        for (int i = 0; i < clone.size(); i++) {
            this.apps.add(clone.get(i));
            if (this.apps.size() >= 6) {
                break;
            }
        }
    }

    private void sortByPriority(List<AppInfo> list) {
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                // Sorts in descending order. For priorities 5 and 2, compare(app2, app5) returns 5
                // - 2 = 3, so the priority 5 app comes first. Equal priorities keep their file
                // order because Collections.sort is stable.
                return rhs.priority - lhs.priority;
            }
        });
    }


    public void notifyListener(String result) {
        // A null listener is allowed; the fetched list is then simply dropped.
        if (listener != null) {
            listener.onAppsLoaded(apps);
        }
    }

    public interface AppsCallback {
        public void onAppsLoaded(List<AppInfo> apps);
    }
}
