package com.belravel.common.android.loading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Test support: the feed stand-in, and waiting for the loads the screens run in the background. */
public final class Feed {

    private Feed() {}

    /** Starts the stand-in; another JVM on this machine may hold the port for a while: waits until this one serves the feed. */
    public static void start() throws Exception {
        start("home");
    }

    /** start(), waiting until the stand-in serves this feed path (one that only this tree's stand-in may have). */
    public static void start(String path) throws Exception {
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            StubServer.start();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.PORT + "/feed/" + path).openConnection();
                if (c.getResponseCode() == 200) return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the feed stand-in does not answer");
        }
    }

    /** Runs the main looper, frames included, until the condition holds (10 seconds at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
