/*
 * Loads the member's events once on creation, on a background thread, and builds three tab
 * fragments that all share the one events array. On load it records each event's interest and RSVP
 * as strings. sendChanges later compares the shared objects with those records and posts only the
 * differences, with one request per changed field. It runs on every onPause and after feedback is
 * sent, and does nothing until the events have loaded.
 */
package com.belravel.nba.mobile.application.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.application.FeedbackInterface;
import com.belravel.nba.mobile.application.fragment.WGUAttendedEventsFragment;
import com.belravel.nba.mobile.application.fragment.WGURSVPEventsFragment;
import com.belravel.nba.mobile.application.fragment.WGUUpcomingEventsFragment;
import com.fenbenor.cavaliers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The member's events, on three tabs: upcoming events to show interest in, the events the member
 * is invited to (RSVP) and the events the member attended. They come from the member server
 * (signon_server_url + "/member/events") as one list of events and the ids of each tab's events.
 * The lists change the events in place; the changes (interest, RSVP, head count, feedback) go back
 * to the member server when the member leaves the screen, and at once after not-going feedback.
 */
public class WGUEventsActivity extends YinzMenuActivity implements FeedbackInterface {

    public static final String EXTRA_TITLE = "WGU events title intent extra";

    private String title;
    private JSONArray events;
    /**
     * Filled only by onEventsLoaded; a null tabs[0] means the events have not loaded yet.
     */
    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabButtons;
    /** The interest and RSVP of each event as the member server has them, by event id. */
    private final HashMap<String, String> sentInterest = new HashMap<>();
    /**
     * The values are the strings from interest() and rsvp(), such as "true" or "{}", so a change
     * is found by string equality.
     */
    private final HashMap<String, String> sentRsvp = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; populateTitlebar shows it, or the default title when it is
        // null or empty.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        super.onCreate(savedInstanceState);

        showSpinner();
        // The request runs on an io thread, and onEventsLoaded gets the Connection on the main
        // thread. Nothing unsubscribes, hence the destroyed check there.
        Observable.fromCallable(() -> BelravelAccountManager.request("/member/events", "", null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.wgu_events_activity);
        tabButtons = new TextView[]{findViewById(R.id.wgu_events_tab_upcoming), findViewById(R.id.wgu_events_tab_rsvp),
                findViewById(R.id.wgu_events_tab_attended)};
        for (int i = 0; i < tabButtons.length; i++) {
            final int tab = i;
            tabButtons[i].setOnClickListener(v -> showTab(tab));
        }
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.wgu_events_title) : title);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_wgu_events;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause pushes unsent changes, so leaving the screen or switching apps saves the
        // member's edits.
        sendChanges();
    }

    private void onEventsLoaded(Connection conn) {
        if (isDestroyed()) return;
        hideSpinner();
        JSONObject answer = null;
        try {
            // After a failed or empty response, answer and events stay null and the error overlay
            // is shown. A body without an Events array throws and ends the same way.
            if (conn.successfulResponse() && conn.data != null) {
                answer = new JSONObject(new String(conn.data, StandardCharsets.UTF_8));
                events = answer.getJSONArray("Events");
            }
        } catch (JSONException e) {
            DLog.e("Member events not understood", e);
            events = null;
        }
        if (events == null) {
            overlayLabel.setText(R.string.wgu_events_error);
            overlayView.setVisibility(View.VISIBLE);
            return;
        }
        // Records what the server holds now, so sendChanges finds no difference until a fragment
        // edits an event.
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            sentInterest.put(event.optString("Id"), interest(event));
            sentRsvp.put(event.optString("Id"), rsvp(event));
        }

        ArrayList<String> upcoming = ids(answer, "Upcoming");
        // Counts the upcoming events the member already showed interest in, leaving out
        // unrestricted ones. For example, with three upcoming events, two marked ShownInterest and
        // one of those two Unrestricted, selected is 1.
        int selected = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (upcoming.contains(event.optString("Id")) && event.optBoolean("ShownInterest") && !event.optBoolean("Unrestricted"))
                selected++;
        }
        String major = getString(R.string.analytics_res_major_wgu_events);
        // -1: the member's level gives the number of events the member may pick
        WGUUpcomingEventsFragment upcomingFragment = WGUUpcomingEventsFragment.newInstance(upcoming, selected, -1, major,
                getString(R.string.analytics_res_minor_wgu_upcoming));
        // Each fragment gets the same JSONArray, so edits made in a tab change the very objects
        // that sendChanges compares.
        upcomingFragment.setEvents(events);
        WGURSVPEventsFragment rsvpFragment = WGURSVPEventsFragment.newInstance(ids(answer, "RSVP"), major,
                getString(R.string.analytics_res_minor_wgu_rsvp));
        rsvpFragment.setEvents(events);
        WGUAttendedEventsFragment attendedFragment = WGUAttendedEventsFragment.newInstance(ids(answer, "Attended"));
        attendedFragment.setEvents(events);
        tabs[0] = upcomingFragment;
        tabs[1] = rsvpFragment;
        tabs[2] = attendedFragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tab : tabs) transaction.add(R.id.wgu_events_container, tab);
        // Committed now so all three fragments are attached before showTab hides all but the
        // first.
        transaction.commitNowAllowingStateLoss();
        showTab(0);
    }

    private void showTab(int tab) {
        // Tab taps before the load finishes do nothing.
        if (tabs[0] == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == tab) transaction.show(tabs[i]);
            else transaction.hide(tabs[i]);
            tabButtons[i].setSelected(i == tab);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Asks for the reason; it is sent with the RSVP. */
    @Override
    public void showFeedback(final JSONObject rsvp) {
        final EditText reason = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.wgu_feedback_title)
                .setMessage(R.string.wgu_feedback_message)
                .setView(reason)
                .setPositiveButton(R.string.wgu_feedback_send, (dialog, which) -> {
                    try {
                        // Writes the Feedback key into the object the caller passed. When that is
                        // an event's RSVP object, the event's RSVP string changes and the
                        // following sendChanges sends it. Cancel leaves the object unchanged.
                        rsvp.put("Feedback", reason.getText().toString());
                    } catch (JSONException e) {
                        DLog.e("Feedback not kept", e);
                    }
                    sendChanges();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Sends the interest and RSVP of each event that changed since the member server last had them. */
    private void sendChanges() {
        if (events == null) return;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            String id = event.optString("Id");
            try {
                // Each record is updated before its request is made, so a refused request is not
                // sent again by a later sendChanges. The member only sees a toast.
                if (!interest(event).equals(sentInterest.get(id))) {
                    sentInterest.put(id, interest(event));
                    send("/member/events/interest", new JSONObject().put("Id", id).put("ShownInterest", event.optBoolean("ShownInterest")));
                }
                if (!rsvp(event).equals(sentRsvp.get(id))) {
                    sentRsvp.put(id, rsvp(event));
                    // The RSVP is sent with the event id as a new object parsed from its string
                    // form.
                    send("/member/events/rsvp", new JSONObject().put("Id", id).put("RSVP", new JSONObject(rsvp(event))));
                }
            } catch (JSONException e) {
                DLog.e("Event change not sent", e);
            }
        }
    }

    /**
     * Posts the change's JSON as UTF-8 on an io thread. On a non-success answer it logs the code
     * and the change, then shows a short toast using the application context, which outlives this
     * activity.
     */
    private void send(String path, JSONObject change) {
        Observable.fromCallable(() -> BelravelAccountManager.request(path, "", change.toString().getBytes(StandardCharsets.UTF_8)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conn -> {
                    if (!conn.successfulResponse()) {
                        DLog.v("WGU", "Event change refused (" + conn.code + "): " + change);
                        Toast.makeText(getApplicationContext(), R.string.wgu_events_not_saved, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static String interest(JSONObject event) {
        // optBoolean gives false when ShownInterest is missing, so a missing flag and false
        // compare equal.
        return String.valueOf(event.optBoolean("ShownInterest"));
    }

    private static String rsvp(JSONObject event) {
        JSONObject rsvp = event.optJSONObject("RSVP");
        // A missing RSVP counts as "{}", so a missing RSVP and an empty RSVP object are treated
        // alike.
        return rsvp == null ? "{}" : rsvp.toString();
    }

    private static ArrayList<String> ids(JSONObject answer, String tab) {
        ArrayList<String> ids = new ArrayList<>();
        // A missing or non-array tab key gives an empty list; entries are read with optString.
        JSONArray array = answer.optJSONArray(tab);
        for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optString(i));
        return ids;
    }
}
