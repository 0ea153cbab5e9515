package com.belravel.nba.mobile.locator.data;

/**
 * The names of the venue's maps (its levels), in map order: the first is map "1".
 */
public class Levels {

	private final String[] names;

	public Levels(String... names) {
		this.names = names;
	}

	public String[] getNamesArray() {
		return names;
	}
}
