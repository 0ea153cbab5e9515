package com.belravel.nba.mobile.locator;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The venue locator: a plain screen with its title. It shows its places as a list or on the map;
 * a concession menu opened from the list asks for the map again on its way back (viewMapFromMenu).
 */
public class LocatorActivity extends YinzMenuActivity {

	/** The mode the locator shows its places in when it comes back to the front. */
	private static boolean listMode = false;

	public static void setListMode() {
		listMode = true;
	}

	public static void viewMapFromMenu() {
		listMode = false;
	}

	/** The map is loading another level. */
	public void showMapSpinner() {
		showSpinner();
	}

	public void hideMapSpinner() {
		hideSpinner();
	}
}
