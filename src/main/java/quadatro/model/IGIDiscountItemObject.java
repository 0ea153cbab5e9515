/*
 * Reads an optional percentage discount from JSON, on top of the item fields the parent class
 * reads, and turns it into two labels: a percent-off text and a countdown to closesAt. The
 * countdown shows only while the item is open or published and time remains; otherwise it reads
 * Expired.
 */
package quadatro.model;

import quadatro.support.IGIUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discount a user can claim while the item is open: a percentage off, until closesAt.
 */
public class IGIDiscountItemObject extends IGIItemObject {

    public double discount = 0;

    public IGIDiscountItemObject() {
        super();
    }

    public IGIDiscountItemObject(JSONObject discountObject) {
        super(discountObject);
        try {
            // A missing or JSON-null "discount" leaves 0. A value that is not a number throws
            // JSONException, which is printed, and discount also stays 0.
            if (discountObject.has("discount") && !discountObject.isNull("discount")) {
                this.discount = discountObject.getDouble("discount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return this.status.equals("open");
    }

    public boolean isPublished() {
        return this.status.equals("published");
    }

    /**
     * Milliseconds until the discount closes; negative once it has closed.
     */
    public long timeLeft() {
        return IGIUtils.timeInMilliSecBetweenDates(this.closesAt, new Date());
    }

    public String timeLeftAsString() {
        // When closesAt is null, timeLeft is 0, so this also reads Expired. With 3,723,000 ms left
        // it gives "01:02:03".
        if ((isOpen() || isPublished()) && timeLeft() > 0) {
            return IGIUtils.hourAndMinutesStringFromInterval(timeLeft());
        }
        return "Expired";
    }

    public String discountString() {
        // 15.0 gives "15% off". Fractions are rounded, so 12.5 gives "13% off".
        return String.format("%.0f%% off", this.discount);
    }
}
