/*
 * Builds one horizontal header row for a stats table. The constructor inflates a LinearLayout from
 * a statically configured layout id and wraps it, and populateRow then appends one cell per
 * StatsGroup column from startColumn to lastColumn. Scoreboard columns are dropped, the player
 * column gets a SizeReportingView cell, other cells get widths chosen from static constants, and
 * the sort column shows an ascending or descending marker. All resource ids, widths and
 * LOGO_RESOLVER are static and must be assigned before a row is built or filled. The
 * populateStandingsRow overloads fill the same row in standings mode with no click or size
 * listeners.
 */
package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

public class DataStatsGroupHeaderRow extends FrameLayout {

	/**
	 * Assigned from outside. This class reads RES_LAYOUT_DATA_HEADER at construction, and
	 * RES_LAYOUT_CELL, RES_LAYOUT_PRIMARY_CELL, RES_ID_CELL_TEXT and the two sort-marker ids in
	 * populateRow.
	 */
	public static int RES_LAYOUT, RES_LAYOUT_PRIMARY_HEADER, RES_LAYOUT_DATA_HEADER, RES_LAYOUT_CELL, RES_ID_CELL_TEXT,
			RES_LAYOUT_PRIMARY_CELL, RES_ID_COL_ASC, RES_ID_COL_DSC, RES_DRAWABLE_SB_CELL_BG;
	/**
	 * Used directly as LayoutParams widths, so they are pixel sizes, not dp. CELL_WIDTH is the
	 * fallback when no other rule applies.
	 */
	public static int CELL_WIDTH, CELL_WIDTH_SMALL, CELL_WIDTH_LARGE, CELL_WIDTH_SORTA_SMALL, CELL_WIDTH_OPPONENT, CELL_WIDTH_SB;
	/**
	 * The inflated LinearLayout that holds every cell; it is this frame's only child.
	 */
	private LinearLayout row;
	private Context context;
	
	protected ViewFormatter format;

	/**
	 * Maps a LOGO stat value to an image URL. It must be set before a row with a LOGO column is
	 * populated.
	 */
	public static StatsGroupStatRow.LogoResolver LOGO_RESOLVER;
	
	public DataStatsGroupHeaderRow(Context context) {
		this(context, null);
	}

	public DataStatsGroupHeaderRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		format = new ViewFormatter();
		// Calls the overridable getLayoutId during construction, so an override runs before
		// subclass fields are initialized and must not rely on them. The layout root must be a
		// LinearLayout or the cast fails.
		row = (LinearLayout)View.inflate(context, this.getLayoutId(), null);
		super.addView(row);
	}
	
	protected int getLayoutId() {
		return RES_LAYOUT_DATA_HEADER;
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Redirects to the inner row, so the background follows that view's bounds and the padding
		// set in populateRow.
		row.setBackgroundResource(resid);
	}
	
	/**
	 * Returns a new list of the row's children in display order. It includes standings spacers and
	 * logo ImageViews as well as cells, so list positions need not match column numbers.
	 */
	public ArrayList<View> getChildCells() {
		ArrayList<View> childCells = new ArrayList<View>();
		int childCount = row.getChildCount();
		for(int i = 0; i < childCount; i++) {
			childCells.add(row.getChildAt(i));
		}
		return childCells;
	}

    public void populateRow(StatsGroupStatRow.StatType statType, StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending, View.OnClickListener clickSortListener, SizeReportingView.SizeReportListener sizeChangeListener) {
        // Uses "PLAYERS" as the text of any PLAYER_CARD cell.
        this.populateRow(statType, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, clickSortListener, sizeChangeListener, "PLAYERS");
    }

	/**
	 * Cells are appended after any existing children of row; nothing is removed first. A
	 * sortColumn of -1 means no sorting.
	 */
	public void populateRow(StatsGroupStatRow.StatType statType, StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending, View.OnClickListener clickSortListener, SizeReportingView.SizeReportListener sizeChangeListener, String playersOverReplacementValue) {

        // These two drop the two columns after a player-card column at playerColumn. For example,
        // a player card at column 3 hides columns 4 and 5, and output resumes at column 6.
        int skipDuringPlayerCard = -1;
        boolean skipEm = false;
        for (int j = startColumn; j <= lastColumn; j++) {

            SortStat stat = group.get(j);

            //Scoreboard (SB) columns are not shown in the header
            if (stat.type == SortStat.Type.SB) {
                // An SB column on the second skipped slot must still end the skip, because the
                // continue bypasses the reset further down.
                if (skipEm && j == skipDuringPlayerCard + 2)
                    skipEm = false;
                continue;
            }

            View statCell;
            // The player cell gets no LayoutParams here, unlike the other cells, and is handed
            // sizeChangeListener.
            if (j == playerColumn && !skipEm) {
                int layout = RES_LAYOUT_PRIMARY_CELL;
                statCell = new SizeReportingView(context, layout, sizeChangeListener);

                //If the current stat is a player card, make sure we don't refer to the
                //simple player column as well.
                if (stat.type == SortStat.Type.PLAYER_CARD && StatsGroupStatRow.RES_LAYOUT_PRIMARY_CELL_PLAYER_CARD>0) {
                    skipDuringPlayerCard = j;
                    skipEm = true;
                }
            }
            else
            {
                if (skipEm == true)
                {
                    // While skipping, every column is dropped; only reaching skipDuringPlayerCard
                    // + 2 ends the skip.
                    if (j == skipDuringPlayerCard + 1)
                        continue;

                    if (j == skipDuringPlayerCard + 2)
                    {
                        skipEm = false;
                        continue;
                    }
                    continue;
                }
                statCell = View.inflate(context, RES_LAYOUT_CELL, null);



                int cellWidth;

                // In NUMBER_POS tables, columns before the player column get the small width ahead
                // of every other rule. Otherwise the opponent header is checked first, then the L
                // or S width code, then the default.
                if (statType == StatsGroupStatRow.StatType.NUMBER_POS&&j<playerColumn) {
                    cellWidth = CELL_WIDTH_SMALL;
                }
                else
                    if ("OPPONENT".equalsIgnoreCase(stat.value) || "Opp".equalsIgnoreCase(stat.value)) {
                        cellWidth = CELL_WIDTH_OPPONENT;
                    } else if ("L".equals(stat.width)) {
                        cellWidth = CELL_WIDTH_LARGE;
                    } else if ("S".equals(stat.width)) {
                        cellWidth = CELL_WIDTH_SORTA_SMALL;
                    } else if (stat.type == SortStat.Type.SB) {
                        cellWidth = CELL_WIDTH_SB;
                    } else {
                        cellWidth = CELL_WIDTH;
                    }

                LinearLayout.LayoutParams statLayoutParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                statLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                statCell.setLayoutParams(statLayoutParams);
            }

            //Add the on click handler
            if (clickSortListener != null && sortColumn != -1) {
                statCell.setOnClickListener(clickSortListener);

            }

            // Only the sorted column's markers change; other cells keep the visibility their
            // layout declares. A cell layout without marker views is tolerated.
            if (j == sortColumn) {
                View ascView = statCell.findViewById(RES_ID_COL_ASC);
                if (ascView != null) {
                    ascView.setVisibility(sortAscending ? VISIBLE : GONE);
                }

                View dscView = statCell.findViewById(RES_ID_COL_DSC);
                if (dscView != null) {
                    dscView.setVisibility(sortAscending ? GONE : VISIBLE);
                }
            }

            //Standings rows get an invisible spacer before the first column
            if (statType == StatsGroupStatRow.StatType.STANDING) {
                // The spacer goes before column 0's cell, so it appears only when startColumn is
                // at most 0 and column 0 is neither SB nor skipped. 20dp is 40px at density 2.0,
                // and INVISIBLE keeps its space.
                if (j == 0) {
                    int spacerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

                    FontTextView spacer = new FontTextView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    spacer.setLayoutParams(layoutParams);
                    spacer.setVisibility(INVISIBLE);
                    row.addView(spacer);
                }
            }

            // The logo gets its own ImageView ahead of the cell, and the cell is still added below
            // with its text untouched. Picasso loads the image asynchronously.
            if (stat.type == SortStat.Type.LOGO) {
                ImageView logoImageView = new ImageView(context);
                Picasso.get().load(LOGO_RESOLVER.getLogoUrl(stat.value)).into(logoImageView);
                row.addView(logoImageView);
            }
            else if (stat.type == SortStat.Type.PLAYER_CARD)
            {
                // Shows playersOverReplacementValue instead of the stat value. The standings
                // overload without that argument passes null.
                this.format.formatTextView(statCell, RES_ID_CELL_TEXT, playersOverReplacementValue);
            }
            else {
                TextView textView = (TextView) statCell.findViewById(RES_ID_CELL_TEXT);
                textView.setText(stat.value);
            }

            // The tag is the column index j, not the child position within row.
            statCell.setTag(j);
            row.addView(statCell);
        }

        //When the player column is first, give the row extra space to the left and a little less to the right
        if (playerColumn == 0) {
            int leftPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            int rightPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
            row.setPadding(leftPadding, 0, rightPadding, 0);
        }
    }
	
	public void populateStandingsRow(StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending) {
		// Passes no click listener, so no cell is clickable. The player cell gets a null size
		// listener, and PLAYER_CARD text is null.
		this.populateRow(StatsGroupStatRow.StatType.STANDING, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, null, null, null);
	}

	public void populateStandingsRow(StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending, String playersOverReplacementvalue) {
		this.populateRow(StatsGroupStatRow.StatType.STANDING, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, null, null, playersOverReplacementvalue);
	}
}
