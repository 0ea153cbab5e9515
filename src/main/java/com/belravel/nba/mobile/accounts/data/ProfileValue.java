package com.belravel.nba.mobile.accounts.data;

/**
 * One value of a profile segment.
 */
public class ProfileValue {

    public String value;
}
