package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

/**
 * A data row of a stats table: one cell per column of a StatsGroup, as wide as the header's cells
 * (see PrimaryStatsGroupHeaderRow), the sort column marked. Its layouts are set by the app.
 */
public class StatsGroupStatRow extends FrameLayout {

    /** NUMBER_POS: number and position come before the player column; STANDING: a standings row. */
    public enum StatType { STAT, NUMBER_POS, STANDING }

    /** Gives the logo URL of a LOGO cell's value (a team). */
    public interface LogoResolver {
        String getLogoUrl(String value);
    }

    /** Row layout (a LinearLayout), cell layouts, the cell's TextView, and the player-card cell (0: none). */
    public static int RES_LAYOUT, RES_LAYOUT_CELL, RES_LAYOUT_PRIMARY_CELL, RES_ID_CELL_TEXT, RES_LAYOUT_PRIMARY_CELL_PLAYER_CARD;

    public boolean useCustomSelectedColBGColor, useCustomBGColor;
    public int selectedColCustomBGColor, customBGColor;

    private final LinearLayout row;

    public StatsGroupStatRow(Context context) {
        super(context);
        row = (LinearLayout) View.inflate(context, RES_LAYOUT, null);
        super.addView(row);
    }

    public ArrayList<View> getChildCells() {
        ArrayList<View> cells = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) cells.add(row.getChildAt(i));
        return cells;
    }

    public void populateRow(StatType statType, StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean clickable,
                            int sortColumn, boolean sortAscending, SizeReportingView.SizeReportListener sizeChangeListener) {
        if (useCustomBGColor) row.setBackgroundColor(customBGColor);
        for (int j = startColumn; j <= lastColumn; j++) {
            SortStat stat = group.get(j);
            if (stat.type == SortStat.Type.SB) continue;
            View cell;
            if (j == playerColumn) {
                cell = new SizeReportingView(getContext(), RES_LAYOUT_PRIMARY_CELL, sizeChangeListener);
            } else {
                cell = View.inflate(getContext(), RES_LAYOUT_CELL, null);
                int width = statType == StatType.NUMBER_POS && j < playerColumn ? PrimaryStatsGroupHeaderRow.CELL_WIDTH_SMALL
                        : "L".equals(stat.width) ? PrimaryStatsGroupHeaderRow.CELL_WIDTH_LARGE
                        : "S".equals(stat.width) ? PrimaryStatsGroupHeaderRow.CELL_WIDTH_SORTA_SMALL
                        : PrimaryStatsGroupHeaderRow.CELL_WIDTH;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                cell.setLayoutParams(params);
            }
            if (j == sortColumn && useCustomSelectedColBGColor) cell.setBackgroundColor(selectedColCustomBGColor);
            ((TextView) cell.findViewById(RES_ID_CELL_TEXT)).setText(stat.value);
            cell.setTag(j);
            row.addView(cell);
        }
    }

    /** A standings row: the team's rank first, the client team in bold. */
    public void populateStandingsRow(StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean isClientTeam,
                                     boolean clickable, int sortColumn, boolean sortAscending, int rank) {
        if (startColumn == 0) {
            View rankCell = View.inflate(getContext(), RES_LAYOUT_CELL, null);
            ((TextView) rankCell.findViewById(RES_ID_CELL_TEXT)).setText(String.valueOf(rank));
            row.addView(rankCell, new LinearLayout.LayoutParams(PrimaryStatsGroupHeaderRow.CELL_WIDTH_SMALL, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        populateRow(StatType.STANDING, group, startColumn, lastColumn, playerColumn, clickable, sortColumn, sortAscending, null);
        if (!isClientTeam) return;
        for (View cell : getChildCells()) ((TextView) cell.findViewById(RES_ID_CELL_TEXT)).setTypeface(null, Typeface.BOLD);
    }
}
