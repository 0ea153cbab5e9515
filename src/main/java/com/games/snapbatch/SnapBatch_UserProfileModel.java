/*
 * Holds one player's profile and game statistics. When Gson reads JSON into it, each field takes
 * the key named in its SerializedName; absent keys leave strings null and numbers zero.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_UserProfileModel {
	@SerializedName("Username")
	public String username;
	
	@SerializedName("City")
	public String city;
	
	@SerializedName("NumberCorrect")
	public int numberCorrect;
	
	@SerializedName("NumberofChallenges")
	public int numberofChallenges;
	
	@SerializedName("JoinDate")
	public String joinDate;
	
	@SerializedName("ProfileImage")
	public String ProfileImage;
	
	@SerializedName("AccountGameStatus")
	public int accountGameStatus;
	
	@SerializedName("TwitterHandle")
	public String TwitterHandle;
	
	@SerializedName("GamesPlayed")
	public int gamesPlayed;
	
	@SerializedName("TotalPoints")
	public int totalPoints;
	
	@SerializedName("WinningPercentage")
	public float winningPercentage;
}
