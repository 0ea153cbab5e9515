package com.belravel.nba.mobile.locator.data;

/**
 * The user's seat, which the map may mark.
 */
public class SeatingLocation {
}
