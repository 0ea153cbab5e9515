/*
 * Holds one transaction parsed from JSON, with a no-argument constructor for building one by hand.
 * Prices arrive as strings and are parsed with Double.parseDouble. The display string for the date
 * is formatted once on first request and cached in a public field.
 */
package quadatro.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IGITransaction {

    public String transactionId;
    public String skuPrefix;
    public String skuId;
    public String assetName;
    public String assetThumbnail;
    public long quantity;
    public long assetIndex;
    public String transactionType;
    public Date transactionDate;
    public double startingPrice;
    public double currentPrice;
    public String ownerId;
    public String ownerEmail;
    public String ownerUsername;
    public String transactionDateString = null;

    public IGITransaction() {

    }

    public IGITransaction(JSONObject jsonObject) {

        try {
            this.transactionId = jsonObject.getString("transaction_id");
            this.skuPrefix = jsonObject.getString("sku_prefix");
            this.skuId = jsonObject.getString("sku");
            this.assetName = jsonObject.getString("asset_name");
            this.assetThumbnail = jsonObject.getString("asset_thumbnail_url");
            this.quantity = jsonObject.getLong("quantity");
            // When asset_index is absent or null, assetIndex keeps the long default of 0.
            if (jsonObject.has("asset_index") && !jsonObject.isNull("asset_index")) {
                this.assetIndex = jsonObject.getLong("asset_index");
            }
            this.transactionType = jsonObject.getString("transaction_type");
            // transaction_date is in seconds
            this.transactionDate = new Date(jsonObject.getLong("transaction_date") * 1000L);
            // An empty string counts as no price and leaves 0.0; a string such as "12.5" becomes
            // 12.5. Text that is not numeric throws NumberFormatException, which the JSONException
            // catch does not handle.
            if (jsonObject.has("starting_price") && !jsonObject.getString("starting_price").equals("")) {
                this.startingPrice = Double.parseDouble(jsonObject.getString("starting_price"));
            }

            if (jsonObject.has("current_price") && !jsonObject.getString("current_price").equals("")) {
                this.currentPrice = Double.parseDouble(jsonObject.getString("current_price"));
            }
            this.ownerId = jsonObject.getString("owner_id");
            this.ownerEmail = jsonObject.getString("owner_email");
            this.ownerUsername = jsonObject.getString("owner_username");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The formatted value is cached, so later changes to transactionDate are not reflected until
     * transactionDateString is reset to null. The format uses the default locale and time zone,
     * and transactionDate must be set before the first call.
     */
    public String getTransactionDateString() {
        if (transactionDateString != null) {
            return transactionDateString;
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss");
            transactionDateString = fmt.format(transactionDate);
        }
        return transactionDateString;
    }
}
