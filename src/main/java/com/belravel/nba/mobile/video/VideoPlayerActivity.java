/*
 * Plays the video at the URL in EXTRA_URL in a VideoView with a MediaController, starting playback
 * as soon as the views are built. It reports the analytics strings passed in its two analytics
 * extras.
 */
package com.belravel.nba.mobile.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.fenbenor.cavaliers.R;

/**
 * Plays the video at the URL it is given, with the platform's playback controls.
 */
public class VideoPlayerActivity extends YinzMenuActivity {

	public static final String EXTRA_URL = "Video player activity extra url";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";

	private VideoView video;

	@Override
	protected void populateViews() {
		setContentView(R.layout.video_player_activity);
		video = findViewById(R.id.video_player_activity_video);
		video.setMediaController(new MediaController(this));
		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without a URL, the player and its controls show but nothing plays.
		if (url != null) {
			video.setVideoURI(Uri.parse(url));
			video.start();
		}
	}

	@Override
	protected String getAnalyticsMajorString() {
		// Null when the extra is absent; the minor string works the same way.
		return getIntent().getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
	}

	@Override
	protected String getAnalyticsMinorString() {
		return getIntent().getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
	}
}
