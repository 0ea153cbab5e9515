/*
 * Holds one challenge entry that Gson reads from the server's JSON array; each SerializedName
 * gives the JSON key for its field, for example UserID for userID.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_ChallengePickerModel 
{
	@SerializedName("UserID")
    public String userID;

	@SerializedName("Username")
    public String userName;

	@SerializedName("PictureUrl")
    public String pictureUrl;

	@SerializedName("WebGameType")
    public String webGameType;

	@SerializedName("PointValue")
    public int pointValue;

	@SerializedName("AccountGameStatus")
    public int accountGameStatus;

	@SerializedName("ChallengeRequest")
    public String challengeRequest;
}
