package com.belravel.nba.mobile.feedback;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The feedback screen (a submenu's FEEDBACK entry). Started by its name alone: the platform's plain
 * screen with its title.
 */
public class FeedbackActivity extends YinzMenuActivity {
}
