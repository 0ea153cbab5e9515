package com.belravel.nba.mobile.application;

import org.json.JSONObject;

/**
 * A screen that asks the member why they are not going to an event. The answer goes into the
 * event's RSVP object (its "Feedback").
 */
public interface FeedbackInterface {

    void showFeedback(JSONObject rsvp);
}
