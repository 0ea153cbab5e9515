/*
 * Parses one request record from a JSON object into public fields, then exposes them through small
 * accessors. The constructor reads the required keys first, then picks an item subclass by
 * comparing item_type with string resources, and then reads the optional payment, shipment, size,
 * QR and price blocks. The PaymentInfo and ShipmentInfo inner classes each parse their own
 * sub-object and default every missing value. Getters for money and shipping read through those
 * two helpers, so they depend on those blocks having been present in the JSON.
 */
package quadatro.model;

import android.content.Context;

import com.igotitinc.igilibraryv2.R;

import quadatro.support.IGIUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIRequestItem implements Serializable {

    public Date createdAt;
    public IGIItemObject eventItem;
    public String status;
    public String ID;
    public PaymentInfo totalPaymentAmount;
    public ShipmentInfo shipmentInfo;
    public boolean pickupFromVenue;
    /**
     * The defaults "N/A", "" and 0 stay in place whenever the matching key is absent or JSON null.
     */
    public String selectedSizeOption = "N/A";
    public String qrUrl = "";
    public double currentPrice = 0;

    public IGIRequestItem(JSONObject jsonObject) {

        // A JSONException from any read jumps straight to the catch. Every field assigned after
        // the failing read then keeps its default or stays null, so a missing required key such as
        // status also drops the optional data parsed after it.
        try {
            this.ID = jsonObject.getString("id");
            this.createdAt = IGIUtils.dateFromTimeInterval(jsonObject.getLong("created_at"));

            JSONObject currentEvent = jsonObject.getJSONObject("event_item").getJSONObject("short_event_item");
            // The flag is added before any item constructor runs, so it is present in the object
            // that constructor receives; it is written into the caller's JSON tree, not into a
            // copy.
            currentEvent.put("is_request_item", true);
            String item_type = currentEvent.getString("item_type");
            // IGIManager's context must already be set, because the type names are resource
            // strings. If item_type matches none of the five, no branch runs and eventItem stays
            // null.
            Context context = IGIManager.getInstance().context;
            if (item_type.equals(context.getString(R.string.ItemTypeBidOnly))) {
                this.eventItem = new IGIBidItemObject(currentEvent);
            } else if (item_type.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                this.eventItem = new IGIBuyItemObject(currentEvent);
            } else if (item_type.equals(context.getString(R.string.ItemTypeRaffle))) {
                this.eventItem = new IGIRaffleItemObject(currentEvent);
            } else if (item_type.equals(context.getString(R.string.ItemTypeAuction))) {
                this.eventItem = new IGIAuctionItemObject(currentEvent);
            } else if (item_type.equals(context.getString(R.string.ItemTypeDiscount))) {
                this.eventItem = new IGIDiscountItemObject(currentEvent);
            }

            this.status = jsonObject.getString("status");
            this.pickupFromVenue = jsonObject.getBoolean("pickup_from_venue");

            // When this key is absent or null, totalPaymentAmount stays null, and the payment
            // accessors below read through it without their own check.
            if (jsonObject.has("total_payment_amount") && !jsonObject.isNull("total_payment_amount")) {
                this.totalPaymentAmount = new PaymentInfo(jsonObject.getJSONObject("total_payment_amount"));
            }

            // Likewise, shipmentInfo stays null without ship_to, and the two shipment accessors
            // read through it.
            if (jsonObject.has("ship_to") && !jsonObject.isNull("ship_to")) {
                this.shipmentInfo = new ShipmentInfo(jsonObject.getJSONObject("ship_to"));
            }

            if (jsonObject.has("selected_item_option") && !jsonObject.isNull("selected_item_option")) {

                JSONObject selectedject = jsonObject.getJSONObject("selected_item_option");

                // Only the option's name is kept; an option object with no usable name leaves the
                // "N/A" default.
                if (selectedject.has("name") && !selectedject.isNull("name")) {
                    this.selectedSizeOption = selectedject.getString("name");
                }
            }

            if (jsonObject.has("qr_url") && !jsonObject.isNull("qr_url")) {
                this.qrUrl = jsonObject.getString("qr_url");
            }

            if (jsonObject.has("current_price") && !jsonObject.isNull("current_price")) {
                this.currentPrice = jsonObject.getDouble("current_price");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Matching is exact and case-sensitive against the raw status string, which must have been
     * parsed, since equals is called on it.
     */
    public boolean isPending() {
        return this.status.equals("pending");
    }

    public boolean isPaymentFailed() {
        return this.status.equals("payment_failed");
    }

    /**
     * Sums only the item price and the shipment cost, leaving out tax, card fee and discount: for
     * example, 20.0 + 5.0 gives 25.0.
     */
    public double totalAmountPaid() { return this.itemPrice() + this.shipmentCost(); }

    public double itemPrice() { return this.totalPaymentAmount.itemPrice; }

    public double shipmentCost() { return this.totalPaymentAmount.shipmentCost; }

    public double taxAmount() { return this.totalPaymentAmount.taxAmount; }

    public double shipmentTaxAmount() { return this.totalPaymentAmount.shipmentTaxAmount; }

    public double chargedAmount() { return this.totalPaymentAmount.chargedAmount; }

    public double ccProcessingFee() { return this.totalPaymentAmount.ccProcessingFee; }

    public String shipmentAddressString() { return this.shipmentInfo.shipmentAddress; }

    public String shipmentStatus() { return this.shipmentInfo.shipmentStatus; }

    public String selectedSizeOptionTitle() {

        return this.selectedSizeOption;

    }

    public double discount() { return this.totalPaymentAmount.discount; }

    /**
     * Each amount keeps 0 when its key is missing or null. delivery_tax_amount feeds
     * shipmentTaxAmount and card_processing_fee feeds ccProcessingFee. As a non-static inner
     * class, it holds a reference to its enclosing request, which is serialized along with it.
     */
    class PaymentInfo implements Serializable {
        public double itemPrice = 0;
        public double shipmentCost = 0;
        public double taxAmount = 0;
        public double shipmentTaxAmount = 0;
        public double ccProcessingFee = 0;
        public double chargedAmount = 0;
        public double discount = 0;

        public PaymentInfo(JSONObject jsonObject) {
            try {
                if (jsonObject.has("item_price") && !jsonObject.isNull("item_price")) {
                    this.itemPrice = jsonObject.getDouble("item_price");
                }

                if (jsonObject.has("shipment_cost") && !jsonObject.isNull("shipment_cost")) {
                    this.shipmentCost = jsonObject.getDouble("shipment_cost");
                }

                if (jsonObject.has("tax_amount") && !jsonObject.isNull("tax_amount")) {
                    this.taxAmount = jsonObject.getDouble("tax_amount");
                }

                if (jsonObject.has("delivery_tax_amount") && !jsonObject.isNull("delivery_tax_amount")) {
                    this.shipmentTaxAmount = jsonObject.getDouble("delivery_tax_amount");
                }

                if (jsonObject.has("card_processing_fee") && !jsonObject.isNull("card_processing_fee")) {
                    this.ccProcessingFee = jsonObject.getDouble("card_processing_fee");
                }

                if (jsonObject.has("charged_amount") && !jsonObject.isNull("charged_amount")) {
                    this.chargedAmount = jsonObject.getDouble("charged_amount");
                }

                if (jsonObject.has("discount") && !jsonObject.isNull("discount")) {
                    this.discount = jsonObject.getDouble("discount");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Address defaults to an empty string and status to "N/A" when the server omits them or sends
     * null.
     */
    class ShipmentInfo implements Serializable {

        public String shipmentAddress = "";
        public String shipmentStatus = "N/A";

        public ShipmentInfo(JSONObject jsonObject) {
            try {
                if (jsonObject.has("shipment_address") && !jsonObject.isNull("shipment_address")) {
                    this.shipmentAddress = jsonObject.getString("shipment_address");
                }

                if (jsonObject.has("shipment_status") && !jsonObject.isNull("shipment_status")) {
                    this.shipmentStatus = jsonObject.getString("shipment_status");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
