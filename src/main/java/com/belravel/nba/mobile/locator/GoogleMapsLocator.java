package com.belravel.nba.mobile.locator;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The locator on a Google map: a plain screen with the title it is given.
 */
public class GoogleMapsLocator extends YinzMenuActivity {

	public static final String EXTRA_TITLE = "Google Maps Locator activity extra title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(EXTRA_TITLE) != null)
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		super.onCreate(savedInstanceState);
	}
}
