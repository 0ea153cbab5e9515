/*
 * Extends the base item with a closing time, starting and reserve prices, the round history and
 * the current round, and keeps the current round live through Pusher. The constructor parses the
 * JSON and, for non-request items, subscribes to `channelName` and binds a listener to
 * "<channel>_auction_placed". Each event replaces `currentAuction`, sets the item status from the
 * round's status, and broadcasts a local "NewAuctionCreated" intent carrying the item `ID` and the
 * raw event JSON. Display helpers turn the current round into price and countdown strings. Joined
 * rounds are recorded per user in shared preferences.
 */
package quadatro.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIAuctionItemObject extends IGIItemObject {
    public Date closesAt;
    public double startingPrice = 0;
    public double reservePrice = 0;
    public ArrayList<IGIAuction> auctions;
    public IGIAuction currentAuction;

    public JSONObject lastBidInfo;

    public IGIAuctionItemObject() {}

    public IGIAuctionItemObject(JSONObject jsonObject) {
        super(jsonObject);

        try {

            if (jsonObject.has("closes_at") && !jsonObject.isNull("closes_at")){
                Long closesAtTimeInterval = jsonObject.getLong("closes_at");
                closesAt = IGIUtils.dateFromTimeInterval(closesAtTimeInterval);
            }

            // `channelName` is inherited. It must be set here before `initializePusher` subscribes
            // with it.
            if (jsonObject.has("channel_name") && !jsonObject.isNull("channel_name"))
                channelName = jsonObject.getString("channel_name");

            if (jsonObject.has("price") && !jsonObject.isNull("price")) {
                startingPrice = jsonObject.getDouble("price");
            } else {
                startingPrice = 0;
            }

            if (jsonObject.has("reserve_price") && !jsonObject.isNull("reserve_price")) {
                reservePrice = jsonObject.getDouble("reserve_price");
            }

            // "auctions" and "current_auction" are required. If either is missing, the
            // `JSONException` skips every later step, including the Pusher subscription.
            JSONArray auctionsJsonArray = jsonObject.getJSONArray("auctions");
            auctions = new ArrayList<>();
            for (int i = 0; i < auctionsJsonArray.length(); i++) {

                JSONObject auctionObj = (JSONObject) auctionsJsonArray.get(i);
                IGIAuction auction = new IGIAuction(auctionObj);
                auctions.add(auction);
            }

            JSONObject currentJSON = jsonObject.getJSONObject("current_auction");
            currentAuction = new IGIAuction(currentJSON);

            // Request items do not subscribe to Pusher here
            if (!isRequestItem) {
                initializePusher();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected  void initializePusher() {
        // Now subscribe to pusher channel
        pusherEventListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(PusherEvent pusherEvent) {
                System.out.println("Received event with data: " + pusherEvent.getData());

                try {
                    JSONObject jsonObject = new JSONObject(pusherEvent.getData());
                    // Keeps the whole event payload, before narrowing to "data", because the
                    // broadcast sends this outer object.
                    lastBidInfo = jsonObject;
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONObject auctionJSON = jsonObject.getJSONObject("auction");
                    currentAuction = new IGIAuction(auctionJSON);

                    if (jsonObject.has("recommended_item"))
                        currentAuction.recommendedItem = new IGIRecommendedItem(jsonObject.getJSONObject("recommended_item"));

                    if (jsonObject.has("loser_user_ids")) {
                        // Example: "12,34" splits into "12" and "34". The match against
                        // `currentUser.ID` is exact, so a space after a comma would stop it
                        // matching.
                        String[] loserIDsStrs = jsonObject.getString("loser_user_ids").split(",");
                        List<String> loserIDs = Arrays.asList(loserIDsStrs);

                        if (IGIManager.getInstance().currentUser != null) {
                            if (loserIDs.contains(IGIManager.getInstance().currentUser.ID)) {
                                currentAuction.isCurrentUserLoser = true;
                            }
                        }
                    }

                    // The item status mirrors the round: won or closed gives "closed", anything
                    // else "open". A "payment_failed" `item_status` then overrides either.
                    if (currentAuction.isWon() || currentAuction.isClosed()) {
                        status = "closed";
                    } else {
                        status = "open";
                    }

                    if (jsonObject.has("item_status")) {
                        if (jsonObject.getString("item_status").equals("payment_failed")) {
                            status = "payment_failed";
                        }
                    }

                    broadCastAuctionItemUpdate();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Subscribes only after the listener exists, then binds it to the item-specific event
        // name.
        pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);

        String eventName = channelName + "_auction_placed";
        pusherChannel.bind(eventName, pusherEventListener);

    }

    private void broadCastAuctionItemUpdate() {
        // Broadcast Notification
        Intent intent = new Intent("NewAuctionCreated");
        intent.putExtra("auction_item_id", ID);
        intent.putExtra("auction_current_auction", lastBidInfo.toString());
        LocalBroadcastManager.getInstance(IGIManager.getInstance().context).sendBroadcast(intent);

    }

    /**
     * Milliseconds until the current round's `nextAuctionAt`, as computed by `IGIUtils` against
     * now; 0 when there is no current round.
     */
    public long remainingTimeInMilliSecs() {
        if (currentAuction == null) return 0;
        return IGIUtils.timeInMilliSecBetweenDates(currentAuction.nextAuctionAt, new Date());
    }

    public String remainingTimeAsString () {
        long remainingTimeMilliSecs = remainingTimeInMilliSecs();

        // Display time left between auctions
        if (remainingTimeMilliSecs > 0) {
            return IGIUtils.hourAndMinutesStringFromInterval(remainingTimeMilliSecs);

        } else if (currentAuction != null && currentAuction.round >= 1) {
            return "Loading Next Round";
        } else {
            return "Waiting";
        }
    }

    public boolean isOpen() {
        return status.equals("open");
    }

    public boolean isPublished() {
        return status.equals("published");
    }

    public boolean isClosed() {
        return status.equals("closed");
    }

    public boolean isPaymentFailed() {
        return status.equals("payment_failed");
    }

    public String priceString() {
        // Example: a price of 12.5 gives "$ 12.50". No locale is passed, so the default locale's
        // decimal separator is used.
        return String.format("$ %.2f", currentAuction.price);
    }

    public String priceTitleString() {
        return "Current Flash Auction Bid:";
    }

    public String timeLeftTitleString() {
        if (isPublished()) {
            return "Round starting in:";
        }

        return "Round time remaining:";
    }

    public String timeLeftString() {
        // Outside the open and published states the result is decided by the reserve. Example:
        // reserve 50 and price 42 gives "Min bid not reached"; price 50 or more gives "Sold".
        if (!isOpen() && !isPublished()) {
            if (currentAuction.price < reservePrice) {
                return "Min bid not reached";
            } else {
                return "Sold";
            }
        }

        return remainingTimeAsString();
    }

    public boolean hasJoined(Context context) {
        // Joined state is stored locally per user, item and round

        if (IGIManager.getInstance().currentUser == null) return false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key combines user, item and round. Example: user "u1", item "i9", round 3 gives
        // "u1_i9_3", so each new round starts as not joined.
        boolean isJoined = preferences.getBoolean(IGIManager.getInstance().currentUser.ID + "_" + ID + "_" + currentAuction.round, false);

        return isJoined;
    }

    public void joinRound(Context context) {
        if (IGIManager.getInstance().currentUser == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IGIManager.getInstance().currentUser.ID + "_" + ID + "_" + currentAuction.round, true);
        // `apply` writes in the background, but the in-memory value is updated at once, so
        // `hasJoined` sees it immediately.
        editor.apply();
    }

    @Override
    public void unbindEventListening() {
        try {
            // Rebuilt exactly as in `initializePusher`; the name must match for `unbind` to detach
            // the listener.
            String eventName = channelName + "_auction_placed";

            if (pusherChannel != null) {
                pusherChannel.unbind(eventName, pusherEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
