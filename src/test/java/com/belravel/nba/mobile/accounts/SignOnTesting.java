package com.belravel.nba.mobile.accounts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.belravel.nba.mobile.accounts.data.SSOConfigData;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * What the accounts tests share: the sign-on stand-in, the SSO config loaded, and waiting for the
 * answers that come back on the main thread.
 */
public class SignOnTesting {

    /** Starts the stand-in and loads the app's SSO config from it. */
    public static void start() {
        StubServer.start();
        if (BelravelAccountManager.getSSOConfig() == null) {
            BelravelAccountManager.getWorkflowObservable(SSOConfigData.WorkflowType.GIGYA).toBlocking().firstOrDefault(null);
        }
        assertNotNull("SSO config", BelravelAccountManager.getSSOConfig());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
