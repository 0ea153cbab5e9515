package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/**
 * Bus event: a sign-in or a registration ended, well or not.
 */
public class AnalyticsEventSSOAuthComplete {

    public final boolean success;
    public final AuthenticationType type;
    public final boolean isRegistration;

    public AnalyticsEventSSOAuthComplete(boolean success, AuthenticationType type, boolean isRegistration) {
        this.success = success;
        this.type = type;
        this.isRegistration = isRegistration;
    }
}
