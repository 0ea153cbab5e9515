package com.belravel.common.android.ui;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;

/**
 * A stats header whose column cells sort: a tap on a cell tells the listener which column (the
 * cell, tagged with its column index) was tapped.
 */
public class SortableStatGroupHeaderCell extends StatsGroupHeaderRow implements View.OnClickListener {

    public interface SortableStatsGroupHeaderCellListener {
        void onSortableStatsGroupHeaderCellClicked(SortableStatGroupHeaderCell cell, Object column);
    }

    private final SortableStatsGroupHeaderCellListener listener;

    public SortableStatGroupHeaderCell(Context context, SortableStatsGroupHeaderCellListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onClick(View column) {
        if (listener != null) listener.onSortableStatsGroupHeaderCellClicked(this, column);
    }
}
