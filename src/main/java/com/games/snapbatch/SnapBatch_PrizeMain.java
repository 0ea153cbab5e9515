/*
 * Gson mapping of a prize response: a no-prizes message and the EventPrizes array.
 */
package com.games.snapbatch;

import com.google.gson.annotations.SerializedName;

public class SnapBatch_PrizeMain {

    @SerializedName("NoPrizesMessage")
    public String NoPrizesMessage;
    @SerializedName("EventPrizes")
    public SnapBatch_PrizeModel[] PrizeList;
}
