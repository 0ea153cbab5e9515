/*
 * Tests the member hub list. build starts the hub from an Intent, waits until the list has rows
 * and settles the layout; text, links and tap then read or click the rows on screen. Row 0 is the
 * welcome card, row 1 the game, and link rows follow, each found by its category title view. ANN's
 * hub link opens the hub directly. BO's link lands on the sign-on activity instead, so that test
 * builds the hub itself from extras.
 */
package com.belravel.nba.mobile.application.activity;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static com.belravel.nba.mobile.application.activity.MemberTesting.open;
import static com.belravel.nba.mobile.application.activity.MemberTesting.settle;
import static com.belravel.nba.mobile.application.activity.MemberTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.application.sso.AWSCognitoSSoActivity;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall screen keeps every hub row laid out, because text, links and tap use getChildAt, which
 * only sees rows on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WGUHubActivityTest {

    /**
     * The url parameter decodes to the stub server's hub endpoint with application=NBA_CLE. The
     * title decodes to "Wine & Gold United".
     */
    private static final String HUB_LINK = "yc://feature/STH_HUB?shouldLaunchBarCode=false&title=Wine%20%26%20Gold%20United"
            + "&url=http%3A%2F%2Flocalhost%3A8765%2Fsignon%2Fmember%2Fhub%3Fapplication%3DNBA_CLE";

    private WGUHubActivity hub;
    private ListView list;

    private void build(Intent intent) {
        hub = Robolectric.buildActivity(WGUHubActivity.class, intent).setup().get();
        list = hub.findViewById(R.id.ticket_home_list_view);
        // Rows come from an asynchronous load, so the count is polled first and settle then lays
        // the rows out.
        waitFor("the hub's rows", () -> list.getCount() > 0);
        settle();
    }

    /** The text of the view (id) in the hub's row at this position. */
    private String text(int position, int id) {
        // position is a child index, which equals the adapter position only while the list is
        // scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The titles of the link rows. */
    private String links() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the category title view are skipped, so the result holds link titles
            // only, joined by '|'.
            TextView t = list.getChildAt(i).findViewById(R.id.exclusive_category_title);
            if (t != null) s.append(s.length() == 0 ? "" : "|").append(t.getText());
        }
        return s.toString();
    }

    private Intent tap(int position) {
        // The child index is also passed as the adapter position, which holds while the list is
        // unscrolled.
        list.performItemClick(list.getChildAt(position), position, 0);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void memberSeesWelcomeCardGameAndLinksAndARowOpensItsLink() throws Exception {
        signIn(MemberTesting.ANN, "WineAndGold16");
        Intent intent = open(HUB_LINK);
        assertEquals(WGUHubActivity.class.getName(), intent.getComponent().getClassName());
        build(intent);
        assertEquals("Wine & Gold United", hub.getTitle().toString());

        // The welcome card fills in after the member loads; the account number being shown marks
        // that point.
        waitFor("the member", () -> list.getChildAt(0).findViewById(R.id.wgu_account_no).isShown());
        assertEquals("Ann Fan", text(0, R.id.wgu_user_name));
        assertEquals("LEGEND WGU MEMBER", text(0, R.id.wgu_member_level));
        assertEquals("Sam Rep (SMS)", text(0, R.id.wgu_rep_name));
        assertEquals("Account: 7700123", text(0, R.id.wgu_account_no));
        // Loading the hub also stores the member's level in the shared singleton.
        assertEquals(WGUHubActivity.Legend, MemberDataSingleton.INSTANCE.getLevel());

        assertEquals("Cavaliers", text(1, R.id.schedule_item_right_team));
        assertEquals("Pistons", text(1, R.id.schedule_item_left_team));
        assertEquals("79", text(1, R.id.schedule_item_right_team_score));
        assertTrue(links().startsWith("Member Events|Member Perks|"));
        assertTrue(links().endsWith("|Add My Card to Wallet"));
        // Link rows whose titles contain these words must be left out for this member.
        assertFalse(links().contains("Apple Wallet"));
        assertFalse(links().contains("Tablet"));

        // Row 1 opens game stats with the game id extra. Row 2, the first link row, opens the
        // events screen with the title from its link.
        Intent game = tap(1);
        assertEquals(GameStatsTabActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("0022400561", game.getStringExtra("Game stats tab activity extra game id"));
        Intent events = tap(2);
        assertEquals(WGUEventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("Member Events", events.getStringExtra(WGUEventsActivity.EXTRA_TITLE));
    }

    @Test
    public void accountWithoutMembershipSeesItsProfileCardAndTheRowsForNonHolders() throws Exception {
        signIn(MemberTesting.BO, "CavsNation1");
        Intent landing = open(HUB_LINK);
        // For an account without membership, the hub link does not open the hub. It goes to the
        // sign-on activity, carrying the feature id and the full link.
        assertEquals(AWSCognitoSSoActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("STH_HUB", landing.getStringExtra(AWSCognitoSSoActivity.EXTRA_FEATURE_ID));
        assertEquals(HUB_LINK, landing.getStringExtra(AWSCognitoSSoActivity.AWS_COGNITO_SSO_FEATURE_YCURL));

        // The hub is then built directly from the title and hub URL extras.
        build(new Intent().putExtra(WGUHubActivity.EXTRA_TITLE, "Wine & Gold United")
                .putExtra(WGUHubActivity.EXTRA_HUB_URL, "http://localhost:8765/signon/member/hub?application=NBA_CLE"));
        // Without membership, the level line shows the profile label and the chat button is gone.
        assertEquals("My Cavs.com Profile", text(0, R.id.wgu_member_level));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.chat_button).getVisibility());
        assertTrue(links().contains("Become a Season Ticket Holder"));
        assertFalse(links().contains("My Season Ticket Barcode"));

        ((View) hub.findViewById(R.id.view_button_titlebar_icon).getParent()).performClick();
        assertEquals(ApplicationSettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }
}
