/*
 * RSVP state of an event mapped by Gson; status and feedback are public, and the update time is
 * package-private.
 */
package com.belravel.nba.mobile.application.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WGUEventRSVP {
    @SerializedName("LastUpdateTime") Date lastUpdateTime;
    @SerializedName("Status") public String status;
    @SerializedName("Feedback") public String feedback;
}
