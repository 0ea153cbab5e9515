/*
 * Carries the account settings read from and sent back to the server. Gson fills each field from
 * the JSON key named in its SerializedName, and UpdateSettingsTask edits these fields before
 * resending them.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_SettingsModel {

	@SerializedName("AccountID") 
	public String accountId;
	
	@SerializedName("FirstName")
	public String firstName;
	
	@SerializedName("LastName")
	public String lastName;
	
	@SerializedName("Email")
	public String emailAddress;
	
	@SerializedName("Username")
	public String userName;
	
	@SerializedName("ZipCode")
	public String zipCode;
	
	@SerializedName("TwitterHandle")
	public String twitterHandle;
	
	@SerializedName("AllowNotifications")
	public boolean allowNotification;
	
	@SerializedName("AllowChallenges")
	public boolean allowChallenges;
	
	@SerializedName("AllowOffers")
	public boolean allowOffers;
	
}
