package com.belravel.nba.mobile.settings.notifications;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The push notification settings (a submenu's NOTIFICATION_SETTINGS entry). Started by its name
 * alone: the platform's plain screen with its title.
 */
public class NotificationSettingsActivity extends YinzMenuActivity {
}
