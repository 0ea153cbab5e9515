package com.belravel.nba.mobile.locator;

import com.belravel.nba.mobile.web.WebActivity;

/**
 * The venue locator as a web page (a plain web screen). Like LocatorActivity it shows its places as
 * a list or on the map; a concession menu opened from the list asks for the map again.
 */
public class WebLocatorActivity extends WebActivity {

	/** The mode the locator shows its places in when it comes back to the front. */
	private static boolean listMode = false;

	public static void setListMode() {
		listMode = true;
	}

	public static void viewMapFromMenu() {
		listMode = false;
	}
}
