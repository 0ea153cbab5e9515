/*
 * Builds its cells through the primary header's populateRow and only supplies its own layout id.
 * When useCustomColors is set, it then recolours the row background and each cell's text.
 */
package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.StatsGroup;

/**
 * The header row of a stats table that is not sticky: the primary header row with its own layout
 * (RES_LAYOUT), and optionally its own background and text colour.
 */
public class StatsGroupHeaderRow extends PrimaryStatsGroupHeaderRow {

    /**
     * These three fields are read only inside populateRow, so they must be set before it is
     * called.
     */
    public boolean useCustomColors;
    public int customBGRes;
    public int customTextColor;

    public StatsGroupHeaderRow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return RES_LAYOUT;
    }

    @Override
    public void populateRow(StatsGroupStatRow.StatType statType, StatsGroup group, int startColumn, int lastColumn, int playerColumn,
                            boolean selected, int sortColumn, boolean sortAscending, View.OnClickListener clickSortListener,
                            SizeReportingView.SizeReportListener sizeChangeListener, String playersOverReplacementValue) {
        super.populateRow(statType, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending,
                clickSortListener, sizeChangeListener, playersOverReplacementValue);
        // The colours are applied after super, so they override what the parent set on the cells
        // it just built.
        if (!useCustomColors) return;
        setBackgroundResource(customBGRes);
        for (View cell : getChildCells()) {
            View text = cell.findViewById(RES_ID_CELL_TEXT);
            // Cells with no TextView under RES_ID_CELL_TEXT keep their colour.
            if (text instanceof TextView) ((TextView) text).setTextColor(customTextColor);
        }
    }
}
