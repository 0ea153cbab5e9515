/*
 * One Gson-parsed notification, shown as a list row.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_NotificationModel {
    @SerializedName("Message")
    public String message;

    @SerializedName("Action")
    public int action;

    /**
     * Actions 3 and 7 split this on | into web game type, then game ID.
     */
    @SerializedName("ActionID")
    public String actionID;

    @SerializedName("IsRead")
    public boolean isRead;



}
