/*
 * Buy-now item parsed from JSON on top of the base item: its price, its quantity and, for live
 * items, the channel name used for updates. Items that are not request items subscribe to that
 * channel during construction. Each purchase event overwrites quantity, and status when one is
 * given, then sends a local "BuyItemUpdated" broadcast with the item's ID and new quantity.
 * unbindEventListening detaches the listener from the same event name.
 */
package quadatro.model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.support.IGIPusherManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy-now item: a fixed price and a remaining quantity. Unless it is a request item, it follows
 * purchases on its Pusher channel and broadcasts "BuyItemUpdated" with the new quantity.
 */
public class IGIBuyItemObject extends IGIItemObject {

    public double price = 0;
    public int quantity = 0;
    /**
     * How many the user wants to buy, set with the plus and minus buttons of the detail screen.
     */
    public int buyQuantity = 1;

    public IGIBuyItemObject() {
        super();
    }

    public IGIBuyItemObject(JSONObject buyItemObject) {
        super(buyItemObject);
        try {
            // Missing or null fields keep their defaults. A wrongly typed value throws a
            // JSONException that skips the remaining parsing, including the subscription.
            if (buyItemObject.has("price") && !buyItemObject.isNull("price")) {
                this.price = buyItemObject.getDouble("price");
            }
            if (buyItemObject.has("quantity") && !buyItemObject.isNull("quantity")) {
                this.quantity = buyItemObject.getInt("quantity");
            }
            if (buyItemObject.has("channel_name") && !buyItemObject.isNull("channel_name")) {
                this.channelName = buyItemObject.getString("channel_name");
            }
            // isRequestItem is set by the base constructor; request items get no live updates.
            if (!this.isRequestItem) {
                this.initializePusher();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializePusher() {
        pusherEventListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                try {
                    // The payload is read as {"data": {"quantity": n, "item_status": ...}}.
                    // Without a quantity the exception is printed and no broadcast is sent.
                    JSONObject dataObject = new JSONObject(event.getData()).getJSONObject("data");
                    quantity = dataObject.getInt("quantity");
                    if (dataObject.has("item_status")) {
                        status = dataObject.getString("item_status");
                    }
                    Intent intent = new Intent("BuyItemUpdated");
                    intent.putExtra("buy_item_id", ID);
                    intent.putExtra("buy_item_quantity", quantity);
                    LocalBroadcastManager.getInstance(IGIManager.getInstance().context).sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);
        // The event name is the channel name plus "_buy_placed", so channel "c" listens for
        // "c_buy_placed"; unbindEventListening builds the same name.
        pusherChannel.bind(channelName + "_buy_placed", pusherEventListener);
    }

    @Override
    public void unbindEventListening() {
        if (pusherChannel != null) {
            pusherChannel.unbind(channelName + "_buy_placed", pusherEventListener);
        }
    }

    public boolean isOpen() {
        return this.status.equals("open");
    }

    public String priceString() {
        // For example, a price of 12.5 gives "$ 12.50". With no locale given, the decimal
        // separator follows the device's default locale.
        return String.format("$ %.2f", this.price);
    }
}
