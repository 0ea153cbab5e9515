package com.belravel.nba.mobile.tickets;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The tickets screen, built from the tickets config at the URL it is given.
 */
public class TicketsActivity extends YinzMenuActivity {

	public static final String EXTRA_CONFIG_URL = "Extra tickets config url";
}
