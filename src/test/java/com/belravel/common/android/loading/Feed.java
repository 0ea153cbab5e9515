package com.belravel.common.android.loading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Test support: the feed stand-in, and waiting for the loads the screens run in the background. */
public final class Feed {

    private Feed() {}

    public static void start() {
        StubServer.start();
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
