/*
 * Holds one leaderboard row as Gson fills it from the annotated JSON keys; points and streak stay
 * strings, while the game status is an int.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_LeaderListModel {

	@SerializedName("Points")
	public String points;
	@SerializedName("PictureUrl")
	public String pictureUrl;
	@SerializedName("Streak")
	public String streak;
	@SerializedName("GameStatus")
	public int gameStatus;
	@SerializedName("Username")
	public String userName;
	@SerializedName("UserID")
	public String userID;
}
