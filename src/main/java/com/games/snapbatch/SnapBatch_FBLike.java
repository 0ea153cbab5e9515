/*
 * Holds one liked page from JSON; Gson fills the annotated fields by their serialized names, and
 * AccountID and DateLiked only by field name.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SnapBatch_FBLike {

	@SerializedName("category")
	public String Category;
	@SerializedName("name")
	public String Name;
	@SerializedName("id")
	public String ID;
	public String AccountID;
	@SerializedName("created_time")
	public String LikeDateString;
	public Date DateLiked;

}
