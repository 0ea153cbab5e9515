/*
 * Holds one game-list entry that Gson reads from the game service's JSON array, with each
 * annotated field bound to the key in its annotation; the list fragment reads gameID, webGameType,
 * eventID and eventName from it when a group is tapped.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_GameListModel {
    @SerializedName("EventID")
    public String eventID;
    /**
     * Bound to the ExpireTime key.
     */
    @SerializedName("ExpireTime")
    public String elapseTime;
    /**
     * Has no annotation, so Gson binds it to a JSON key spelled timer.
     */
    public String timer;
    @SerializedName("CompleteGameColor")
    public int completeGameColor;
    @SerializedName("EventImage")
    public String eventImage;
    @SerializedName("EventDate")
    public String eventDate;
    @SerializedName("EventName")
    public String eventName;
    @SerializedName("GameID")
    public String gameID;
    @SerializedName("IsExpired")
    public boolean isExpired;
    @SerializedName("PointValue")
    public String pointValue;
    @SerializedName("WebGameType")
    public String webGameType;
    @SerializedName("GameTitle")
    public String gameTitle;
    @SerializedName("Question")
    public String question;
    @SerializedName("AllowChallenges")
    public boolean allowChallenges;
    @SerializedName("IsPoll")
    public boolean isPoll;
    @SerializedName("GameQuestionType")
    public int gameQuestionType;
    @SerializedName("PointsEarned")
    public String pointsEarned;
}
