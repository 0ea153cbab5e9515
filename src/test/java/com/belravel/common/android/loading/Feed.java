package com.belravel.common.android.loading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Test support: the feed stand-in, and waiting for the loads the screens run in the background. */
public final class Feed {

    private Feed() {}

    /** Starts the stand-in; another JVM on this machine may hold the port for a while: waits until this one serves the feed. */
    public static void start() throws Exception {
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            StubServer.start();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.PORT + "/feed/home").openConnection();
                if (c.getResponseCode() == 200) return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the feed stand-in does not answer");
        }
    }

    /** Runs the main looper until the condition holds (10 seconds at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
