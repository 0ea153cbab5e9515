/*
 * Holds a postal address parsed from server JSON and renders it as a full single-line string or as
 * its first line only.
 */
package quadatro.model;

import java.io.Serializable;

import org.json.JSONObject;

public class IGIAddress implements Serializable {
    public String address_line1;
    public String address_line2;
    public String city;
    public String country;
    public String state;
    public String zip;

    public IGIAddress(){}

    public IGIAddress(JSONObject json) {
        // Keys are read in order. The first missing one throws, leaving that field and every later
        // one null, and the exception is logged.
        try {
            address_line1 = json.getString("address_1");
            address_line2 = json.getString("address_2");
            city = json.getString("city");
            country = json.getString("country");
            state = json.getString("state");
            zip = json.getString("zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String longString() {
        // Joins the fields with single spaces; any null field appears as the text "null".
        return address_line1 + " " + address_line2 + " " + city + " " + state + " " + zip + " " + country;
    }

    public String shortString() {
        return address_line1;
    }
}
