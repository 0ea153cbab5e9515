package com.belravel.nba.mobile.custom.was;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The fan wall (a submenu's WALL entry). Started by its name alone: the platform's plain screen
 * with its title.
 */
public class WallActivity extends YinzMenuActivity {
}
