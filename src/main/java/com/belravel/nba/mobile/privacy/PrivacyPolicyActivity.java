package com.belravel.nba.mobile.privacy;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The privacy policy (a submenu's PRIVACY entry). Started by its name alone: the platform's plain
 * screen with its title.
 */
public class PrivacyPolicyActivity extends YinzMenuActivity {
}
