/*
 * Gson target for challenge responses: past challenges and pending invites, each left null when
 * its key is absent.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SnapBatch_ChallengeModel {
    @SerializedName("GameChallegeHistory")
    public ArrayList<SnapBatch_ChallengeListModel> HistoryChallenges;

    @SerializedName("PendingChallenges")
    public ArrayList<SnapBatch_ChallengeListModel> PendingChallenges;
}
