package com.belravel.nba.mobile.application.activity;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SignOnTesting;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.StubServer;

/** What the member tests share: a signed-in account, the member stand-in from its seeds, links, list rows. */
class MemberTesting {

    static final String ANN = "ann.fan@example.com";
    static final String BO = "bo.web@example.com";

    /** The stand-ins, the member stand-in's seed data, and the account signed in. */
    static void signIn(String email, String password) throws InterruptedException {
        StubServer.start();
        assertEquals(200, code("POST", "/signon/member/_reset"));
        SignOnTesting.start();
        BelravelAccountManager.authenticateUser(AuthenticationType.GIGYA, null, new AccountCredentials(AuthenticationType.GIGYA, email, password));
        waitFor("the sign-in", () -> BelravelAccountManager.isUserAuthenticated);
    }

    /** The Intent the link opens from a screen. */
    static Intent open(String link) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YCUrlResolver.get().resolveUrl(link, from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper, its frames too. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static HttpURLConnection connect(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.PORT + path + "?application=NBA_CLE").openConnection();
        c.setRequestMethod(method);
        if (BelravelAccountManager.getCachedAccessTicket() != null) c.setRequestProperty("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());
        return c;
    }

    private static int code(String method, String path) {
        try {
            return connect(method, path).getResponseCode();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The member server's answer to the signed-in account. */
    static JSONObject request(String method, String path) {
        try {
            HttpURLConnection c = connect(method, path);
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member's event with this id, as the member server has it. */
    static JSONObject serverEvent(String id) throws Exception {
        JSONObject answer = request("GET", "/signon/member/events");
        for (int i = 0; i < answer.getJSONArray("Events").length(); i++) {
            JSONObject event = answer.getJSONArray("Events").getJSONObject(i);
            if (event.getString("Id").equals(id)) return event;
        }
        return null;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits (running the main looper) until the member server's data passes the check. */
    static void waitForServer(String what, Check check) {
        waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The row on screen whose text view (id) shows this text. */
    static View row(View list, int id, String text) {
        settle();
        ExpandableListView l = (ExpandableListView) list;
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView t = l.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return l.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the group of this row; its detail row. */
    static View expand(View list, int id, String text) {
        ExpandableListView l = (ExpandableListView) list;
        int group = l.getPositionForView(row(list, id, text));
        l.expandGroup(group);
        settle();
        return l.getChildAt(l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)) - l.getFirstVisiblePosition());
    }

    /** The texts of the rows on screen (text view id). */
    static String texts(View list, int id) {
        settle();
        StringBuilder s = new StringBuilder();
        ExpandableListView l = (ExpandableListView) list;
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView t = l.getChildAt(i).findViewById(id);
            if (t != null) s.append(s.length() == 0 ? "" : "|").append(t.getText());
        }
        return s.toString();
    }
}
