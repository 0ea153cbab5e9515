/*
 * Holds one message-centre entry: either a plain message whose fields Gson maps from the
 * serialized names below, or a wrapper around a Rover Notification with a read flag. The receive
 * time is the identity of a plain message, since equals and hashCode use only it. compareTo orders
 * newest first, using the Rover delivery date in place of the receive time for wrapped
 * notifications. compatMessageFrom builds a plain message stamped with the current time and a JSON
 * payload holding the action.
 */
package com.belravel.nba.mobile.messagecentre;

import com.google.gson.annotations.SerializedName;

import io.rover.campaigns.notifications.domain.Notification;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message>, Serializable {

    @SerializedName("alert")
    private String mAlert;
    @SerializedName("app_id")
    private String mAppId;
    @SerializedName("badge")
    private String mBadge;
    @SerializedName("payload")
    private String mPayload;
    @SerializedName("receive_time")
    private long mReceiveTime;
    @SerializedName("sound")
    private String mSound;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("title")
    private String mTitle;
    private boolean isSelected = false;
    /**
     * Set true when the user opens the message; the adapter greys out seen rows and the cache
     * stores this flag with the list.
     */
    private boolean isSeen;
    private String attachmentURL;
    /**
     * Non-null only for messages built from a Rover notification; isRoverMessage tests exactly
     * this.
     */
    private Notification roverMessage;

    /**
     * Plain messages start unseen and without a Rover notification; Gson fills the annotated
     * fields when reading cached lists.
     */
    public Message(){
        isSeen = false;
        roverMessage = null;
    }

    public Message(Notification notification, boolean messageIsRead) {
        roverMessage = notification;
        isSeen = messageIsRead;
    }

    public String getTitle() { return mTitle; }

    public String getAlert() {
        return mAlert;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getBadge() {
        return mBadge;
    }

    public String getPayload() {
        return mPayload;
    }

    public long getReceiveTime() {
        return mReceiveTime;
    }

    public String getSound() {
        return mSound;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isRoverMessage() { return roverMessage != null; }

    public Notification getRoverMessage() { return roverMessage; }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSeen(boolean seen) { isSeen = seen; }

    public boolean isSeen() { return isSeen; }

    /**
     * Creates a typical Yinz message from attributes that were previously formatted into
     * a push notification.
     */
    public static Message compatMessageFrom(String alert, String tag, String defaultAction, String attachmentURL, String appId, String title) {
        // The receive time set here later identifies the message in the cache, so two messages
        // built in the same millisecond compare equal.
        Message msg = new Message();
        msg.mAlert = alert;
        msg.mAppId = appId;
        msg.mReceiveTime = System.currentTimeMillis();
        msg.mTag = tag;
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", defaultAction);
            // The attachment URL is kept only inside the payload JSON, next to the action the
            // adapter resolves on tap.
            payload.put("ycAttachmentUrl", attachmentURL);
        }catch (JSONException ignored) {}

        msg.mPayload = payload.toString();
        msg.mTitle = title;
        return msg;
    }

    @Override
    public int hashCode() {
        // Hashes only the receive time, consistent with equals for plain messages.
        return Objects.hash(mReceiveTime);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // A Rover-backed message is equal only to itself. Plain messages fall through to a
        // receive-time check, so two plain messages both stamped 1700 are equal whatever their
        // text.
        if (!(o instanceof Message) || isRoverMessage()) return false;

        Message that = (Message) o;

        return this.mReceiveTime == that.mReceiveTime;
    }

    @Override
    public int compareTo(Message message) {
        Date dateOne, dateTwo;

        if (this.isRoverMessage() || message.isRoverMessage()) {
            // Mixed pairs are compared as Dates, using the Rover delivery date or a Date built
            // from the receive time.
            dateOne = isRoverMessage() ? roverMessage.getDeliveredAt() : new Date(mReceiveTime);
            dateTwo = message.isRoverMessage() ? message.roverMessage.getDeliveredAt() : new Date(message.mReceiveTime);
            // Comparing the other date to this one reverses the natural order, so later dates sort
            // first.
            return dateTwo.compareTo(dateOne);
        }

        // Arguments are reversed for descending order: with this at 1000 and the other at 2000,
        // Long.compare(2000, 1000) returns 1, placing this older message after the newer one.
        return Long.compare(message.mReceiveTime, this.mReceiveTime);
    }

}
