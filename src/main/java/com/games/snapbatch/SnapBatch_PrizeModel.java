/*
 * Gson mapping of one prize entry: its EventTitle and Message strings.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_PrizeModel {

    @SerializedName("EventTitle")
    public String eventTitle;
    @SerializedName("Message")
    public String message;
}
