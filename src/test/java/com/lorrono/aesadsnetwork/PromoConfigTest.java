/*
 * Checks how the promo and config tasks handle a live server, an unreachable server and a
 * malformed line. Each test points promo.server at its own server or address, starts the tasks on
 * the thread pool, and waits with idleUntil until their results have been posted back. Results are
 * read from the AdmobAsyncTask preferences or from the list that CrossAppsTask hands to its
 * callback. @After restores the locale and the property so the tests do not affect each other.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lorrono.aesadsnetwork.config.AdmobConfigTask;
import com.lorrono.aesadsnetwork.config.PromoteCodeTask;
import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.crosspromo.CrossAppsTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PromoConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private List<AppInfo> loaded;
    private final Locale locale = Locale.getDefault();

    @After
    public void stopServer() {
        Locale.setDefault(locale);
        // Only some tests start a server, so this check is needed.
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("promo.server");
    }

    private SharedPreferences prefs() {
        // This is the same preferences file the library's tasks write to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AdmobAsyncTask", Context.MODE_PRIVATE);
    }

    private void loadApps() throws Exception {
        new CrossAppsTask(new CrossAppsTask.AppsCallback() {
            @Override
            public void onAppsLoaded(List<AppInfo> apps) {
                loaded = apps;
            }
        }, RuntimeEnvironment.getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null value shows that the callback has run, even when the list it received
                // is empty.
                return loaded != null;
            }
        });
    }

    @Test
    public void configTasksWriteTheirPreferences() throws Exception {
        server = PromoTestSupport.startPromoServer(PromoTestSupport.servedFiles());
        // Setting the locale to vi-VN before the tasks run is what lets IS_VN come out true in the
        // assertion below.
        Locale.setDefault(new Locale("vi", "VN"));
        AdmobConfigTask.launchTasks(RuntimeEnvironment.getApplication());
        PromoteCodeTask.start(RuntimeEnvironment.getApplication());
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three keys are written by different tasks, so the wait lasts until every
                // task has stored its result.
                return prefs().contains(AdmobConfigTask.INT_SMART_KEY) && prefs().contains("IS_VN")
                        && prefs().contains(PromoteCodeTask.PREF_PROMOTE_CODES);
            }
        });
        assertEquals(1, prefs().getInt(AdmobConfigTask.ADMOB_ENABLE_KEY, 0));
        assertTrue(prefs().getBoolean("IS_VN", false));
        assertTrue(prefs().getBoolean(PromoteCodeTask.PREF_APP_CONFIG, false));
        // The expected value is two codes joined with a semicolon in one string.
        assertEquals("MIX2026;SQUARE7", prefs().getString(PromoteCodeTask.PREF_PROMOTE_CODES, null));
    }

    @Test
    public void serverDownGivesAnEmptyListAndNoCodes() throws Exception {
        // Nothing in this test listens at this address, so every request fails to connect.
        System.setProperty("promo.server", "http://127.0.0.1:9");
        loadApps();
        // A failed fetch still calls back, with an empty list rather than null; otherwise loadApps
        // would time out.
        assertTrue(loaded.isEmpty());
        // get blocks until the task's background work is done, so the missing key below reflects a
        // completed attempt.
        new PromoteCodeTask(RuntimeEnvironment.getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        assertFalse(prefs().contains(PromoteCodeTask.PREF_PROMOTE_CODES));
    }

    @Test
    public void aLineThatIsNotJsonIsSkipped() throws Exception {
        // The invalid first line must not stop parsing, so the valid entry on the second line is
        // the only app expected.
        Files.write(new File(folder.getRoot(), "cross_apps.txt66").toPath(), ("not json\n"
                + "{\"prio\":5,\"title\":\"Quick Notes\",\"id\":\"com.example.quicknotes\",\"icon_url\":\"\"}\n").getBytes("UTF-8"));
        server = PromoTestSupport.startPromoServer(folder.getRoot());
        loadApps();
        assertEquals(1, loaded.size());
        assertEquals("com.example.quicknotes", loaded.get(0).id);
    }
}
