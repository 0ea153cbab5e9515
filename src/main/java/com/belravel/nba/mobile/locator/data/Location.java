package com.belravel.nba.mobile.locator.data;

/**
 * A place on the venue map (a stand, a restroom, a seat section); level is the number of the map
 * it is on.
 */
public class Location {

	public String name;
	public int level;

	public Location(String name, int level) {
		this.name = name;
		this.level = level;
	}
}
