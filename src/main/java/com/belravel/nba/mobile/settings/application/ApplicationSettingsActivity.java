package com.belravel.nba.mobile.settings.application;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The application settings (a submenu's APPLICATION_SETTINGS entry). Started by its name alone: the
 * platform's plain screen with its title.
 */
public class ApplicationSettingsActivity extends YinzMenuActivity {
}
