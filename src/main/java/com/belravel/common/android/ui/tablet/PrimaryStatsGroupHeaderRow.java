/*
 * Fills a horizontal header row for a stats table from a StatsGroup, one cell per column in the
 * range startColumn to lastColumn. Construction inflates RES_LAYOUT_PRIMARY_HEADER into an inner
 * LinearLayout, and populateRow appends cells to it. That method drops scoreboard columns, sizes
 * ordinary cells from static width constants, and marks the sort direction on the sorted column.
 * Player-card columns suppress the two columns after them. Every static id, width and
 * LOGO_RESOLVER must be assigned before the row is created or populated.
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

public class PrimaryStatsGroupHeaderRow extends FrameLayout {

	/**
	 * Set from outside. The constructor needs RES_LAYOUT_PRIMARY_HEADER; populateRow needs the
	 * cell layouts, RES_ID_CELL_TEXT and the ascending and descending marker ids.
	 */
	public static int RES_LAYOUT, RES_LAYOUT_PRIMARY_HEADER, RES_LAYOUT_STATS_HEADER, RES_LAYOUT_CELL, RES_ID_CELL_TEXT,
			RES_LAYOUT_PRIMARY_CELL, RES_ID_COL_ASC, RES_ID_COL_DSC, RES_DRAWABLE_SB_CELL_BG;
	/**
	 * Pixel widths passed straight into LinearLayout.LayoutParams.
	 */
	public static int CELL_WIDTH, CELL_WIDTH_SMALL, CELL_WIDTH_LARGE, CELL_WIDTH_SORTA_SMALL, CELL_WIDTH_OPPONENT, CELL_WIDTH_SB;
	/**
	 * Inner row that receives every cell, spacer and logo view.
	 */
	private LinearLayout row;
	private Context context;
	
	protected ViewFormatter format;

	/**
	 * Turns a LOGO column's value into the URL Picasso loads. It is required once a LOGO column is
	 * shown.
	 */
	public static StatsGroupStatRow.LogoResolver LOGO_RESOLVER;
	
	public PrimaryStatsGroupHeaderRow(Context context) {
		this(context, null);
	}

	public PrimaryStatsGroupHeaderRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		format = new ViewFormatter();
		// getLayoutId is virtual and runs before any subclass field initializers. The inflated
		// root must be a LinearLayout for the cast to succeed.
		row = (LinearLayout)View.inflate(context, this.getLayoutId(), null);
		super.addView(row);
	}
	
	protected int getLayoutId() {
		return RES_LAYOUT_PRIMARY_HEADER;
	}

	@Override
	public void setBackgroundResource(int resid) {
		// The background lands on the inner row, not on this frame.
		row.setBackgroundResource(resid);
	}
	
	/**
	 * Positions in this new list count spacers and logo views too, so they can differ from column
	 * indexes.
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
        // Defaults the PLAYER_CARD label to "PLAYERS".
        this.populateRow(statType, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, clickSortListener, sizeChangeListener, "PLAYERS");
    }

	/**
	 * Adds to whatever row already holds without clearing it. The sortColumn value -1 stands for
	 * unsorted.
	 */
	public void populateRow(StatsGroupStatRow.StatType statType, StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending, View.OnClickListener clickSortListener, SizeReportingView.SizeReportListener sizeChangeListener, String playersOverReplacementValue) {

 		// Holds the player-card column index and whether its two successors are still being
 		// dropped. With a card at column 0, columns 1 and 2 vanish and column 3 renders.
 		int skipDuringPlayerCard = -1;
		boolean skipEm = false;
		for (int j = startColumn; j <= lastColumn; j++) {

			SortStat stat = group.get(j);

			//Scoreboard (SB) columns are not shown in the header
			if (stat.type == SortStat.Type.SB) {
				// The skip must end here too, since the continue below would skip the later reset.
				if (skipEm && j == skipDuringPlayerCard + 2) {
					skipEm = false;
				}
				continue;
			}

			View statCell;
			if (j == playerColumn && !skipEm) {
				int layout = RES_LAYOUT_PRIMARY_CELL;
				// Unlike other cells, no LayoutParams are assigned to the player cell; it receives
				// sizeChangeListener.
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
					// Both branches and the fallthrough drop the column; only skipDuringPlayerCard
					// + 2 clears skipEm.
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

                // The NUMBER_POS rule wins over all others for columns left of the player column.
                // After that come the opponent header, then width code "L" or "S", then
                // CELL_WIDTH.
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

			// Marker views are optional per layout; only the sorted column's are set.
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
                // Added only when the loop reaches column 0 with a visible cell. The 20dp spacer
                // is 60px at density 3.0 and stays INVISIBLE but sized.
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

            // The ImageView is inserted before the cell, which is still added afterwards with its
            // text left as inflated.
            if (stat.type == SortStat.Type.LOGO) {
                ImageView logoImageView = new ImageView(context);
				Picasso.get().load(LOGO_RESOLVER.getLogoUrl(stat.value)).into(logoImageView);
                row.addView(logoImageView);
            }
            else if (stat.type == SortStat.Type.PLAYER_CARD)
            {
				// A null label comes from the shorter populateStandingsRow overload.
				this.format.formatTextView(statCell, RES_ID_CELL_TEXT, playersOverReplacementValue);
            }
            else {
				TextView textView = (TextView) statCell.findViewById(RES_ID_CELL_TEXT);
                textView.setText(stat.value);
			}

			// The column index, which can differ from the child position.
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
		// Standings mode without listeners or a PLAYER_CARD label.
		this.populateRow(StatsGroupStatRow.StatType.STANDING, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, null, null, null);
	}

	public void populateStandingsRow(StatsGroup group, int startColumn, int lastColumn, int playerColumn, boolean selected, int sortColumn, boolean sortAscending, String playersOverReplacementvalue) {
		this.populateRow(StatsGroupStatRow.StatType.STANDING, group, startColumn, lastColumn, playerColumn, selected, sortColumn, sortAscending, null, null, playersOverReplacementvalue);
	}
}
