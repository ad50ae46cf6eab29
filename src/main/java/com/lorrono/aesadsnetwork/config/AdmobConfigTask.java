/*
 * Writes a fixed set of ad settings into the "AdmobAsyncTask" preferences on a background thread,
 * and launchTasks starts that work alongside BackgroundConfigTask. doInBackground only delegates
 * to saveDefaultSettings. saveDefaultSettings stores an enable flag, an ad unit id and three
 * integers under the public key constants, so other code can read them from the same preferences
 * file. A static flag skips a run while another instance is still writing.
 */
package com.lorrono.aesadsnetwork.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AdmobConfigTask extends AsyncTask<Void, Void, Void> {
    public static final String ADMOB_ENABLE_KEY = "Keys.KEY_ADMOB_ENABLE";
    public static final String ADMOB_ID_KEY = "Keys.KEY_ADMOB_ID";
    public static final String INT_PLUS_KEY = "Keys.KEY_INT_PLUS";
    public static final String INT_RANDOM_KEY = "Keys.KEY_INT_RANDOM";
    public static final String INT_SMART_KEY = "Keys.KEY_INT_SMART";

    private static final String SERIES_URL = "http://promo.example/files/int_series.txt66";

    /**
     * Shared by every instance. It is set for the whole write and cleared in finally, so an
     * exception cannot leave later tasks permanently skipped.
     */
    private static boolean running = false;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    private Context context = null;

    private SharedPreferences prefs = null;
    private String packageName = null;

    public AdmobConfigTask(Context context) {
        this.context = context;
        // PromoteCodeTask opens a preferences file with this same name, so both tasks write into
        // one store.
        this.prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
        this.packageName = context.getPackageName();
    }

    protected Void saveDefaultSettings(Void... params) {
        if (running) {
            return null;
        }
        try {
            running = true;

            boolean admobFlag = true;
            // The flag is stored as an int, 1 or 0, rather than as a boolean, so readers must use
            // getInt with this key.
            this.prefs.edit().putInt(ADMOB_ENABLE_KEY, admobFlag ? 1 : 0).apply();

            String admobId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID";
            this.prefs.edit().putString(ADMOB_ID_KEY, admobId).apply();

            int intPlus = 2;
            // Each value goes through its own editor and apply(), so every write is queued
            // asynchronously and lands independently of the others.
            this.prefs.edit().putInt(INT_PLUS_KEY, intPlus).apply();

            int intRandom = 3;
            this.prefs.edit().putInt(INT_RANDOM_KEY, intRandom).apply();

            int intSmart = 1;
            this.prefs.edit().putInt(INT_SMART_KEY, intSmart).apply();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
        }

        return null;
    }

    protected Void doInBackground(Void... params) {
        return saveDefaultSettings(params);
    }

    public static void launchTasks(Context context) {
        AdmobConfigTask configTask = new AdmobConfigTask(context);
        // Both tasks go to the thread pool executor, so they run in parallel instead of one after
        // the other as they would on the default serial executor.
        configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        BackgroundConfigTask bgTask = new BackgroundConfigTask(context);
        bgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
