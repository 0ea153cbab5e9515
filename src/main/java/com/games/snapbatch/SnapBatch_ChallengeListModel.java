/*
 * Holds one challenge record as Gson reads it from the server's JSON; each SerializedName gives
 * the JSON key, so a Java name may differ from its key, as answerType is read from GameAnswerType.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_ChallengeListModel {

    @SerializedName("ChallengeID")
    public String challengeID;

    @SerializedName("GameID")
    public String gameID;

    @SerializedName("ChallengerID")
    public String challengerID;

    @SerializedName("ChallengerUsername")
    public String challengerUsername;

    @SerializedName("ChallengeeID")
    public String challengeeID;

    @SerializedName("WebGameType")
    public String webGameType;

    /**
     * Shown in the pending-invite dialog as the points lost on a loss.
     */
    @SerializedName("AmountLose")
    public int amountLose;

    @SerializedName("ChallengeResult")
    public int challengeResult;

    @SerializedName("Message")
    public String message;

    @SerializedName("GameTitle")
    public String gameTitle;

    @SerializedName("QuestionType")
    public int questionType;

    @SerializedName("GameAnswerType")
    public int answerType;
}
