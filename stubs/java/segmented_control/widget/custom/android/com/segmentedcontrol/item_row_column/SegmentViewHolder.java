/*
 * Stand-in for the segment holder of the SegmentedControl widget (not served): one segment's view
 * and column.
 */
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.view.View;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class SegmentViewHolder {
    public final View view;
    private final SegmentedControl control;
    private final int column;

    public SegmentViewHolder(SegmentedControl control, View view, int column) {
        this.control = control;
        this.view = view;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public boolean isSelected() {
        return control.getSelectedColumn() == column;
    }
}
