/*
 * Exercises the member events screen, whose three tab fragments hold upcoming, RSVP and attended
 * events, against the stub member server. openTab signs in ANN, resolves the MEMBER_EVENTS link
 * and builds the activity. It then waits for all three fragments, clicks the requested tab and
 * returns that fragment's expandable list. The MemberTesting helpers find rows by title text and
 * expand them to reach the detail row with its buttons. Changes made on screen reach the server
 * asynchronously, so tests pause the activity and then poll the server's copy of the event with
 * waitForServer before asserting.
 */
package com.belravel.nba.mobile.application.activity;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static com.belravel.nba.mobile.application.activity.MemberTesting.expand;
import static com.belravel.nba.mobile.application.activity.MemberTesting.open;
import static com.belravel.nba.mobile.application.activity.MemberTesting.row;
import static com.belravel.nba.mobile.application.activity.MemberTesting.serverEvent;
import static com.belravel.nba.mobile.application.activity.MemberTesting.settle;
import static com.belravel.nba.mobile.application.activity.MemberTesting.signIn;
import static com.belravel.nba.mobile.application.activity.MemberTesting.texts;
import static com.belravel.nba.mobile.application.activity.MemberTesting.waitForServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1600dp-tall screen qualifier lets every event row be laid out at once. This matters because
 * row, expand and texts only search the children currently on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WGUEventsActivityTest {

    /**
     * Kept so a test can pause the same activity later; openTab sets both fields.
     */
    private ActivityController<WGUEventsActivity> controller;
    private WGUEventsActivity activity;

    /** Ann's events from the hub's link, on the tab given (0 upcoming, 1 RSVP, 2 attended); its list. */
    private View openTab(int tab) throws Exception {
        signIn(MemberTesting.ANN, "WineAndGold16");
        Intent intent = open("yc://feature/MEMBER_EVENTS?title=Member%20Events");
        // Confirms the link routes to the events screen before the screen is built from that
        // Intent.
        assertEquals(WGUEventsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(WGUEventsActivity.class, intent).setup();
        activity = controller.get();
        // Fragments are looked up below by index 0 to 2, so the test waits until all three are
        // attached.
        waitFor("the events", () -> activity.getSupportFragmentManager().getFragments().size() == 3);
        // tab indexes this array: 0 clicks upcoming, 1 RSVP and 2 attended. The returned list
        // comes from the fragment at the same index, which assumes the fragments sit in that
        // order.
        activity.findViewById(new int[]{R.id.wgu_events_tab_upcoming, R.id.wgu_events_tab_rsvp, R.id.wgu_events_tab_attended}[tab]).performClick();
        settle();
        return activity.getSupportFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.event_list);
    }

    @Test
    public void listsShowTheMembersEvents() throws Exception {
        View upcoming = openTab(0);
        assertEquals("Member Events", activity.getTitle().toString());
        // Titles come back in on-screen order, joined by '|'. Rows without a title view are left
        // out.
        assertEquals("Practice Facility Open House|Chalk Talk with the Coaches|Courtside Shootaround|Alumni Brunch|"
                + "Broadcast Booth Visit|Dance Team Workshop|Member Holiday Party", texts(upcoming, R.id.event_title_text));
        activity.findViewById(R.id.wgu_events_tab_rsvp).performClick();
        View rsvp = activity.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.event_list);
        assertEquals("Season Ticket Member Mixer|Family Skate Night", texts(rsvp, R.id.rsvp_title_text));
        // Selecting the RSVP tab hides the upcoming list.
        assertFalse(upcoming.isShown());
        activity.findViewById(R.id.wgu_events_tab_attended).performClick();
        View attended = activity.getSupportFragmentManager().getFragments().get(2).requireView().findViewById(R.id.event_list);
        assertEquals("Draft Night Watch Party|Summer League Road Trip", texts(attended, R.id.attended_title_text));
    }

    @Test
    public void interestIsMarkedWithinTheLevelsLimitAndSent() throws Exception {
        // The level is set before the screen opens; for Legend the toast below reports a limit of
        // 5.
        MemberDataSingleton.INSTANCE.setLevel(WGUHubActivity.Legend);
        View list = openTab(0);
        // Here the first tick is accepted and the second is refused with the limit toast. The
        // server check at the end expects E-105 and E-107 marked and E-106 not.
        row(list, R.id.event_title_text, "Broadcast Booth Visit").findViewById(R.id.event_item_checkbox).performClick();
        row(list, R.id.event_title_text, "Dance Team Workshop").findViewById(R.id.event_item_checkbox).performClick();
        assertEquals("Already at limit of 5", ShadowToast.getTextOfLatestToast());
        // The interested button sits in the detail row, so the group is expanded first. expand is
        // called again afterwards so the checkmark is read from the row as redrawn after the
        // click.
        expand(list, R.id.event_title_text, "Member Holiday Party").findViewById(R.id.event_item_interested_button).performClick();
        settle();
        assertEquals(View.VISIBLE, expand(list, R.id.event_title_text, "Member Holiday Party").findViewById(R.id.checkmark).getVisibility());

        // The activity is paused before the server is polled. The wait accepts the two interest
        // updates arriving in either order.
        controller.pause();
        // each change is its own request, in no set order
        waitForServer("the interest sent", () -> serverEvent("E-107").getBoolean("ShownInterest")
                && serverEvent("E-105").getBoolean("ShownInterest"));
        // The refused event must stay unmarked on the server.
        assertFalse(serverEvent("E-106").getBoolean("ShownInterest"));
    }

    @Test
    public void goingWithAHeadCountIsSentAndGoesToTheCalendar() throws Exception {
        View list = openTab(1);
        View detail = expand(list, R.id.rsvp_title_text, "Season Ticket Member Mixer");
        // Starting an analytics session and clearing the log first means only entries written by
        // the going click are searched.
        AnalyticsManager.startSession(activity);
        ShadowLog.clear();
        detail.findViewById(R.id.rsvp_item_going_button).performClick();
        // The tracked action ends with this mixer's event id, E-201.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(item -> item.msg.endsWith("event rsvp add E-201")));
        // The detail row is fetched again so the selected state is read from the redrawn row.
        detail = expand(list, R.id.rsvp_title_text, "Season Ticket Member Mixer");
        assertTrue(detail.findViewById(R.id.rsvp_item_going_button).isSelected());
        Spinner headCount = detail.findViewById(R.id.head_count_spinner);
        assertEquals(View.VISIBLE, headCount.getVisibility());
        // Spinner position 2 reaches the server as Feedback 3 in the RSVP checked at the end, one
        // more than the index.
        headCount.setSelection(2);
        settle();

        detail.findViewById(R.id.rsvp_calendar_button).performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Season Ticket Member Mixer", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar begin time must equal the DateTime the server holds for E-201.
        assertEquals(serverEvent("E-201").getLong("DateTime"), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        controller.pause();
        waitForServer("the RSVP sent", () -> serverEvent("E-201").has("RSVP"));
        // Status true records going, and Feedback carries the head count chosen above.
        assertEquals("{\"Status\":true,\"Feedback\":3}", serverEvent("E-201").getJSONObject("RSVP").toString());
    }

    @Test
    public void notGoingAsksWhyAndSendsTheAnswer() throws Exception {
        View list = openTab(1);
        // Not going opens a dialog instead of sending at once. The reason typed into the dialog is
        // sent as the RSVP feedback once the positive button is pressed.
        expand(list, R.id.rsvp_title_text, "Family Skate Night").findViewById(R.id.rsvp_item_not_going_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry you can't make it", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The reason field is the first child of the dialog's custom panel.
        EditText reason = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        reason.setText("Out of town");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForServer("the RSVP sent", () -> !serverEvent("E-202").getJSONObject("RSVP").getBoolean("Status"));
        assertEquals("Out of town", serverEvent("E-202").getJSONObject("RSVP").getString("Feedback"));
    }

    @Test
    public void surveyOpensTheEventsSurveyPage() throws Exception {
        View list = openTab(2);
        expand(list, R.id.attended_title_text, "Draft Night Watch Party").findViewById(R.id.attended_survey_button).performClick();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), survey.getComponent().getClassName());
        // The survey URL carries the attended event's id, E-301, as its event parameter.
        assertEquals("http://localhost:8765/signon/member/page/survey?event=E-301", survey.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void accountWithoutMembershipSeesThatTheEventsCouldNotLoad() throws Exception {
        // BO has no membership. This test signs in itself instead of using openTab, and the link
        // carries no title parameter.
        signIn(MemberTesting.BO, "CavsNation1");
        activity = Robolectric.buildActivity(WGUEventsActivity.class, open("yc://feature/MEMBER_EVENTS")).setup().get();
        TextView message = activity.findViewById(R.id.yinz_menu_activity_overlay_label);
        // The overlay label appears once loading has failed. The title still reads Member Events
        // even though this link passes no title.
        waitFor("the message", () -> message.isShown());
        assertEquals("Your member events could not be loaded.", message.getText().toString());
        assertEquals("Member Events", activity.getTitle().toString());
    }
}
