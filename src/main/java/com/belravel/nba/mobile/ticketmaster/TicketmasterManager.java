package com.belravel.nba.mobile.ticketmaster;

import com.belravel.common.android.thirdparty.YinzSSOIntegrationManager;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.ProfileValue;

/**
 * The Ticketmaster account linked with the signed-in account (its TICKETMASTER profile segment).
 */
public class TicketmasterManager {

    /** The Ticketmaster account's email, or null when none is linked. Blocking: call it off the UI thread. */
    public static String getUserEmail() {
        ProfileValue email = BelravelAccountManager.getProfileSegmentObservable(YinzSSOIntegrationManager.SEGMENT_TICKETMASTER)
                .toBlocking().first().get(YinzSSOIntegrationManager.KEY_EMAIL);
        return email == null ? null : email.value;
    }
}
