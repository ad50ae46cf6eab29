/*
 * Opens the preferences in the constructor, on the caller's thread, so that doInBackground only
 * has to compute and store one flag.
 */
package com.lorrono.aesadsnetwork.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.Locale;

/**
 * Writes IS_VN to the "AdmobAsyncTask" preferences from the device's country; AdManager loads no
 * ads while it is set.
 */
public class BackgroundConfigTask extends AsyncTask<Void, Void, Void> {

    private SharedPreferences prefs = null;

    public BackgroundConfigTask(Context context) {
        this.prefs = context.getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
    }

    protected Void doInBackground(Void... params) {
        // apply() commits asynchronously, so the value may not be on disk when the task ends. The
        // flag is rewritten on every run and follows the current default locale.
        prefs.edit().putBoolean("IS_VN", "VN".equalsIgnoreCase(Locale.getDefault().getCountry())).apply();
        return null;
    }
}
