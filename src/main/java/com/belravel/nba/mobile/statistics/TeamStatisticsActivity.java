package com.belravel.nba.mobile.statistics;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.fenbenor.cavaliers.R;

/**
 * The team statistics screen, the roster's left segment: the platform's plain screen with its title.
 */
public class TeamStatisticsActivity extends YinzMenuActivity {

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle(R.string.team_statistics_title);
	}
}
