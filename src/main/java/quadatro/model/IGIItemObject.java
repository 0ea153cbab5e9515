/*
 * Base model for a sellable lot: the constructor reads a lot JSON object and its nested item
 * object into public fields. These cover photos, videos, options, sponsor and, for digital items,
 * asset and quantity details. Subclasses call this constructor first and then add their own
 * fields, and they override the empty initializePusher and unbindEventListening hooks for live
 * updates. channelName, pusherChannel and pusherEventListener hold the shared subscription state,
 * and unsubscribeFromChannel releases the channel by name. The remaining methods decide what the
 * item screen shows from the digital, package, experience and pickup flags.
 */
package quadatro.model;

import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.support.IGIPusherManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIItemObject implements Serializable
{

    /**
     * Defaults are empty strings or fixed flags, so a partly parsed item still has non-null values
     * for these fields.
     */
    public String ID = "";
    public String itemId = "";
    public boolean isDigital = false;
    public boolean isPackage = false;
    public double digitalCurrentPrice;
    public long masterDigitalQuantity;
    public long digitalAssetIndex;
    public String status = "";
    public ArrayList<IGIPhotoObject> photos = new ArrayList<>();
    public ArrayList<IGIVideoObject> videos = new ArrayList<>();
    public Date closesAt;
    public String title = "";
    public String itemDescription = "";
    public String itemWatchCount = "";
    public String itemType = "";
    public boolean isStared = false;
    public boolean isWishlist = false;
    public ArrayList<IGIItemOptions> itemOptions = new ArrayList<>();
    public IGISponsor sponsor;
    public String skuId = "";
    public boolean isExperience = false;
    public boolean isRequestItem = false;
    public boolean pickupAllowed = true;
    public String digitalItemId = "";
    public String actualAssetUrl = "";
    public String previewAssetUrl = "";
    public String thumbnailUrl = "";
    public String nftUrl = "";

    /**
     * Set by subclasses from channel_name; subscribing, event names and unsubscribing all derive
     * from it.
     */
    protected String channelName = "";
    protected Channel pusherChannel;
    protected SubscriptionEventListener pusherEventListener;

    public IGIItemObject()
    {
        super();
    }

    public IGIItemObject(JSONObject lotObject)
    {
        // Parsing runs top to bottom and stops at the first JSONException, which is only printed;
        // id, item, photos, videos, title, description and item_type are required, and fields
        // after a failure keep their defaults.
        try
        {

            this.ID = lotObject.getString("id");
            if (lotObject.has("status") && !lotObject.isNull("status"))
            {
                this.status = lotObject.getString("status");
            }

            if (lotObject.has("is_request_item") && !lotObject.isNull("is_request_item"))
            {
                this.isRequestItem = lotObject.getBoolean("is_request_item");
            }

            JSONObject itemObject = lotObject.getJSONObject("item");
            if (itemObject.has("id") && !itemObject.isNull("id"))
            {
                this.itemId = itemObject.getString("id");
            }

            JSONArray photosArray = itemObject.getJSONArray("photos");
            JSONObject photoObject;
            JSONObject photoObjectFromPhotos;
            JSONObject googlePhotoObject;
            JSONObject videoObject;
            // Both arrays are fetched before either loop, so a missing videos key leaves photos
            // empty too.
            JSONArray videosArray = itemObject.getJSONArray("videos");


            for (int i = 0; i < photosArray.length(); i++)
            {
                photoObject = (JSONObject) photosArray.get(i);
                photoObjectFromPhotos = photoObject.getJSONObject("photo");
                // Each photo entry nests its image two levels down, under photo.photo.
                googlePhotoObject = photoObjectFromPhotos.getJSONObject("photo");
                this.photos.add(new IGIPhotoObject(googlePhotoObject));
            }

            for (int i = 0; i < videosArray.length(); i++)
            {
                videoObject = (JSONObject) videosArray.get(i);
                this.videos.add(new IGIVideoObject(videoObject));
            }

            title = itemObject.getString("title");
            itemDescription = itemObject.getString("description");
            // An empty description is replaced with a placeholder text.
            if (this.itemDescription.isEmpty())
            {
                this.itemDescription = "No description";
            }

            if (itemObject.has("is_digital") && !itemObject.isNull("is_digital"))
            {
                this.isDigital = itemObject.getBoolean("is_digital");
            }

            if (itemObject.has("is_package") && !itemObject.isNull("is_package"))
            {
                this.isPackage = itemObject.getBoolean("is_package");
            }

            // is_digital must be parsed before this block; digital details are read only for
            // digital items and otherwise keep their defaults.
            if (isDigital)
            {
                JSONObject digitalItemObject = itemObject.getJSONObject("digital_item");

                if (digitalItemObject.has("id") && !digitalItemObject.isNull("id"))
                {
                    this.digitalItemId = digitalItemObject.getString("id");
                }


                if (digitalItemObject.has("current_price") && !digitalItemObject.isNull("current_price"))
                {
                    this.digitalCurrentPrice = digitalItemObject.getDouble("current_price");
                }

                if (digitalItemObject.has("master_quantity") && !digitalItemObject.isNull("master_quantity"))
                {
                    this.masterDigitalQuantity = digitalItemObject.getLong("master_quantity");
                }


                // asset_index is read from the item object, not from digital_item.
                if (itemObject.has("asset_index") && !itemObject.isNull("asset_index"))
                {
                    this.digitalAssetIndex = itemObject.getLong("asset_index");
                }


                if (digitalItemObject.has("actual_asset") && !digitalItemObject.isNull("actual_asset"))
                {
                    this.actualAssetUrl = digitalItemObject.getString("actual_asset");
                }

                if (digitalItemObject.has("preview_asset") && !digitalItemObject.isNull("preview_asset"))
                {
                    this.previewAssetUrl = digitalItemObject.getString("preview_asset");
                }

                if (digitalItemObject.has("photo") && !digitalItemObject.isNull("photo"))
                {
                    this.thumbnailUrl = digitalItemObject.getString("photo");
                }

                if (digitalItemObject.has("nft_url") && !digitalItemObject.isNull("nft_url"))
                {
                    this.nftUrl = digitalItemObject.getString("nft_url");
                }

            }

            if (lotObject.has("watch_count"))
            {
                this.itemWatchCount = lotObject.getString("watch_count");
            }

            if (lotObject.has("closes_at") && !lotObject.isNull("closes_at"))
            {
                // closes_at is in seconds, so multiplying by 1000 gives milliseconds, e.g. 90
                // becomes 90,000 ms after the epoch; without it, closesAt is the moment of
                // parsing.
                this.closesAt = new Date((lotObject.getLong("closes_at") * 1000));
            } else
            {
                this.closesAt = new Date();
            }

            if (lotObject.has("is_wishlist"))
            {
                this.isWishlist = lotObject.getBoolean("is_wishlist");
            }

            // A lot with watch_count missing, or given as an empty string, shows a count of 0.
            if (itemWatchCount != null)
            {
                if (itemWatchCount.isEmpty())
                {
                    itemWatchCount = "0";
                }
            }

            this.itemType = lotObject.getString("item_type");

            if (lotObject.has("is_starred"))
            {
                this.isStared = lotObject.getBoolean("is_starred");
            }

            // Options are kept in server order; an absent or null key leaves the list empty.
            if (lotObject.has("item_options") && !lotObject.isNull("item_options"))
            {
                JSONArray itemOptionsArray = lotObject.getJSONArray("item_options");
                JSONObject itemOptionObject;
                for (int i = 0; i < itemOptionsArray.length(); i++)
                {
                    itemOptionObject = (JSONObject) itemOptionsArray.get(i);
                    this.itemOptions.add(new IGIItemOptions(itemOptionObject));
                }
            }
            if (itemObject.has("sku_id") && !itemObject.isNull("sku_id"))
            {
                this.skuId = itemObject.getString("sku_id");
            }

            if (itemObject.has("sponsor") && !itemObject.isNull("sponsor"))
            {
                JSONObject sponsorObject = itemObject.getJSONObject("sponsor");
                this.sponsor = new IGISponsor(sponsorObject);
            }

            if (itemObject.has("is_experience") && !itemObject.isNull("is_experience"))
            {
                this.isExperience = itemObject.getBoolean("is_experience");
            }

            if (lotObject.has("allow_pickup") && !lotObject.isNull("allow_pickup"))
            {
                // pickupAllowed defaults to true, so only an explicit false turns pickup off.
                this.pickupAllowed = lotObject.getBoolean("allow_pickup");
            }


        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    public boolean shouldHidePickupOptions()
    {
        // Experiences and digital items never offer pickup; physical items follow pickupAllowed.
        if (this.isExperience || this.isDigital)
            return true;
        return !this.pickupAllowed;
    }

    public boolean shouldShowTransactionHistory()
    {
        return this.isDigital && !this.isPackage;
    }

    public String itemInformationTitle()
    {
        if (this.isDigital && !this.isPackage)
        {
            // Digital non-package items show their position in the edition, e.g. index 3 of
            // quantity 10 gives 3 of 10.
            return String.format("%d of %d", this.digitalAssetIndex, this.masterDigitalQuantity);
        }
        return "Item Information";
    }

    /**
     * No-op hook; subclasses subscribe here once channelName is known.
     */
    protected void initializePusher()
    {

    }

    public void unbindEventListening()
    {

    }

    public void unsubscribeFromChannel()
    {
        // Any exception from the Pusher manager is caught and printed, so a caller can use this
        // during teardown without handling errors.
        try
        {
            if (channelName != null)
            {
                IGIPusherManager.getInstance().unSubscribeChannel(channelName);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
