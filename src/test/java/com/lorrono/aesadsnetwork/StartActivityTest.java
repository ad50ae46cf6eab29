/*
 * Starts MainActivity against the local promo server and checks the apps grid it fills. The test
 * waits for the grid, requires exactly the six expected package ids in order, then checks that
 * tapping an item and calling NotificationHelper.openStore both launch a store page for the right
 * package.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.lorrono.aesadsnetwork.crosspromo.AppInfo;
import com.lorrono.aesadsnetwork.notification.NotificationHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import dallavan.com.photosquare.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = PromoTestSupport.startPromoServer(PromoTestSupport.servedFiles());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("promo.server");
    }

    @Test
    public void listsServedAppsByPriorityAtMostSixWithoutItself() throws Exception {
        // setup runs the activity through its creation lifecycle, which starts the app-list load
        // whose results fill the grid.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is filled in one step from the loaded list, so any count above zero
                // means the whole list has arrived.
                return grid.getAdapter().getCount() > 0;
            }
        });

        String[] expected = {"com.example.keypadlock", "com.example.skyweather", "com.example.wordcards",
                "com.example.colorbook", "com.example.quicknotes", "com.example.pocketruler"};
        // The test checks both the count and the order against the array above, so the order and
        // size of the served list are part of the contract.
        assertEquals(expected.length, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((AppInfo) grid.getAdapter().getItem(i)).id);
        }

        // Position 1 is the second entry, so the store page for that package must be the next
        // activity started.
        grid.performItemClick(null, 1, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.skyweather", market.getDataString());

        NotificationHelper.openStore(activity, "com.example.wordcards");
        assertEquals("market://details?id=com.example.wordcards", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
