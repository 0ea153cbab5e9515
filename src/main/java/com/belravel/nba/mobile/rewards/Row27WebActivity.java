package com.belravel.nba.mobile.rewards;

import com.belravel.nba.mobile.web.WebActivity;

/**
 * The rewards site, started from a submenu entry with the web screen's extras; shown as a plain web
 * page.
 */
public class Row27WebActivity extends WebActivity {
}
