package com.belravel.nba.mobile.locator.data;

import java.util.ArrayList;

/**
 * One kind of amenity (concessions, restrooms, ...): the places in the venue that have it.
 */
public class Amenity extends ArrayList<Location> {
}
