package com.belravel.common.integration;

import com.belravel.common.android.util.DLog;

/**
 * Action events for the app's third-party integrations (push tags registered, SSO login, ...).
 * This app registers no integration that takes them, so they go to the log.
 */
public class IntegrationEventManager {

    public static void performActionEvent(String type, Object payload) {
        DLog.v("IntegrationEvent", type + ": " + payload);
    }
}
