package com.belravel.nba.mobile.application.activity;

import static com.belravel.nba.mobile.accounts.SignOnTesting.waitFor;
import static com.belravel.nba.mobile.application.activity.MemberTesting.open;
import static com.belravel.nba.mobile.application.activity.MemberTesting.settle;
import static com.belravel.nba.mobile.application.activity.MemberTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.tickets.hub.ExclusiveContentHomeActivity;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.fenbenor.cavaliers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The screens the member hub's rows open. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    /**
     * Runs before every test. signIn starts the stub server, requires a 200 from the member reset
     * call, then waits until the account manager reports the user as authenticated.
     */
    @Before
    public void signInAnn() throws Exception {
        signIn(MemberTesting.ANN, "WineAndGold16");
    }

    @Test
    public void perksOfTheMembersGroupAreLoadedWhenTheHubHasNotLoadedTheMember() {
        // Clearing the cached member makes the perks screen fetch the member itself. The last
        // assertion checks that by finding the member's full name back in the singleton.
        MemberDataSingleton.INSTANCE.setMember(null);
        Intent intent = open("yc://feature/MEMBER_PERKS?title=Member%20Perks");
        WGUPerksActivity perks = Robolectric.buildActivity(WGUPerksActivity.class, intent).setup().get();
        ListView list = perks.findViewById(R.id.wgu_perks_list);
        // The wait asks for exactly two rows, not just a non-null adapter, so the test does not
        // read the list while the fetch is still running.
        waitFor("the perks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // settle idles the main looper for 100 ms so the list lays out its rows before getChildAt
        // reads them.
        settle();
        assertEquals("Early Entry", ((TextView) list.getChildAt(0).findViewById(R.id.wgu_perk_name)).getText().toString());
        assertEquals("20% off at the team store.", ((TextView) list.getChildAt(1).findViewById(R.id.wgu_perk_description)).getText().toString());
        assertEquals("Ann Fan", MemberDataSingleton.INSTANCE.getMember().FullName);
    }

    @Test
    public void exclusiveContentListsItsItemsAndOpensThem() {
        // The url parameter is percent-encoded. It decodes to the stub server's exclusives
        // endpoint with application=NBA_CLE.
        Intent intent = open("yc://feature/STH_EXCLUSIVES?shouldLaunchBarCode=false&title=Exclusives"
                + "&url=http%3A%2F%2Flocalhost%3A8765%2Fsignon%2Fmember%2Fexclusives%3Fapplication%3DNBA_CLE");
        ExclusiveContentHomeActivity exclusives = Robolectric.buildActivity(ExclusiveContentHomeActivity.class, intent).setup().get();
        ListView list = exclusives.findViewById(R.id.ticket_home_list_view);
        waitFor("the items", () -> list.getCount() == 2);
        settle();
        assertEquals("Exclusives", exclusives.getTitle().toString());
        // Row 0 must start a WebActivity for that item's page. The started Intent is read from the
        // shadow, not followed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(exclusives).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8765/signon/member/page/locker-room", page.getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void barcodePageIsAskedForWithTheAccountsTicket() {
        Intent intent = open("yc://feature/STH_HUB?shouldLaunchBarCode=true&title=My%20Barcode"
                + "&url=http%3A%2F%2Flocalhost%3A8765%2Fsignon%2Fmember%2Fbarcode%3Fapplication%3DNBA_CLE");
        STHBarcodeActivity barcode = Robolectric.buildActivity(STHBarcodeActivity.class, intent).setup().get();
        // The barcode page loads into a WebView, and its shadow records the last URL and extra
        // headers, so the request can be checked directly.
        ShadowWebView web = shadowOf((WebView) barcode.findViewById(R.id.web_activity_webview));
        assertEquals("http://localhost:8765/signon/member/barcode?application=NBA_CLE", web.getLastLoadedUrl());
        // The page request must carry the cached access ticket in X-BelraVel-Ticket, the same
        // header MemberTesting sends to the stub server.
        assertEquals(BelravelAccountManager.getCachedAccessTicket(), web.getLastAdditionalHttpHeaders().get("X-BelraVel-Ticket"));
        assertEquals("My Barcode", barcode.getTitle().toString());
    }

    @Test
    public void hubLinkWithoutTheBarcodeFlagOpensTheHub() {
        Intent intent = open("yc://feature/STH_HUB?title=Wine%20%26%20Gold%20United"
                + "&url=http%3A%2F%2Flocalhost%3A8765%2Fsignon%2Fmember%2Fhub%3Fapplication%3DNBA_CLE");
        // Only the Intent is checked here. With no shouldLaunchBarCode parameter, the STH_HUB link
        // resolves to the hub activity, and %26 in the title decodes to an ampersand.
        assertEquals(WGUHubActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Wine & Gold United", intent.getStringExtra("Ticket hub home activity title"));
    }

    @Test
    public void walletOpensTheMembersCardPass() {
        // The test waits for the wallet activity to finish. It then reads the ACTION_VIEW Intent
        // that activity started for the member's wallet-card page.
        AddToWalletUrbanAirshipActivity wallet = Robolectric.buildActivity(AddToWalletUrbanAirshipActivity.class,
                open("yc://feature/UA_WALLET")).setup().get();
        waitFor("the card", wallet::isFinishing);
        Intent pass = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pass.getAction());
        assertEquals("http://localhost:8765/signon/member/page/wallet-card", pass.getDataString());
    }
}
