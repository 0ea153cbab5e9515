package com.belravel.nba.mobile.wallpapers;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The wallpapers (a submenu's WALLPAPERS entry). Started by its name alone: the platform's plain
 * screen with its title.
 */
public class WallpaperActivity extends YinzMenuActivity {
}
