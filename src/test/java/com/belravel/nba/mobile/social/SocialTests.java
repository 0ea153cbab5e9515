package com.belravel.nba.mobile.social;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belravel.nba.mobile.social.checkin.CheckinServicesManager;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the social tests share: waiting for the app's background work, its popups, the stand-in's pages. */
public final class SocialTests {

    private SocialTests() {}

    /** Forgets the check-in services' manager (a process-wide singleton) that an earlier test left. */
    public static void newCheckinServices() throws ReflectiveOperationException {
        Field instance = CheckinServicesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the UI thread until the supplier gives a value that is not null or false (30 s at most). */
    public static <T> T until(Supplier<T> value) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** Waits for the popup with this title and returns it. */
    public static AlertDialog popup(String title) {
        return until(() -> {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(androidx.appcompat.R.id.alertTitle);
            return t != null && t.getText().toString().equals(title) ? d : null;
        });
    }

    public static String message(AlertDialog popup) {
        return ((TextView) popup.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the popup's first button ("Yes", "Authorize", "OK"). */
    public static void confirm(String title) {
        popup(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at this URL of the stand-in, or for a redirect the address it sends on to. */
    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("https://", "http://")).openConnection();
        c.setInstanceFollowRedirects(false);
        try (InputStream in = c.getInputStream()) {
            return c.getResponseCode() == 302 ? c.getHeaderField("Location") : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The PIN that the Twitter stand-in's authorization page shows. */
    public static String twitterPin(String authorizationUrl) throws IOException {
        Matcher m = Pattern.compile("id=\"pin\">(\\d+)<").matcher(get(authorizationUrl));
        if (!m.find()) fail("no PIN on the page");
        return m.group(1);
    }
}
