/*
 * Represents one auction round parsed from JSON: creation and next-round times, price, round
 * number, participant count and status. Absent or null keys leave Java defaults, except `price`,
 * which is set to 0 explicitly. A winner is parsed only when the status is "won".
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIAuction implements Serializable {
    public Date createdAt;
    public Date nextAuctionAt;
    public double price;
    public int round;
    public int userCount;
    public String status;
    public Boolean isCurrentUserLoser = false;
    public IGIRecommendedItem recommendedItem;
    public IGIUserObject winner;


    public IGIAuction(JSONObject json) {
        try {
            if (json.has("created_at") && !json.isNull("created_at")) {
                // Epoch values are converted through `IGIUtils.dateFromTimeInterval`.
                Long creationTime = json.getLong("created_at");
                createdAt = IGIUtils.dateFromTimeInterval(creationTime);
            }

            if (json.has("next_auction_at") && !json.isNull("next_auction_at")) {
                Long next_auction_at = json.getLong("next_auction_at");
                nextAuctionAt = IGIUtils.dateFromTimeInterval(next_auction_at);
            }

            if (json.has("price") && !json.isNull("price")) {
                price = json.getDouble("price");
            } else {
                price = 0;
            }

            if (json.has("round") && !json.isNull("round")) {
                round = json.getInt("round");
            }

            if (json.has("status") && !json.isNull("status")) {
                status = json.getString("status");
            }

            if (json.has("users_count") && !json.isNull("users_count")) {
                userCount =  json.getInt("users_count");
            }

            // Relies on `status` having been parsed just above. A won round must carry a "winner"
            // object holding a "user" object, or the `JSONException` is logged and `winner` stays
            // null.
            if (isWon()) {
                winner = new IGIUserObject(json.getJSONObject("winner").getJSONObject("user"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        // Calls `equals` on `status` itself, so it needs `status` set. `isWon` and `isClosed`
        // compare from the literal and simply return false when it is null.
        return status.equals("open");
    }

    public boolean isWon() {
        return "won".equals(status);
    }

    public boolean isClosed() {
        return "closed".equals(status);
    }

}
