/*
 * Shared helpers for the promo tests: starting and pointing the library at a local PromoServer,
 * and pumping the main looper until a condition holds.
 */
package com.lorrono.aesadsnetwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import promo.PromoServer;

/** Starts the promo server stand-in on a free port and points the app at it. */
public final class PromoTestSupport {
    private PromoTestSupport() {
    }

    public static HttpServer startPromoServer(File folder) throws IOException {
        // Port 0 lets the system pick a free port, and the port actually bound is then written
        // into the promo.server property.
        HttpServer server = PromoServer.start(0, folder);
        System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static File servedFiles() {
        // The path is relative, so it resolves against the test run's working directory.
        return new File("stubs/promo-server/files");
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each pass sleeps 20 ms to give worker threads time, then runs whatever they have posted.
        // The loop fails once 10 s have passed without the condition holding, and a condition that
        // is already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
