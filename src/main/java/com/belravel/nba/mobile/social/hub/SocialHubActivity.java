package com.belravel.nba.mobile.social.hub;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The social hub (a submenu's TWITTER and SOCIAL_HUB entries). Started by its name alone: the
 * platform's plain screen with its title.
 */
public class SocialHubActivity extends YinzMenuActivity {
}
