/*
 * Downloads a list with one record per line and copies the record that matches this app's package
 * name into the "AdmobAsyncTask" preferences. start creates a task and runs it on the thread pool,
 * and doInBackground delegates to fetchPromoteCodes. That method reads each line as a JSON object;
 * on the first match it stores a boolean plus the promote and recovery code strings, then stops.
 * If nothing matches or the download fails, the preferences keep their previous values.
 */
package com.lorrono.aesadsnetwork.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class PromoteCodeTask extends AsyncTask<Void, Void, Void> {

    public static final String PREF_APP_CONFIG = "APP_CONFIG";


    public static final String PREF_PROMOTE_CODES = "promote_codes";
    public static final String PREF_RECOVERY_CODES = "recovery_codes";

    private static final String PROMOTE_CODE_URL = "http://promo.example/files/promote_code.txt66";

    /**
     * Static, so it guards across instances: a second start while a fetch is still running returns
     * at once without fetching.
     */
    private static boolean running = false;

    private Context context = null;
    private SharedPreferences prefs = null;

    public PromoteCodeTask(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
    }

    protected Void fetchPromoteCodes(Void... params) {
        if (running) {
            return null;
        }
        BufferedReader reader = null;
        try {
            running = true;

            URL url = PromoServer.url(PROMOTE_CODE_URL);
            URLConnection urlConnection = url.openConnection();

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder responseString = new StringBuilder();
            String line = "";
            String id, title, promoteCodes, recoveryCodes;

            int hasCode;
            String myPck = this.context.getPackageName();
            while ((line = reader.readLine()) != null) {
                // Lines shorter than five characters, such as blank separators, are skipped before
                // any JSON parsing is tried.
                if (line == null || line.length() < 5) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(line);

                    id = jsonObject.getString("id");
                    title = jsonObject.getString("title");
                    // has_code is read as a string and then parsed. A non-numeric value throws,
                    // and the catch below skips that line like any other malformed one.
                    hasCode = Integer.parseInt(jsonObject.getString("has_code"));
                    promoteCodes = jsonObject.getString("promote_codes");
                    recoveryCodes = jsonObject.getString("recovery_codes");
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                Log.d("app_config", "id: " + id);
                // The id must match the package name exactly, including case. Because of the break
                // below, only the first matching line is used.
                if (myPck.equals(id)) {
                    // Only 1 enables the flag; 0, 2 or any other number stores false.
                    if (hasCode == 1) {
                        prefs.edit().putBoolean(PREF_APP_CONFIG, true).apply();
                    } else {
                        prefs.edit().putBoolean(PREF_APP_CONFIG, false).apply();
                    }
                    prefs.edit().putString(PREF_PROMOTE_CODES, promoteCodes).apply();
                    prefs.edit().putString(PREF_RECOVERY_CODES, recoveryCodes).apply();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared before the reader is closed, so every outcome, including a
            // failed connection, lets later runs proceed.
            running = false;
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

    protected Void doInBackground(Void... params) {
        return fetchPromoteCodes(params);
    }

    public static void start(Context context) {
        PromoteCodeTask task = new PromoteCodeTask(context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
