/*
 * Event venue mapped by Gson, with Id, Name, Address, City, State and Zip bound to package-private
 * string fields.
 */
package com.belravel.nba.mobile.application.data;

import com.google.gson.annotations.SerializedName;

public class WGUEventLocation {
    @SerializedName("Id") String id;
    @SerializedName("Name") String name;
    @SerializedName("Address") String address;
    @SerializedName("City") String city;
    @SerializedName("State") String state;
    @SerializedName("Zip") String zip;
}
