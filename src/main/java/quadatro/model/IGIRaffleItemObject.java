/*
 * Models a raffle lot on top of the base item parsing: price, start and close times, channel name,
 * joined count, referral requirement and any discounted offers. Unless it is a request item, the
 * constructor subscribes to channelName plus _raffle_placed. Each event may set winnerEmail from
 * the raffle's user, sets status, and then sends a local NewRafflePlaced broadcast carrying the
 * item ID. packageOptions and selectedOffer are JSON values held in transient fields. Custom
 * writeObject and readObject carry them through Java serialization as strings.
 */
package quadatro.model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIRaffleItemObject extends IGIItemObject implements Serializable
{
    public Date startAt;
    public double price;
    public Date closesAt;
    public String channelName;
    public String winnerEmail;
    public int joinedrafflesCount;
    /**
     * Left null when the key is absent or null, so it has three states: true, false and unset.
     */
    public Boolean referralCodeMandatory;
    /**
     * Starts as an empty array so hasOffers works when no offers are sent; replaced by
     * discounted_offers when present.
     */
    public transient JSONArray packageOptions = new JSONArray();
    /**
     * No parsing sets it; it stays null until assigned.
     */
    public transient JSONObject selectedOffer;
    public int quantity = 1;

    public IGIRaffleItemObject()
    {
        super();
    }

    public IGIRaffleItemObject(JSONObject raffleObject)
    {
        super(raffleObject);
        // Every key here is optional, so only a malformed value throws; the catch then leaves
        // later fields at their defaults and skips the subscription.
        try
        {
            if (raffleObject.has("start_at") && !raffleObject.isNull("start_at"))
            {
                this.startAt = IGIUtils.dateFromTimeInterval(raffleObject.getLong("start_at"));
            }
            if (raffleObject.has("price") && !raffleObject.isNull("price"))
            {
                this.price = raffleObject.getDouble("price");
            }
            if (raffleObject.has("start_at") && !raffleObject.isNull("start_at"))
            {
                this.startAt = IGIUtils.dateFromTimeInterval(raffleObject.getLong("start_at"));
            }
            if (raffleObject.has("discounted_offers") && !raffleObject.isNull("discounted_offers"))
            {
                this.packageOptions = raffleObject.getJSONArray("discounted_offers");
            }
            if (raffleObject.has("closes_at") && !raffleObject.isNull("closes_at"))
            {
                this.closesAt = IGIUtils.dateFromTimeInterval(raffleObject.getLong("closes_at"));
            }
            if (raffleObject.has("channel_name") && !raffleObject.isNull("channel_name"))
            {
                this.channelName = raffleObject.getString("channel_name");
            }

            if (raffleObject.has("raffle_joined_count") && !raffleObject.isNull("raffle_joined_count"))
            {
                this.joinedrafflesCount = (int) raffleObject.getInt("raffle_joined_count");
            }

            if (raffleObject.has("referral_code_mandatory") && !raffleObject.isNull("referral_code_mandatory"))
            {
                this.referralCodeMandatory = (boolean) raffleObject.getBoolean("referral_code_mandatory");
            }
            // Every parsed raffle starts at one entry and no known winner.
            this.quantity = 1;

            this.winnerEmail = "";

            // channelName must already be parsed because the subscription uses it.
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
                    JSONObject lastRaffleInfo = new JSONObject(event.getData());
                    JSONObject dataObject = lastRaffleInfo.getJSONObject("data");
                    // The winner's email is taken only when the payload has data.raffle.user;
                    // otherwise the previous value stays.
                    if (dataObject.has("raffle"))
                    {
                        JSONObject raffle = dataObject.getJSONObject("raffle");
                        if (raffle.has("user"))
                        {
                            JSONObject user = raffle.getJSONObject("user");
                            winnerEmail = user.getString("email");
                        }
                    }
                    // item_status is required; without it the exception skips the broadcast.
                    status = dataObject.getString("item_status");
                    broadCastRaffleItemUpdate();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
        pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);
        // Unbinding rebuilds this exact name, e.g. channel r9 gives r9_raffle_placed.
        String event = channelName + "_raffle_placed";
        pusherChannel.bind(event, pusherEventListener);
    }

    private void broadCastRaffleItemUpdate()
    {
        Intent intent = new Intent("NewRafflePlaced");
        intent.putExtra("raffle_item_id", ID);
        LocalBroadcastManager.getInstance(IGIManager.getInstance().context).sendBroadcast(intent);
    }

    public String priceString()
    {
        return String.format("$ %.2f", this.price);
    }

    public String timeleftTitleString()
    {
        if (this.isPublished())
        {
            return "Starting in:";
        }
        return "Time Remaining:";
    }

    public String timeLeftString()
    {
        // Any status other than open or published reads as Expired.
        if (!this.isOpen() && !this.isPublished())
        {
            return "Expired";
        } else
        {
            return remainingTimeAsString();
        }
    }

    public long remainingTimeInMilliSecs()
    {
        // Open raffles count down to closesAt and others to startAt; remainingTimeAsString shows
        // Waiting for zero or negative results.
        if (isOpen())
        {
            return IGIUtils.timeInMilliSecBetweenDates(this.closesAt, new Date());
        }
        return IGIUtils.timeInMilliSecBetweenDates(this.startAt, new Date());
    }

    public String remainingTimeAsString()
    {
        long timeInterval = this.remainingTimeInMilliSecs();
        if (timeInterval > 0)
        {
            return IGIUtils.hourAndMinutesStringFromInterval(timeInterval);
        }
        return "Waiting";
    }

    public boolean isOpen()
    {
        return this.status.equals("open");
    }

    public boolean isPublished()
    {
        return this.status.equals("published");
    }

    public boolean isPaymentFailed()
    {
        return this.status.equals("payment_failed");
    }

    public boolean hasOffers()
    {
        return (this.packageOptions.length() > 0);
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Default fields go first, then the two JSON values as strings in a fixed order, options
        // before offer; readObject must read them in the same order.
        out.defaultWriteObject();
        out.writeObject(packageOptions != null ? packageOptions.toString() : null);
        out.writeObject(selectedOffer != null ? selectedOffer.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        String options = (String) in.readObject();
        String offer = (String) in.readObject();
        try
        {
            // A null options string becomes an empty array so hasOffers stays usable; a null offer
            // stays null, and malformed JSON surfaces as IOException.
            packageOptions = options != null ? new JSONArray(options) : new JSONArray();
            selectedOffer = offer != null ? new JSONObject(offer) : null;
        } catch (JSONException e)
        {
            throw new IOException(e);
        }
    }


    @Override
    public void unbindEventListening()
    {
        try
        {
            String event = this.channelName + "_raffle_placed";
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
