/*
 * Shows one player, picked by the id in EXTRA_PLAYER_ID, from the sorted roster feed or its canned
 * raw resource. loadWithNode searches every section for that id and keeps the player and his
 * section, and populate builds the table from them. The table holds the section heading and two
 * header-and-row pairs that split the player's stat columns at the primary column. With no match
 * the screen shows its no-content view.
 */
package com.belravel.nba.mobile.statistics.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.roster.data.SortRosterData;
import com.belravel.nba.mobile.roster.data.SortRosterSection;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.fenbenor.cavaliers.R;

/**
 * A player's screen, opened with the player's id: his row of the roster (LOADING_PATH_SORT_ROSTER)
 * under his section's heading, in two parts under their stats headers: number, position and name up
 * to the primary column, then the other columns.
 */
public class PlayerActivity extends LoadingActivity {

	public static final String EXTRA_PLAYER_ID = "Player activity extra player id";

	private SortRosterSection section;
	private StatisticsPlayer player;

	public static Intent getIntent(Context context, String id) {
		return new Intent(context, PlayerActivity.class).putExtra(EXTRA_PLAYER_ID, id);
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.player_activity);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitle(R.string.player_title);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_SORT_ROSTER;
	}

	@Override
	protected int getCannedLoadingId() {
		return R.raw.sort_roster;
	}

	@Override
	protected void loadWithNode(Node node) {
		// There is no break, so every section is searched and if an id appears twice the last
		// match is the one kept; a missing extra matches nothing.
		for (SortRosterSection s : new SortRosterData(node).sections) {
			for (StatisticsPlayer p : s.players) {
				if (p.id.equals(getIntent().getStringExtra(EXTRA_PLAYER_ID))) {
					section = s;
					player = p;
				}
			}
		}
	}

	@Override
	protected void populate() {
		if (player == null) {
			setNoContentView();
			return;
		}
		LinearLayout table = (LinearLayout) findViewById(R.id.player_activity_table);
		// Cleared first so that populating again does not append a second copy of the table.
		table.removeAllViews();
		View heading = inflate.inflate(R.layout.header_in_page, null);
		format.formatTextView(heading, R.id.header_in_page_text, section.major_heading);
		table.addView(heading);
		// Column bounds are inclusive: with primary 2 and eight columns, last is 7, which gives
		// the parts 0–2 and 3–7.
		int primary = player.getPrimaryColumn(), last = player.getCurrentGroup().size() - 1;
		for (int[] columns : new int[][] {{0, primary}, {primary + 1, last}}) {
			StatsGroupHeaderRow header = new StatsGroupHeaderRow(this);
			// The headers come from the section's group and the values from the player's, over the
			// same column bounds.
			header.populateRow(StatsGroupStatRow.StatType.NUMBER_POS, section.getCurrentGroup(), columns[0], columns[1], primary,
					false, -1, true, null, null);
			table.addView(header);
			StatsGroupStatRow row = new StatsGroupStatRow(this);
			row.populateRow(StatsGroupStatRow.StatType.NUMBER_POS, player.getCurrentGroup(), columns[0], columns[1], primary,
					false, -1, true, null);
			table.addView(row);
		}
	}
}
