/*
 * Runs the daily promo alarm from end to end against a local PromoServer that serves the stubs
 * folder. The test schedules the alarm, hands the alarm's intent to AlarmReceiver, and waits for
 * the notification built from the served data. It then hands the notification's tap intent back to
 * the receiver, which must open the store page and clear the notification.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorrono.aesadsnetwork.notification.NotificationHelper;
import com.lorrono.aesadsnetwork.receivers.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private HttpServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        // startPromoServer also sets the promo.server property, so the library talks to this
        // server.
        server = PromoTestSupport.startPromoServer(PromoTestSupport.servedFiles());
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property stops later tests from reaching the stopped server.
        System.clearProperty("promo.server");
    }

    @Test
    public void dailyAlarmShowsTheTopAppAndItsTapOpensTheStore() throws Exception {
        NotificationHelper.scheduleDailyAlarm(app);
        // Robolectric records alarms but does not fire them, so the test reads the PendingIntent
        // of the next alarm and delivers its saved intent by hand below.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        new AlarmReceiver().onReceive(app, shadowOf(alarm).getSavedIntent());
        // The receiver's network work finishes off the main thread, and its result arrives on the
        // main looper, which idleUntil keeps running.
        PromoTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).getNotification(3016) != null;
            }
        });
        Notification notification = shadowOf(notifications).getNotification(3016);
        assertEquals("Keypad Lock", shadowOf(notification).getContentTitle().toString());

        // The tap goes to the same receiver, which then both starts the store activity and removes
        // notification 3016.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new AlarmReceiver().onReceive(app, tap);
        assertEquals("market://details?id=com.example.keypadlock", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(notifications).getNotification(3016));
    }
}
