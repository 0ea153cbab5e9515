/*
 * Holds a leader's profile statistics as Gson fills them from the annotated JSON keys. The join
 * date stays a string, the winning percentage is a float and the counts are ints.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_LeaderProfileModel {

	@SerializedName("Username")
	public String username;
	@SerializedName("City")
	public String city;
	@SerializedName("WinningPercentage")
	public float winningPercentage;
	@SerializedName("GamesPlayed")
	public int gamesPlayed;
	@SerializedName("JoinDate")
	public String dateJoined;
	@SerializedName("TotalPoints")
	public int totalPoints;
	@SerializedName("NumberofChallenges")
	public int numberChallenges;
	@SerializedName("NumberCorrect")
	public int numberCorrect;
}
