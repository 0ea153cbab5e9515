package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.util.TeamTwoValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stats of a stat box: its rows, and the extra stats its button cycles through (by label).
 */
public class StatBox extends ArrayList<TeamTwoValue> {
	public List<String> button_labels = new ArrayList<String>();
	public Map<String, String> button_stats = new HashMap<String, String>();
}
