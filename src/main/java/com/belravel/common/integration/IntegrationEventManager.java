package com.belravel.common.integration;

import com.belravel.common.android.util.DLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Action events for the app's third-party integrations (push tags registered, SSO login, ...).
 * Each goes to the log and to the integration registered for its type, if any.
 */
public class IntegrationEventManager {

    /** An integration that takes the action events of one type. */
    public interface ActionEventListener {
        void onActionEvent(Object payload);
    }

    private static final Map<String, ActionEventListener> listeners = new HashMap<String, ActionEventListener>();

    /** The integration that takes the events of this type (one per type; a later one replaces it). */
    public static synchronized void registerActionEventListener(String type, ActionEventListener listener) {
        listeners.put(type, listener);
    }

    public static void performActionEvent(String type, Object payload) {
        DLog.v("IntegrationEvent", type + ": " + payload);
        ActionEventListener listener;
        synchronized (IntegrationEventManager.class) {
            listener = listeners.get(type);
        }
        if (listener != null) listener.onActionEvent(payload);
    }
}
