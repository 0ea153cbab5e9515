/*
 * Gson fills this from one leaderboard page's JSON, each field keyed by its SerializedName.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_LeaderboardModel {
    @SerializedName("LeaderBoardTitle")
    public String LeaderBoardTitle;

    @SerializedName("MyPoints")
    public int MyPoints;

    @SerializedName("MyPosition")
    public int MyPosition;

    /**
     * Rows appended to the scrolling leaderboard list.
     */
    @SerializedName("Leaders")
    public SnapBatch_LeaderListModel[] Leaders;
}
