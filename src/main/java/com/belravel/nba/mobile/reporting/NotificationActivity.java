package com.belravel.nba.mobile.reporting;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The notification reporting screen (a submenu's NOTIFY entry). Started by its name alone: the
 * platform's plain screen with its title.
 */
public class NotificationActivity extends YinzMenuActivity {
}
