/*
 * Represents a single bid parsed from JSON: time, bid sequence number, price, IDs, status, the
 * bidding user and the previous highest bidder. Every key is optional, and absent or null keys
 * leave Java defaults. The exception is `status`, which becomes "" so that `isCurrent` and `isWon`
 * can call `equals` without a null check.
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIBid {
    public Date createdAt;
    public int currentBidNumber;
    public double price;
    public String ID;
    public String itemID;
    public String status;
    public Boolean isCurrentUserLoser = false;
    public IGIUserObject user;
    public IGIUserObject lastHighestBidder;
    public IGIRecommendedItem recommendedItem;


    public IGIBid(JSONObject json) {
        try {
            if (json.has("created_at") && !json.isNull("created_at")) {
                Long creationTime = json.getLong("created_at");
                createdAt = IGIUtils.dateFromTimeInterval(creationTime);
            }

            // `currentBidNumber` and `price` stay 0 when their keys are absent or null.
            if (json.has("current_bid_number") && !json.isNull("current_bid_number"))
                currentBidNumber = json.getInt("current_bid_number");

            if (json.has("id") && !json.isNull("id"))
                ID = json.getString("id");

            if (json.has("item_id") && !json.isNull("item_id"))
                itemID = json.getString("item_id");

            if (json.has("price") && !json.isNull("price"))
                price = json.getDouble("price");

            if (json.has("status") && !json.isNull("status")) {
                status = json.getString("status");
            } else {
                status = "";
            }

            if (json.has("user") && !json.isNull("user"))
                user = new IGIUserObject(json.getJSONObject("user"));

            // The previous highest bidder is parsed as its own user object from "last_highest",
            // separate from "user".
            if (json.has("last_highest") && !json.isNull("last_highest"))
                lastHighestBidder = new IGIUserObject(json.getJSONObject("last_highest"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Exact, case-sensitive match on the server status; an empty status counts as neither current
     * nor won.
     */
    public boolean isCurrent() {
        return status.equals("current");
    }

    public boolean isWon() {
        return status.equals("won");
    }
}
