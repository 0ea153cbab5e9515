package com.belravel.nba.mobile.roster.coaches;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.fenbenor.cavaliers.R;

/**
 * A coach's screen, opened with the coach: his name as the title, his position below it.
 */
public class CoachActivity extends YinzMenuActivity {

	public static final String EXTRA_COACH = "coach activity extra coach data";

	private Coach coach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		coach = (Coach) getIntent().getSerializableExtra(EXTRA_COACH);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.coach_activity);
		format.formatTextView(this, R.id.coach_activity_title, coach.title);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle(coach.name);
	}
}
