package com.belravel.nba.mobile.web;

/**
 * A web page started from a submenu entry with the web screen's extras; shown as a plain web page.
 */
public class NBAVideoWebActivity extends WebActivity {
}
