/*
 * Event contact mapped by Gson, with @SerializedName binding capitalized JSON keys, including a
 * LastUpdateTime date, to package-private fields.
 */
package com.belravel.nba.mobile.application.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WGUEventContact {
    @SerializedName("Id") String id;
    @SerializedName("Name") String name;
    @SerializedName("Phone") String phone;
    @SerializedName("Email") String email;

    @SerializedName("LastUpdateTime") Date lastUpdateTime;
}
