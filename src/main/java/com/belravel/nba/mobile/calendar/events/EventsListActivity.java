package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The events list (a submenu's EVENTS_LIST entry). Started by its name alone: the platform's plain
 * screen with its title.
 */
public class EventsListActivity extends YinzMenuActivity {
}
