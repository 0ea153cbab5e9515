package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/**
 * Bus event: a sign-in was started with this kind of account.
 */
public class AnalyticsEventSSOLogin {

    public final AuthenticationType type;

    public AnalyticsEventSSOLogin(AuthenticationType type) {
        this.type = type;
    }
}
