/*
 * Event record mapped by Gson: @SerializedName binds capitalized JSON keys to fields, and the
 * nested location, RSVP and contact objects map into their own classes. Getters and setters expose
 * every field to the rest of the app. The natural order comes from compareTo and sorts by date
 * descending, so sorting a list of these puts the latest event first.
 */
package com.belravel.nba.mobile.application.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WGUEventData implements Comparable<WGUEventData> {
    @SerializedName("Id") String id;
    @SerializedName("Name") String name;
    @SerializedName("Description") String description;
    /**
     * Read from the DateTime key, so how the text is parsed depends on the date format of the Gson
     * instance used. compareTo needs this field to be non-null on both events.
     */
    @SerializedName("DateTime") Date date;
    @SerializedName("Unrestricted") boolean unrestricted;
    @SerializedName("Enabled") boolean enabled;
    @SerializedName("Scheduled") boolean scheduled;
    @SerializedName("LastUpdateTime") Date lastUpdateTime;
    @SerializedName("ShownInterest") boolean shownInterest;
    @SerializedName("EventLocation") WGUEventLocation eventLocation;
    @SerializedName("RSVP") WGUEventRSVP rsvp;
    @SerializedName("EventContact") WGUEventContact eventContact;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isUnrestricted() {
        return unrestricted;
    }

    public void setUnrestricted(boolean unrestricted) {
        this.unrestricted = unrestricted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isShownInterest() {
        return shownInterest;
    }

    public void setShownInterest(boolean shownInterest) {
        this.shownInterest = shownInterest;
    }

    public WGUEventLocation getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(WGUEventLocation eventLocation) {
        this.eventLocation = eventLocation;
    }

    public WGUEventRSVP getRsvp() {
        return rsvp;
    }

    public void setRsvp(WGUEventRSVP rsvp) {
        this.rsvp = rsvp;
    }

    public WGUEventContact getEventContact() {
        return eventContact;
    }

    public void setEventContact(WGUEventContact eventContact) {
        this.eventContact = eventContact;
    }

    @Override
    public int compareTo(WGUEventData data) {
        // The comparison is reversed: it returns -1 when the other event is earlier, so this, the
        // later event, sorts first. For example, this event on day 10 against another on day 5
        // gives -1. A null date on either side throws NullPointerException from Date.before.
        if (data.date.before(date)) {
            return -1;
        } else if (data.date.equals(date)) {
            return 0;
        } else if (data.date.after(date)) {
            return 1;
        }
        // For two non-null dates one of the three checks always holds, so this return is only a
        // fallback that the compiler requires.
        return 0;
    }
}
