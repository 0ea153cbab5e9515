package com.belravel.nba.mobile.locator.data;

import java.util.ArrayList;

/**
 * A place on the venue map (a stand, a restroom, a seat section); level is the number of the map
 * it is on. A stand has a menu: its food and beverages.
 */
public class Location {

	public String name;
	public int level;
	public String section;
	public ArrayList<String> food = new ArrayList<String>();
	public ArrayList<String> beverages = new ArrayList<String>();

	public Location(String name, int level) {
		this.name = name;
		this.level = level;
	}
}
