/*
 * Models one auction lot on top of the base item parsing. It adds start and reserve prices, a bid
 * denomination percentage, a closing time, the bid history and the current bid. Unless the lot is
 * a request item, the constructor subscribes to a Pusher channel. Each bid event replaces
 * currentBid, may move closesAt, sets status, recomputes userBidValue and sends a local
 * NewBidPlaced broadcast. The price helpers branch on currentBid.ID being null, which marks a lot
 * with no bid yet, and the display strings build on them. unbindEventListening detaches the
 * listener by rebuilding the same event name.
 */
package quadatro.model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIBidItemObject extends IGIItemObject
{

    /**
     * Stays 0 when price is absent or null; with no bid yet it is both the shown amount and the
     * next bid.
     */
    public double startingPrice = 0;
    public double reservePrice = 0;
    public Date startAt;
    public double bidDomination;
    public Date closesAt;
    public IGIBid currentBid;
    /**
     * Amount of the user's next bid, recomputed from nextBidAmout after parsing and after every
     * bid event.
     */
    public double userBidValue;
    /**
     * Raw payload of the last bid event; null until one arrives, and broadCastBidItemUpdate reads
     * it.
     */
    public JSONObject lastBidInfo;
    /**
     * Stays null when bid_history has no bids key.
     */
    public ArrayList<IGIBid> bids;

    public IGIBidItemObject(JSONObject bidItemObject)
    {
        super(bidItemObject);
        // Any JSONException ends parsing at the failing key, so later fields keep their defaults
        // and no channel is subscribed; bid_denomination, closes_at, bid_history and current_bid
        // are required.
        try
        {
            if (bidItemObject.has("start_at") && !bidItemObject.isNull("start_at"))
            {
                this.startAt = IGIUtils.dateFromTimeInterval(bidItemObject.getLong("start_at"));
            }
            if (bidItemObject.has("price") && !bidItemObject.isNull("price"))
            {
                this.startingPrice = bidItemObject.getDouble("price");
            }
            if (bidItemObject.has("reserve_price") && !bidItemObject.isNull("reserve_price"))
            {
                this.reservePrice = bidItemObject.getDouble("reserve_price");
            }
            this.bidDomination = bidItemObject.getDouble("bid_denomination");
            this.closesAt = IGIUtils.dateFromTimeInterval(bidItemObject.getLong("closes_at"));
            JSONObject currentBidObject;
            JSONObject bidHstory = bidItemObject.getJSONObject("bid_history");
            if (bidHstory.has("bids"))
            {
                JSONArray bids = bidItemObject.getJSONObject("bid_history").getJSONArray("bids");
                JSONObject bidObject;
                this.bids = new ArrayList<>();
                for (int i = 0; i < bids.length(); i++)
                {
                    bidObject = (JSONObject) bids.get(i);
                    this.bids.add(new IGIBid(bidObject));
                }
            }
            currentBidObject = bidItemObject.getJSONObject("current_bid");
            this.currentBid = new IGIBid(currentBidObject);

            if (bidItemObject.has("channel_name") && !bidItemObject.isNull("channel_name"))
            {
                this.channelName = bidItemObject.getString("channel_name");
            }

            // Must come after current_bid is parsed, since nextBidAmout reads currentBid.ID.
            this.userBidValue = this.nextBidAmout();

            // channelName has to be set first because the subscription is made with it.
            if (!this.isRequestItem)
            {
                this.initializePusher();
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializePusher()
    {
        pusherEventListener = new SubscriptionEventListener()
        {
            @Override
            public void onEvent(PusherEvent event)
            {
                System.out.println("Received event with data: " + event.getData());
                try
                {
                    // Stored before broadcasting because the broadcast sends it as its
                    // bid_current_bid extra.
                    lastBidInfo = new JSONObject(event.getData());
                    JSONObject dataObject = lastBidInfo.getJSONObject("data");
                    JSONObject bidInfo = dataObject.getJSONObject("bid");
                    // A bid event may extend the closing time; without closes_at the old value
                    // stays.
                    if (dataObject.has("closes_at"))
                    {
                        closesAt = IGIUtils.dateFromTimeInterval(dataObject.getLong("closes_at"));
                    }
                    currentBid = new IGIBid(bidInfo);

                    if (dataObject.has("recommended_items"))
                    {
                     JSONObject recommendedItems = dataObject.getJSONObject("recommended_items");
                       // Only the current user's entry counts: when that user's ID is a key, the
                       // recommendation is attached to the new bid and the bid is flagged with
                       // isCurrentUserLoser.
                       if (recommendedItems.has(IGIManager.getInstance().currentUser.ID)){
                           JSONObject currentUserRecommendedItem = recommendedItems.getJSONObject(IGIManager.getInstance().currentUser.ID);
                           currentBid.recommendedItem = new IGIRecommendedItem(currentUserRecommendedItem);
                           currentBid.isCurrentUserLoser = true;
                       }
                    }
                    // item_status is required; if it is missing, the exception skips the
                    // userBidValue update and the broadcast, though currentBid has already been
                    // replaced.
                    status = dataObject.getString("item_status");
                    userBidValue = nextBidAmout();
                    broadCastBidItemUpdate();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);
        // Event names are the channel name plus a suffix, e.g. channel lot7 gives lot7_bid_placed;
        // unbindEventListening rebuilds the same string.
        String event = channelName + "_bid_placed";
        pusherChannel.bind(event, pusherEventListener);
    }


    private void broadCastBidItemUpdate()
    {
        // Receivers registered for NewBidPlaced get the lot ID and the raw event JSON as a string.
        Intent intent = new Intent("NewBidPlaced");
        intent.putExtra("bid_item_id", ID);
        intent.putExtra("bid_current_bid", lastBidInfo.toString());
        LocalBroadcastManager.getInstance(IGIManager.getInstance().context).sendBroadcast( intent);
    }

    public IGIBidItemObject()
    {
        super();
    }

    public double currentBidAmount()
    {
        // With no bid yet, the starting price counts as the current amount.
        if (this.currentBid.ID == null)
        {
            return this.startingPrice;
        }
        return this.currentBid.price;
    }

    /**
     * Worked case: denomination 5 and a current bid of 30 give an increment of ceil(1.5) = 2, so
     * the next bid is 32; with no bid the next bid is the starting price itself.
     */
    public double nextBidAmout()
    {
        if (this.currentBid.ID == null)
        {
            return this.startingPrice;
        }
        double bidIncrement = bidIncrement();
        // ceil already makes any positive increment at least 1, so this floor only matters when
        // the product is zero or negative, e.g. a zero denomination.
        if (bidIncrement < 1)
        {
            bidIncrement = 1;
        }
        return this.currentBidAmount() + bidIncrement;
    }

    /**
     * bidDomination is a percentage of the current amount, rounded up to a whole unit; e.g. 2% of
     * 20 is 0.4, which becomes 1.
     */
    public double bidIncrement()
    {
        if (this.currentBid.ID == null)
        {
            return Math.ceil((this.bidDomination / 100.0) * this.startingPrice);
        }
        return Math.ceil((this.bidDomination / 100.0) * this.currentBidAmount());
    }

    public int totalBidsCount()
    {
        return this.currentBid.currentBidNumber;
    }

    public long remainingTimeInMilliSecs()
    {
        // An open lot counts down to closesAt; any other status counts down to startAt.
        if (isOpen())
        {
            return IGIUtils.timeInMilliSecBetweenDates(this.closesAt, new Date());
        }
        return IGIUtils.timeInMilliSecBetweenDates(this.startAt, new Date());
    }

    public String remainingTimeAsString()
    {
        long timeInterval = this.remainingTimeInMilliSecs();
        // A zero or negative interval shows Waiting instead of a time.
        if (timeInterval > 0)
        {
            return IGIUtils.hourAndMinutesStringFromInterval(timeInterval);
        }
        return "Waiting";
    }

    public boolean isCurrentUserHighestBidder()
    {
        if (this.currentBid == null)
        {
            return false;
        } else
        {
            return IGIManager.getInstance().userIsCurrentUser(this.currentBid.user);
        }
    }

    public boolean isOpen()
    {
        // status starts as an empty string in the base class, so these checks are false until a
        // status is parsed.
        return this.status.equals("open");
    }

    public boolean isClosed()
    {
        return this.status.equals("closed");
    }

    public boolean isPublished()
    {
        return this.status.equals("published");
    }

    public boolean isPaymentFailed()
    {
        return this.status.equals("payment_failed");
    }


    public String priceTitleString()
    {
        // Any status other than open or published is shown as sold.
        if (!(isOpen() || isPublished()))
        {
            return "Sold for:";
        }
        if (this.currentBid.ID == null)
        {
            return "Starting Bid:";
        }
        return "Current Bid:";
    }

    public String priceString()
    {
        if (!(isOpen() || isPublished()))
        {
            return String.format("$ %.2f", this.currentBidAmount());
        } else
        {
            return String.format("$ %.2f", this.currentBidAmount());
        }
    }

    public String myBidString()
    {
        return String.format("$ %.2f", this.userBidValue);
    }

    public String timeLeftTitleString()
    {
        if (this.isPublished())
        {
            return "Starting in:";
        }
        return "Time Remaining:";
    }


    public  String timeLeftString()
    {
        if (isOpen() || isPublished())
        {
            return remainingTimeAsString();
        } else
        {
            // Once the lot is past open and published, a final amount below reservePrice reports
            // the reserve as unmet; e.g. reserve 100 and bid 80 give Min bid not reached.
            if (this.currentBidAmount() < this.reservePrice)
            {
                return "Min bid not reached";
            }
            return "Sold";
        }
    }


    @Override
    public void unbindEventListening()
    {
        try
        {
            // Must match the event name bound in initializePusher, or the listener stays attached.
            String event = this.channelName + "_bid_placed";
            if (pusherChannel != null)
            {
                pusherChannel.unbind(event, pusherEventListener);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
