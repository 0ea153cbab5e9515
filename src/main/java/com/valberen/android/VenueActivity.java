package com.valberen.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valberen.android.data.Stadium;

/**
 * Declares no members, so it adds no behaviour of its own.
 * As the stand-in for the ordering SDK's venue screen it now shows the venue it is given (the int
 * extra Stadium.VENUE_ID_BUNDLE_PARAM). Ordering itself is the SDK's service, which is not here.
 */
public class VenueActivity 
		extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int venueId = getIntent().getIntExtra(Stadium.VENUE_ID_BUNDLE_PARAM, Preferences.venueId);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("Venue " + venueId);
		setContentView(text);
	}
}
