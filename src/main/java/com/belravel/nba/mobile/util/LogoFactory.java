package com.belravel.nba.mobile.util;

import com.belravel.nba.mobile.util.config.Config;

import java.util.Locale;

/**
 * The URLs of the teams' logos on the feed server, one image per team and background.
 */
public class LogoFactory {

	public enum BackgroundType { LIGHT, SCOREBOARD, BLACK, CROP_BLACK, CROP_WHITE }

	/** E.g. CLE on SCOREBOARD: &lt;base URL&gt;images/logos/cle_scoreboard.png. */
	public static String logoUrl(String triCode, BackgroundType type) {
		return Config.getBaseUrl() + "images/logos/" + (triCode + "_" + type).toLowerCase(Locale.US) + ".png";
	}
}
