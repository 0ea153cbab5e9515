/*
 * Stand-in for the SegmentedControl widget (com.github.RobertApikyan:SegmentedControl), which the
 * registry does not serve: a row of text segments of which one is selected, with only the members
 * the app calls.
 */
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * A horizontal row of equal-width text segments in which a tap or setSelectedSegment selects one
 * column, repaints the segments and tells each listener; the listener's reselected flag is true
 * when that column was already selected, and its fromUser flag is true only for taps.
 */
public class SegmentedControl extends LinearLayout {

    private final List<SegmentViewHolder> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener> listeners = new ArrayList<>();
    private int selectedColumn = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Starts from an empty row of plain text segments. */
    public void useDefaultAdapter() {
        removeAllViews();
        segments.clear();
        selectedColumn = -1;
    }

    public void addSegments(String[] titles) {
        for (String title : titles) {
            final int column = segments.size();
            TextView view = new TextView(getContext());
            view.setText(title);
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 16, 16, 16);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(column, true);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            segments.add(new SegmentViewHolder(this, view, column));
        }
        paint();
    }

    public void setSelectedSegment(int column) {
        select(column, false);
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColumn() {
        return selectedColumn;
    }

    private void select(int column, boolean fromUser) {
        boolean reselected = column == selectedColumn;
        selectedColumn = column;
        paint();
        for (OnSegmentSelectedListener listener : listeners) {
            listener.onSegmentSelected(segments.get(column), reselected, fromUser);
        }
    }

    /** The selected segment is blue with white text, the others light grey. */
    private void paint() {
        for (SegmentViewHolder segment : segments) {
            boolean selected = segment.isSelected();
            segment.view.setBackgroundColor(selected ? Color.parseColor("#288FD3") : Color.parseColor("#EEEEEE"));
            ((TextView) segment.view).setTextColor(selected ? Color.WHITE : Color.BLACK);
        }
    }
}
