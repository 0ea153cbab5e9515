/*
 * Turns SortRosterRow values into list views, choosing the layout by row type; the sort column,
 * the sort direction and the coach headshots are adapter state set from outside and read whenever
 * a view is built. Only player and coach rows can be tapped, and only when the adapter was created
 * clickable.
 */
package com.belravel.nba.mobile.roster.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.SortableStatGroupHeaderCell;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.tablet.StatsGroup;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The roster list: section headings, stats headers whose columns sort (marking the current column
 * and direction), player stats rows, and coach rows with their headshots (tagged with the coach id).
 */
public class SortRosterAdapter extends ArrayListAdapter<SortRosterRow> {

	private final Context context;
	private final SortableStatGroupHeaderCell.SortableStatsGroupHeaderCellListener listener;
	private final boolean clickable;
	/**
	 * Each getView call builds a new view and ignores convertView, so the column and direction
	 * reach only the header and player views built after a setter is called.
	 */
	private int currentColumn;
	private boolean ascending;
	/**
	 * Must be set before a coach row is drawn, because the coach branch reads it with no null
	 * check.
	 */
	private HashMap<String, Bitmap> headshots;

	public SortRosterAdapter(Context context, SortableStatGroupHeaderCell.SortableStatsGroupHeaderCellListener listener, boolean clickable) {
		super(context, new ArrayList<SortRosterRow>());
		this.context = context;
		this.listener = listener;
		this.clickable = clickable;
	}

	public void setCurrentColumn(int column) {
		currentColumn = column;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public void setHeadshots(HashMap<String, Bitmap> headshots) {
		this.headshots = headshots;
	}

	@Override
	protected View getView(View convertView, SortRosterRow row, int position) {
		switch (row.type) {
			case Heading: {
				View v = inflate.inflate(R.layout.header_in_page, null);
				format.formatTextView(v, R.id.header_in_page_text, row.heading);
				return v;
			}
			case Header: {
				// The section's first stats group serves as the header line, spanning its columns
				// from 0 to the last.
				StatsGroup header = row.section.get(0);
				SortableStatGroupHeaderCell v = new SortableStatGroupHeaderCell(context, listener);
				v.populateRow(StatsGroupStatRow.StatType.NUMBER_POS, header, 0, header.size() - 1, row.section.getPrimaryColumn(),
						clickable, currentColumn, ascending, v, null);
				return v;
			}
			case Player: {
				StatsGroup line = row.player.get(0);
				StatsGroupStatRow v = new StatsGroupStatRow(context);
				v.populateRow(StatsGroupStatRow.StatType.NUMBER_POS, line, 0, line.size() - 1, row.player.getPrimaryColumn(),
						clickable, currentColumn, ascending, null);
				return v;
			}
			// Every type not handled above, which here is only Coach, falls into this branch.
			default: {
				View v = inflate.inflate(R.layout.sort_roster_coach_row, null);
				format.formatTextView(v, R.id.coach_list_item_name, row.coach.name);
				format.formatTextView(v, R.id.coach_list_item_title, row.coach.title);
				format.formatImageView((ImageView) v.findViewById(R.id.coach_list_item_thumb), headshots.get(row.coach.id), true);
				// The tag carries the coach id so that the row's coach can be looked up from its
				// view.
				v.setTag(row.coach.id);
				return v;
			}
		}
	}

	@Override
	public boolean isEnabled(SortRosterRow row) {
		return clickable && (row.type == SortRosterRow.Type.Player || row.type == SortRosterRow.Type.Coach);
	}
}
