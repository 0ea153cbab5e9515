/*
 * Builds a scrollable stats table, such as player box scores, statistics lists or standings, as
 * two side-by-side panes: one holds columns 0 through primaryColumn and the other holds the
 * remaining columns. Each logical row is therefore drawn as two StatsGroupStatRow views, one added
 * to each pane in the same order, so the panes stay row-aligned. setData and setStandingsData
 * store the section and rows and then rebuild both panes. Clicks on data rows go to the registered
 * row listener. When sorting is on, clicks on views tagged with a column index re-sort a copy of
 * the rows and rebuild the panes. Size reports from cells widen the primary column to the largest
 * reported width.
 */
package com.belravel.nba.mobile.gamestats.player.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.model.CardData;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.syncscroll.CustomizedHorizontalScrollView;
import com.belravel.common.android.ui.syncscroll.ScrollListener;
import com.belravel.common.android.ui.tablet.DataStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.PrimaryStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as its own click listener and size listener: it passes itself into every populateRow call,
 * so header and data cells report back here.
 */
public class StatsGroupView extends FrameLayout implements View.OnClickListener, SizeReportingView.SizeReportListener {

    private static final String BUTTON_LABEL_REC = "REC";
    private static final String BUTTON_LABEL_RUSH = "RUSH";
    private static final String BUTTON_LABEL_PASS = "PASS";

    /**
     * Set by setClickable or setData; it decides whether rows get this view as their click
     * listener and is also passed through to row population.
     */
    private boolean clickableRows;
    private Context context;

    private View root;

    private View.OnClickListener listener;

    private LinearLayout primaryFrame;
    private LinearLayout statsFrame;
    private LinearLayout primaryDataFrame;
    private LinearLayout statsDataFrame;
    CustomizedHorizontalScrollView headerScrollView;
    CustomizedHorizontalScrollView dataScrollView;
    /**
     * Static, so it is shared by every instance and read only in init. It must be set before an
     * instance is constructed to take effect, and changing it later leaves existing instances in
     * their original layout.
     */
    public static boolean isStickyHeader = false;
    private boolean isDivision;


    // per section variables
    private StatsGroups section;
    /**
     * Passed to every header and data row so they can format cells for the kind of stats shown.
     */
    private StatsGroupStatRow.StatType type;
    /**
     * Holds the rows in their original order; sorting always works on a clone, so each re-sort
     * starts from this list.
     */
    private ArrayList<? extends StatsGroups> childRows;
    private ArrayList<Standing> standingRows;

    // resizing design variables
    private int report_count;
    /**
     * Holds the widest size report seen so far. It only grows and is not reset when the table is
     * repopulated.
     */
    private int primaryWidth;

    // standings design variables
    private int primaryColumn = -1;
    /**
     * conf_rank after which a divider is inserted in conference standings; the default -1 stays
     * until setStandingsData supplies a value.
     */
    private int divider_row = -1;
    private int primaryFrameWidth;


    // sortable variables
    private boolean isSortable;
    /**
     * Direction of the current sort; setData stores the negated argument because sort() toggles it
     * again on the first pass.
     */
    private boolean ascending;
    /**
     * -1 means no sorted column; otherwise it is the column index whose SortStat.rank orders the
     * rows and which rows highlight.
     */
    private int selectedColumn = -1;

    public int getSelectedColumn() {
        return selectedColumn;
    }

    /**
     * Public flag read while building rows: when true, header rows use a custom background,
     * even-indexed data rows get a gray background and the selected column gets a gray highlight.
     */
    public boolean useZebraBGStyling;

    public StatsGroupView(Context context) {
        this(context, null, false);
    }

    public StatsGroupView(Context context, boolean isDivision) {
        this(context, null, isDivision);
    }

    public StatsGroupView(Context context, AttributeSet attrs,
                          boolean isDivision) {
        this(context, attrs, 0, isDivision);
    }


    public StatsGroupView(Context context, AttributeSet attrs, int defStyle,
                          boolean isDivision) {
        super(context, attrs, defStyle);
        this.context = context;
        this.isDivision = isDivision;
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent and then added through super.addView, so the layout lives
        // inside this FrameLayout as its only child.
        root = inflate(context, R.layout.stats_group_stat_view, null);
        super.addView(root);

        // Sticky mode hides the plain frames and uses separate header rows and data frames inside
        // two horizontal scroll views; the non-sticky branch hides the sticky layout instead.
        if (isStickyHeader) {
            root.findViewById(R.id.primary_frame).setVisibility(GONE);
            root.findViewById(R.id.stats_frame).setVisibility(GONE);
            root.findViewById(R.id.primary_frame_layout).setVisibility(GONE);
            primaryFrame = (LinearLayout) root.findViewById(R.id.primary_header_row);
            statsFrame = (LinearLayout) root.findViewById(R.id.data_header_row);
            primaryDataFrame = (LinearLayout) root.findViewById(R.id.primary_data_frame);
            statsDataFrame = (LinearLayout) root.findViewById(R.id.stats_data_frame);
            headerScrollView = (CustomizedHorizontalScrollView) root.findViewById(R.id.header_scroll_view);
            dataScrollView = (CustomizedHorizontalScrollView) root.findViewById(R.id.data_scroll_view);
            // Each scroll view mirrors the other's position, so scrolling either the header or the
            // data keeps the stat columns lined up.
            headerScrollView.setScrollListener(new ScrollListener() {
                @Override
                public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
                    dataScrollView.scrollTo(l, t);
                }
            });
            dataScrollView.setScrollListener(new ScrollListener() {
                @Override
                public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
                    headerScrollView.scrollTo(l, t);
                }
            });
        } else {
            root.findViewById(R.id.sticky_linear_layout).setVisibility(GONE);
            primaryFrame = (LinearLayout) root.findViewById(R.id.primary_frame);
            statsFrame = (LinearLayout) root.findViewById(R.id.stats_frame);
        }
    }

    /**
     * Stores the flag for rows instead of calling super, so the frame itself keeps its own
     * clickable state.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickableRows = clickable;
    }

    public void setRowClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears both panes, and in sticky mode the data frames as well, before rebuilding; without
     * this, repeated sorts would append duplicate rows. report_count is reset so primary-column
     * resizing counts reports from the new rows only.
     */
    private void populate(ArrayList<? extends StatsGroups> rows) {

        if (section == null || rows == null) {
            DLog.v("FOund null: sec:"
                    + ((section == null) ? true : false) + " rows: "
                    + ((childRows == null) ? true : false));
            return;
        }

        primaryFrame.removeAllViews();
        statsFrame.removeAllViews();
        if (isStickyHeader) {
            primaryDataFrame.removeAllViews();
            statsDataFrame.removeAllViews();
        }

        report_count = 0;
        populateRows(section, rows);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Standings always use the plain frames and never clear the sticky data frames, and they do
     * not reset report_count.
     */
    private void populateStandings() {

        if (section == null || standingRows == null) {
            return;
        }

        primaryFrame.removeAllViews();
        statsFrame.removeAllViews();
        populateStandingsRows(section, standingRows, clickableRows, divider_row);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Convenience form that makes rows clickable, leaves them unsorted and clears any selected
     * column.
     */
    public void setData(StatsGroupStatRow.StatType type, StatsGroups section,
                        ArrayList<? extends StatsGroups> rows) {
        setData(type, section, rows, true, false);
    }

    public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows,
                        boolean clickable, boolean sortable) {
        // Sorts by the section's primary column, starting ascending, when sorting is enabled.
        setData(type, section, rows, clickable, sortable, section.getPrimaryColumn(), true);

    }

    public boolean isAscending(){
        return this.ascending;
    }

    public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows,
                        boolean clickable, boolean sortable, int defaultSelectedColumn, boolean ascending) {


        this.section = section;
        this.childRows = rows;
        // Stored inverted because the first sort() call uses the same column and flips it back.
        // For example, ascending=true is stored as false, sort(selectedColumn) sees the same
        // column, sets it to true and sorts ascending.
        this.ascending = !ascending;
        this.isSortable = sortable;
        this.clickableRows = clickable;
        this.type = type;
        primaryColumn = section.getPrimaryColumn();

        // A sortable view keeps a column chosen earlier, so the default applies only the first
        // time. Because the column then matches, the ascending argument is still honoured through
        // the toggle in sort().
        if (isSortable && selectedColumn == -1) {
            selectedColumn = defaultSelectedColumn;
        } else if(!isSortable) {
            selectedColumn = -1;
        }

        if (isSortable) {
            populate(sort(selectedColumn));

        } else {
            populate(childRows);
        }


    }

    /**
     * headerSize fixes the primary pane width. Standings disable sorting and clear the selected
     * column, so header clicks do not re-sort them.
     */
    public void setStandingsData(StatsGroups section, ArrayList<Standing> rows, int primaryColumn,
                                 int headerSize, boolean clickable, int divider_row) {

        this.section = section;
        this.standingRows = rows;
        this.clickableRows = clickable;
        this.divider_row = divider_row;
        this.primaryFrameWidth = headerSize;
        primaryFrame.setLayoutParams(new LinearLayout.LayoutParams(primaryFrameWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.primaryColumn = primaryColumn;

        selectedColumn = -1;
        isSortable = false;
        populateStandings();

    }

    private void populateRows(StatsGroups section,
                              ArrayList<? extends StatsGroups> rows) {

        // Only the first StatsGroup of the section is used as the header; the same split as the
        // data rows applies: 0..primaryColumn on the left and primaryColumn+1..size-1 on the
        // right.
        StatsGroup header = section.get(0);

        if(isStickyHeader) {
            PrimaryStatsGroupHeaderRow primaryHeaderRow = new PrimaryStatsGroupHeaderRow(context);
            primaryHeaderRow.populateRow(type, header, 0, primaryColumn, primaryColumn, clickableRows,
                    selectedColumn, ascending, this, this);

            if (clickableRows) {
                primaryHeaderRow.setOnClickListener(this);
            }

            DataStatsGroupHeaderRow dataHeaderRow = new DataStatsGroupHeaderRow(context);
            // The right-hand header takes the column after the primary one through the last
            // column. For example, with primaryColumn 1 and 8 columns, it shows columns 2 to 7.
            dataHeaderRow.populateRow(type, header, primaryColumn + 1, header.size() - 1, primaryColumn, clickableRows,
                    selectedColumn, ascending, this, this);

            if (clickableRows) {
                dataHeaderRow.setOnClickListener(this);
            }

            primaryFrame.addView(primaryHeaderRow);
            statsFrame.addView(dataHeaderRow);
        } else {
            StatsGroupHeaderRow primaryHeaderRow = new StatsGroupHeaderRow(context);
            if(useZebraBGStyling) {
                primaryHeaderRow.useCustomColors = true;
                primaryHeaderRow.customBGRes = com.belravel.nba.mobileapp.R.drawable.table_header;
                primaryHeaderRow.customTextColor = ContextCompat.getColor(context, R.color.stats_header_text_color);
            }
            primaryHeaderRow.populateRow(type, header, 0, primaryColumn, primaryColumn, clickableRows,
                    selectedColumn, ascending, this, this);

            if (clickableRows) {
                primaryHeaderRow.setOnClickListener(this);
            }

            StatsGroupHeaderRow regularHeaderRow = new StatsGroupHeaderRow(context);
            if(useZebraBGStyling) {
                regularHeaderRow.useCustomColors = true;
                regularHeaderRow.customBGRes = com.belravel.nba.mobileapp.R.drawable.table_header;
                regularHeaderRow.customTextColor = ContextCompat.getColor(context, R.color.stats_header_text_color);
            }
            regularHeaderRow.populateRow(type, header, primaryColumn + 1, header.size() - 1, primaryColumn, clickableRows,
                    selectedColumn, ascending, this, this);

            if (clickableRows) {
                regularHeaderRow.setOnClickListener(this);
            }

            primaryFrame.addView(primaryHeaderRow);
            statsFrame.addView(regularHeaderRow);
        }

        DLog.v("Populating rows: rows count: " + rows.size());
        // Each source row becomes two views built from its first StatsGroup, split at the same
        // column boundary as the header.
        for (int i = 0; i < rows.size(); i++) {
            StatsGroups row = rows.get(i);
            StatsGroup displayRow = row.get(0);
            StatsGroupStatRow regularDataRow = new StatsGroupStatRow(context);

            if(useZebraBGStyling) {
                regularDataRow.useCustomSelectedColBGColor = true;
                regularDataRow.selectedColCustomBGColor = ContextCompat.getColor(context, R.color.activity_team_statistics_stats_BG_gray);
            }
            // i % 2 == 0 shades rows 0, 2, 4 and so on, giving the zebra pattern; the
            // selected-column color is set on every row.
            if (useZebraBGStyling && i % 2 == 0) {
                regularDataRow.useCustomBGColor = true;
                regularDataRow.customBGColor = ContextCompat.getColor(context, R.color.activity_team_statistics_stats_BG_gray);
            }


            if (clickableRows) {
                regularDataRow.setOnClickListener(this);
            }

            regularDataRow.populateRow(type, displayRow, 0, primaryColumn,
                    primaryColumn, clickableRows, selectedColumn, ascending, this);
            StatsGroupStatRow dataRow = new StatsGroupStatRow(context);

            if(useZebraBGStyling) {
                dataRow.useCustomSelectedColBGColor = true;
                dataRow.selectedColCustomBGColor = ContextCompat.getColor(context, R.color.activity_team_statistics_stats_BG_gray);
            }
            if (useZebraBGStyling && i % 2 == 0){
                dataRow.useCustomBGColor = true;
                dataRow.customBGColor = ContextCompat.getColor(context, R.color.activity_team_statistics_stats_BG_gray);
            }


            if (clickableRows) {
                dataRow.setOnClickListener(this);
            }

            dataRow.populateRow(type, displayRow, primaryColumn + 1,
                    displayRow.size() - 1, primaryColumn, clickableRows, selectedColumn, ascending, this);

            // Both halves share one StatRow tag, so a click on either half gives the row listener
            // the same id. Only StatisticsPlayer rows carry CardData; GamePlayerPlayer rows get a
            // StatRow with null data, and other row types get no tag.
            if (row instanceof StatisticsPlayer) {
                StatisticsPlayer p = (StatisticsPlayer) row;
                StatRow statRow = new StatRow(regularDataRow, dataRow, p.id, p.getCardData());
                regularDataRow.setTag(statRow);
                dataRow.setTag(statRow);
            } else if (row instanceof GamePlayerPlayer) {
                GamePlayerPlayer p = (GamePlayerPlayer) row;
                StatRow statRow = new StatRow(regularDataRow, dataRow, p.id);
                regularDataRow.setTag(statRow);
                dataRow.setTag(statRow);
            }

            // Sticky mode keeps data rows out of the header frames so headers stay fixed while
            // data scrolls.
            if(isStickyHeader){
                primaryDataFrame.addView(regularDataRow);
                statsDataFrame.addView(dataRow);
            } else {
                primaryFrame.addView(regularDataRow);
                statsFrame.addView(dataRow);
            }
        }
    }

    private void populateStandingsRows(StatsGroups section,
                                       ArrayList<Standing> rows, boolean clickable, int divider_row) {

        StatsGroup header = section.get(0);
        StatsGroupHeaderRow primaryHeaderRow = new StatsGroupHeaderRow(context);
        primaryHeaderRow.populateStandingsRow(header, 0, primaryColumn, primaryColumn,
                clickable, selectedColumn, ascending);

        StatsGroupHeaderRow regularHeaderRow = new StatsGroupHeaderRow(context);
        regularHeaderRow.populateStandingsRow(header, primaryColumn + 1, header.size() - 1,
                primaryColumn, clickable, selectedColumn, ascending);

        primaryFrame.addView(primaryHeaderRow);
        statsFrame.addView(regularHeaderRow);

        for (int i = 0; i < rows.size(); i++) {
            Standing row = rows.get(i);

            StatsGroup displayRow = row.get(0);
            StatsGroupStatRow regularDataRow = new StatsGroupStatRow(context);
            StatsGroupStatRow dataRow = new StatsGroupStatRow(context);

            // Division standings show div_rank and conference standings show conf_rank; the rest
            // of the row content is the same.
            if (!isDivision) {
                regularDataRow.populateStandingsRow(displayRow, 0, primaryColumn,
                        primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.conf_rank);
                dataRow.populateStandingsRow(displayRow, primaryColumn + 1,
                        displayRow.size() - 1, primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.conf_rank);
            } else {
                regularDataRow.populateStandingsRow(displayRow, 0, primaryColumn,
                        primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.div_rank);
                dataRow.populateStandingsRow(displayRow, primaryColumn + 1,
                        displayRow.size() - 1, primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.div_rank);
            }

            primaryFrame.addView(regularDataRow);
            statsFrame.addView(dataRow);

            // divider row for standings groups
            if (row.conf_rank == divider_row && !isDivision) {
                DLog.v("Adding divider row");
                inflate(context, R.layout.stats_group_divider_row, primaryFrame);
                inflate(context, R.layout.stats_group_divider_row, statsFrame);
            }
        }
    }

    /**
     * Data rows are forwarded to the external listener. Any other view carrying an Integer tag is
     * treated as a column index and re-sorts the table, but only when sorting is on.
     */
    @Override
    public void onClick(View v) {
        DLog.v("Calling onCLick()");
        Object tag = v.getTag();
        if (v instanceof StatsGroupStatRow) {
            if (listener != null) {
                listener.onClick(v);
            }
        } else if (tag instanceof Integer && isSortable) {
            int index = (Integer) tag;
            ArrayList<? extends StatsGroups> rows = sort(index);
            populate(rows);
        }
    }

    /**
     * Clicking the same column flips direction. A new column keeps the current direction. For
     * example, if column 3 is ascending, clicking 3 gives descending, and then clicking 5 sorts 5
     * descending.
     */
    private ArrayList<? extends StatsGroups> sort(int newSelection) {
        if (newSelection == selectedColumn) {
            // same column clicked twice, run through the boolean states
            if (ascending) {
                ascending = false;
                return sortDescending(newSelection);
            }
            ascending = true;
            return sortAscending(newSelection);

        }
        // new column selected
        selectedColumn = newSelection;
        if (ascending) {
            return sortAscending(newSelection);
        }
        return sortDescending(newSelection);

    }

    private ArrayList<? extends StatsGroups> sortAscending(final int index) {
        // The clone is shallow: it reorders references but leaves childRows in its original order.
        ArrayList<StatsGroups> rows = (ArrayList<StatsGroups>) childRows.clone();
        Collections.sort(rows, new Comparator<StatsGroups>() {
            @Override
            public int compare(StatsGroups o1, StatsGroups o2) {
                SortStat s1 = o1.getCurrentGroup().get(index);
                SortStat s2 = o2.getCurrentGroup().get(index);

                // Rows are ordered by the rank of the SortStat at the selected column;
                // Collections.sort is stable, so equal ranks keep their original order.
                return s1.rank.compareTo(s2.rank);
            }
        });

        return rows;
    }

    private ArrayList<? extends StatsGroups> sortDescending(final int index) {
        ArrayList<StatsGroups> rows = (ArrayList<StatsGroups>) childRows.clone();
        // Reversing the comparator, rather than the result list, keeps equal ranks in their
        // original relative order.
        Collections.sort(rows, Collections.reverseOrder(new Comparator<StatsGroups>() {
            @Override
            public int compare(StatsGroups o1, StatsGroups o2) {
                SortStat s1 = o1.getCurrentGroup().get(index);
                SortStat s2 = o2.getCurrentGroup().get(index);

                return s1.rank.compareTo(s2.rank);
            }
        }));

        return rows;
    }

    @Override
    public void onSizeReported(int width, int height, int paddingWidth, int paddingHeight) {

        // Keeps the largest width reported. Once the report count reaches the child row count plus
        // one, the primary cell of every row is set to that width; reports past that count do not
        // resize again.
        primaryWidth = Math.max(width, primaryWidth);
        report_count++;
        if (report_count == childRows.size() + 1) {
            resizePrimaryColumn(primaryWidth);
        }
    }

    /**
     * Only children that are StatsGroupHeaderRow or StatsGroupStatRow are resized; divider views
     * and other children are skipped. In sticky mode only the rows in primaryDataFrame are
     * touched.
     */
    private void resizePrimaryColumn(int width) {
        if(isStickyHeader){
            // resize primary data frame column
            for(int i = 0; i < primaryDataFrame.getChildCount(); i++) {
                View v = primaryDataFrame.getChildAt(i);
                if (v instanceof StatsGroupHeaderRow) {
                    StatsGroupHeaderRow row = (StatsGroupHeaderRow) v;
                    // Every header and stat row is expected to have a cell at index primaryColumn
                    // that is a SizeReportingView.
                    SizeReportingView cell = (SizeReportingView) row.getChildCells().get(primaryColumn);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    cell.setLayoutParams(layoutParams);

                } else if (v instanceof StatsGroupStatRow) {
                    StatsGroupStatRow row = (StatsGroupStatRow) v;
                    SizeReportingView cell = (SizeReportingView) row.getChildCells().get(primaryColumn);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    cell.setLayoutParams(layoutParams);

                }
            }
        } else {
            // resize primary column for everything else
            for (int i = 0; i < primaryFrame.getChildCount(); i++) {
                View v = primaryFrame.getChildAt(i);
                if (v instanceof StatsGroupHeaderRow) {

                    StatsGroupHeaderRow row = (StatsGroupHeaderRow) v;
                    SizeReportingView cell = (SizeReportingView) row.getChildCells().get(primaryColumn);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    cell.setLayoutParams(layoutParams);

                } else if (v instanceof StatsGroupStatRow) {
                    StatsGroupStatRow row = (StatsGroupStatRow) v;
                    SizeReportingView cell = (SizeReportingView) row.getChildCells().get(primaryColumn);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    cell.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Tag object shared by both halves of a data row; left and right reference the two row views,
     * and tag holds the player id.
     */
    public static class StatRow implements CardData.CardDataProvider {
        public String tag;
        public View left, right;
        private CardData data;

        public StatRow(View left, View right, String tag) {
            this.left = left;
            this.right = right;
            this.tag = tag;
        }

        public StatRow(View left, View right, String tag, CardData data) {
            this.left = left;
            this.right = right;
            this.tag = tag;
            this.data = data;
        }

        @Override
        public CardData getCardData() {
            return data;
        }
    }
}
