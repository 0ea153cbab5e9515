/*
 * Turns a flat list of GamePlayerRow items into stats table views. A row holding a section becomes
 * a header built from the section's first stats group, and a row holding a player becomes a stat
 * row built from the player's first group. The clickable flag given at construction is passed to
 * every view and also decides which rows the list enables.
 */
package com.belravel.nba.mobile.gamestats.player.list;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

/**
 * The player stats list: a stats table header for each section, then a stats row per player.
 */
public class GamePlayerAdapter extends ArrayListAdapter<GamePlayerRow> {

	private final Context context;
	private final boolean clickable;

	public GamePlayerAdapter(Context context, boolean clickable) {
		super(context, new ArrayList<GamePlayerRow>());
		this.context = context;
		this.clickable = clickable;
	}

	@Override
	protected View getView(View convertView, GamePlayerRow row, int position) {
		// Each row has either section or player set; section is tested first, so a header row
		// never reads player.
		if (row.section != null) {
			StatsGroup header = row.section.get(0);
			StatsGroupHeaderRow view = new StatsGroupHeaderRow(context);
			// Columns 0 through size() - 1 span the whole group: for a group of size 8 that is
			// columns 0 to 7.
			view.populateRow(StatsGroupStatRow.StatType.STAT, header, 0, header.size() - 1, row.section.getPrimaryColumn(),
					clickable, -1, true, null, null);
			return view;
		}
		// A new view is built on every call; convertView is not reused.
		StatsGroup line = row.player.get(0);
		StatsGroupStatRow view = new StatsGroupStatRow(context);
		view.populateRow(StatsGroupStatRow.StatType.STAT, line, 0, line.size() - 1, row.player.getPrimaryColumn(),
				clickable, -1, true, null);
		return view;
	}

	@Override
	public boolean isEnabled(GamePlayerRow row) {
		// Section headers are never enabled; player rows are enabled only when the adapter was
		// built clickable.
		return clickable && row.player != null;
	}
}
