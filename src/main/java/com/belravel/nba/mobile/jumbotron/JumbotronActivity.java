package com.belravel.nba.mobile.jumbotron;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The jumbotron (a submenu's JUMBOTRON entry). Started by its name alone: the platform's plain
 * screen with its title.
 */
public class JumbotronActivity extends YinzMenuActivity {
}
