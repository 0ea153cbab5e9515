package com.belravel.nba.mobile.accounts.data;

import java.util.HashMap;

/**
 * The fields of a new account, sent to the sign-on server as they are (extra fields with put).
 */
public class RegistrationData extends HashMap<String, String> {

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setFirst(String first) {
        put("first_name", first);
    }

    public void setLast(String last) {
        put("last_name", last);
    }

    public void setCountryCode(String countryCode) {
        put("country_code", countryCode);
    }

    public void setPostalCode(String postalCode) {
        put("postal_code", postalCode);
    }

    public void setDob(String dob) {
        put("birth_date", dob);
    }
}
