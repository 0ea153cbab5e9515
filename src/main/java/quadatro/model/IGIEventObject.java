/*
 * Parses an event record from JSON into public fields, including its venue, its nested photo and
 * its Pusher channel name. It answers whether the event is live or finished from its start and end
 * times. Events sort by their order field.
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIEventObject implements Comparable
{
    public String description;
    public Date startAt;
    public Date endAt;
    public String ID;
    public IGIVenue venue;
    public IGIPhotoObject photo;
    public boolean status;
    public String tagLine;
    public String title;
    public int order;
    public String channelName;
    public boolean isPromotion = false;
    public String deepLinkURL;

    public IGIEventObject()
    {
        super();
    }

    public IGIEventObject(JSONObject eventObject)
    {
        super();
        // Required keys are read in sequence; the first missing one throws, and because the
        // exception is caught here, the remaining fields keep their defaults.
        try
        {
            this.description = eventObject.getString("description");
            if (eventObject.has("start_at") && !eventObject.isNull("start_at"))
            {
                this.startAt = IGIUtils.dateFromTimeInterval(eventObject.getLong("start_at"));
            }

            if (eventObject.has("end_at") && !eventObject.isNull("end_at"))
            {
                this.endAt = IGIUtils.dateFromTimeInterval(eventObject.getLong("end_at"));
            }

            this.ID = eventObject.getString("id");

            JSONObject venueObject = eventObject.getJSONObject("venue");
            this.venue = new IGIVenue(venueObject);

            JSONObject photo = eventObject.getJSONObject("photo");
            // The image sits two levels deep, under photo.photo.
            JSONObject googlePhoto = photo.getJSONObject("photo");
            this.photo = new IGIPhotoObject(googlePhoto);

            // The integer status maps to true only for 1.
            this.status = (eventObject.getInt("status") == 1);

            this.tagLine = eventObject.getString("tag_line");

            this.title = eventObject.getString("title");

            this.order = eventObject.getInt("order");

            this.channelName = eventObject.getString("channel_name");


            if (eventObject.has("is_promotion") && !eventObject.isNull("is_promotion"))
            {
                isPromotion = eventObject.getBoolean("is_promotion");
            }

            if (eventObject.has("deep_link") && !eventObject.isNull("deep_link"))
            {
                deepLinkURL = eventObject.getString("deep_link");
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isEventLive()
    {
        Date currentDate = new Date();
        long timeFromStartTime = IGIUtils.timeInSecBetweenDates(currentDate, this.startAt);
        long timeFromEndTime = IGIUtils.timeInSecBetweenDates(currentDate, this.endAt);
        // Live needs the start difference above zero and the end difference below zero, so being
        // exactly at either boundary counts as not live.
        return (timeFromStartTime > 0 && timeFromEndTime < 0);
    }

    public boolean isEventFinished()
    {
        Date currentDate = new Date();
        long timeFromEndTime = IGIUtils.timeInSecBetweenDates(currentDate, this.endAt);
        return timeFromEndTime > 0;
    }


    @Override
    public int compareTo(Object otherEvent)
    {
        int secondEventOrder = ((IGIEventObject) otherEvent).order;
        // Sorts ascending by order; Integer.compare avoids the overflow a plain subtraction could
        // hit, and an argument that is not an IGIEventObject throws ClassCastException.
        return Integer.compare(this.order, secondEventOrder);
    }
}
