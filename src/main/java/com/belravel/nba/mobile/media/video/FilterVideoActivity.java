package com.belravel.nba.mobile.media.video;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The videos of a preset bucket (a tagged media list), under the title it is given.
 */
public class FilterVideoActivity extends YinzMenuActivity {

	public static final String EXTRA_PRESET_BUCKET = "filter video activity extra preset bucket";
	public static final String EXTRA_TITLE = "filter video activity extra title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(EXTRA_TITLE) != null)
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		super.onCreate(savedInstanceState);
	}
}
