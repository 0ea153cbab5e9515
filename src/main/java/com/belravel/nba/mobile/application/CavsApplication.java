/*
 * Runs once per process, before any activity, service or receiver is created, and sets up shared
 * static state. That state covers the config loaders, navigation, the account manager, and the
 * layouts and cell widths used by the platform's stats table rows. All of this runs on the main
 * thread during startup, so slow work in these init calls delays the first screen.
 */
package com.belravel.nba.mobile.application;

import android.app.Application;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.tablet.DataStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.PrimaryStatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.config.Config;
import com.fenbenor.cavaliers.R;

/**
 * The app: settings and configs are read once, before any screen, service or receiver runs.
 */
public class CavsApplication extends Application {

    @Override
    public void onCreate() {
        // The init calls run in this fixed order, with both config setups before navigation and
        // the account manager.
        super.onCreate();
        ConfigLoader.init(this);
        Config.init(this);
        NavigationManager.init(this);
        BelravelAccountManager.init(this);
        initStatsTables();
    }

    /** The platform's stats table rows are drawn with the app's layouts and cell widths. */
    private void initStatsTables() {
        // The three widths are converted once from dip values for this device and shared by both
        // header row classes, so their columns line up. The values are 44 for normal cells, 30 for
        // small and 64 for large.
        int cell = UiUtils.pixelsFromDips(44, this), small = UiUtils.pixelsFromDips(30, this), large = UiUtils.pixelsFromDips(64, this);
        // Header rows use one row layout for both normal and primary headers; only the cell
        // layouts differ.
        PrimaryStatsGroupHeaderRow.RES_LAYOUT = R.layout.stats_header_row;
        PrimaryStatsGroupHeaderRow.RES_LAYOUT_PRIMARY_HEADER = R.layout.stats_header_row;
        PrimaryStatsGroupHeaderRow.RES_LAYOUT_CELL = R.layout.stats_header_cell;
        PrimaryStatsGroupHeaderRow.RES_LAYOUT_PRIMARY_CELL = R.layout.stats_primary_header_cell;
        PrimaryStatsGroupHeaderRow.RES_ID_CELL_TEXT = R.id.stats_cell_text;
        PrimaryStatsGroupHeaderRow.RES_ID_COL_ASC = R.id.stats_cell_asc;
        PrimaryStatsGroupHeaderRow.RES_ID_COL_DSC = R.id.stats_cell_dsc;
        // A chained assignment gives the normal, sorta-small and SB widths the same 44-dip value.
        PrimaryStatsGroupHeaderRow.CELL_WIDTH = PrimaryStatsGroupHeaderRow.CELL_WIDTH_SORTA_SMALL = PrimaryStatsGroupHeaderRow.CELL_WIDTH_SB = cell;
        PrimaryStatsGroupHeaderRow.CELL_WIDTH_SMALL = small;
        PrimaryStatsGroupHeaderRow.CELL_WIDTH_LARGE = PrimaryStatsGroupHeaderRow.CELL_WIDTH_OPPONENT = large;
        // DataStatsGroupHeaderRow gets the same layouts, ids and widths as
        // PrimaryStatsGroupHeaderRow.
        DataStatsGroupHeaderRow.RES_LAYOUT_DATA_HEADER = R.layout.stats_header_row;
        DataStatsGroupHeaderRow.RES_LAYOUT_CELL = R.layout.stats_header_cell;
        DataStatsGroupHeaderRow.RES_LAYOUT_PRIMARY_CELL = R.layout.stats_primary_header_cell;
        DataStatsGroupHeaderRow.RES_ID_CELL_TEXT = R.id.stats_cell_text;
        DataStatsGroupHeaderRow.RES_ID_COL_ASC = R.id.stats_cell_asc;
        DataStatsGroupHeaderRow.RES_ID_COL_DSC = R.id.stats_cell_dsc;
        DataStatsGroupHeaderRow.CELL_WIDTH = DataStatsGroupHeaderRow.CELL_WIDTH_SORTA_SMALL = DataStatsGroupHeaderRow.CELL_WIDTH_SB = cell;
        DataStatsGroupHeaderRow.CELL_WIDTH_SMALL = small;
        DataStatsGroupHeaderRow.CELL_WIDTH_LARGE = DataStatsGroupHeaderRow.CELL_WIDTH_OPPONENT = large;
        StatsGroupStatRow.RES_LAYOUT = R.layout.stats_row;
        StatsGroupStatRow.RES_LAYOUT_CELL = R.layout.stats_cell;
        StatsGroupStatRow.RES_LAYOUT_PRIMARY_CELL = R.layout.stats_primary_cell;
        // Stat rows have their own row and cell layouts but share the text id of the header cells.
        StatsGroupStatRow.RES_ID_CELL_TEXT = R.id.stats_cell_text;
    }
}
