/*
 * Shows a team roster as player rows grouped into sections, sortable by tapping stat column
 * headers, plus an optional coaches tab when the sort_roster_config sets IncludeCoaches. The base
 * loader fills dataRoster through loadWithNode, and a second request fills dataCoaches through
 * loadCoachesWithNode. populate turns sections into player rows and populateCoaches turns coaches
 * into coach rows, and both row lists are kept in rosterRows under the ListSelection name.
 * selectList swaps which list the adapter shows, and header clicks change the sort state and
 * rebuild the player rows.
 */
package com.belravel.nba.mobile.roster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.SortableStatGroupHeaderCell;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.roster.coaches.Coach;
import com.belravel.nba.mobile.roster.coaches.CoachActivity;
import com.belravel.nba.mobile.roster.coaches.CoachRosterData;
import com.belravel.nba.mobile.roster.data.SortRosterData;
import com.belravel.nba.mobile.roster.data.SortRosterSection;
import com.belravel.nba.mobile.roster.list.SortRosterAdapter;
import com.belravel.nba.mobile.roster.list.SortRosterRow;
import com.belravel.nba.mobile.statistics.TeamStatisticsActivity;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.belravel.nba.mobile.statistics.player.PlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

public class SortableRosterActivity extends LoadingActivity implements AdapterView.OnItemClickListener,
SortableStatGroupHeaderCell.SortableStatsGroupHeaderCellListener, ImageCache.ImageCacheListener{

	public static final String SAVE_DATA_SORT_ROSTER = "sort roster save sort roster data";
	
	public static enum ListSelection { PLAYERS, COACHES;
		public static ListSelection fromString(String s) {
			// Any string other than "PLAYERS", ignoring case, maps to COACHES, so "players" gives
			// PLAYERS and "staff" gives COACHES.
			return s.toUpperCase().equals("PLAYERS")? PLAYERS : COACHES;
		}
	}
	/**
	 * Null until populate or a tab click sets it; populate then falls back to PLAYERS.
	 */
	private ListSelection selectedList;


	private View titlebarButtonLeft;
	private View titlebarButtonRight;
	
	private SortRosterData dataRoster;
	private CoachRosterData dataCoaches;

	private boolean includeCoaches;
	
	private SortRosterAdapter listAdapter;
	private ListView list;

	/**
	 * Keyed by ListSelection.toString(), so "PLAYERS" or "COACHES"; the COACHES entry is absent
	 * until populateCoaches has run.
	 */
	private HashMap<String, ArrayList<SortRosterRow>> rosterRows;
	/**
	 * Coach bitmaps keyed by coach id, filled by onImageRetreived; this map object is handed to
	 * the adapter in populateViews.
	 */
	private HashMap<String, Bitmap> headshots;
	
	/**
	 * sortColumn indexes each player's current stat group. count records repeat clicks on the same
	 * header and alternates the direction.
	 */
	private int sortColumn;
	private boolean descending;
	private int count;
	

	private View leftTab;
	private View rightTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent();
		// A restored roster lets loadRequired skip the player load; coaches are not saved, so with
		// coaches included a load is still required.
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVE_DATA_SORT_ROSTER)){
			dataRoster = (SortRosterData) savedInstanceState.get(SAVE_DATA_SORT_ROSTER);
		}

		//check if the config specifies that the coaches should be included
		includeCoaches = ConfigLoader.retrieveConfig("sort_roster_config").getBooleanChildWithName("IncludeCoaches");
		
		super.onCreate(savedInstanceState);

		//load the coaches roster
		if(includeCoaches)
			dispatchCoachRequest();
	}
	
	private void dispatchCoachRequest(){
		// The coaches feed goes through the base loader: loadCallback parses it into dataCoaches,
		// and populateCallback builds its rows.
		super.loadWithPath(R.string.LOADING_PATH_ROSTER_COACHES, new LoadingActivity.LoadFunctionWrapper() {
			
			@Override
			public void populateCallback() {
				populateCoaches();
			}
			
			@Override
			public void loadCallback(Node node) {
				loadCoachesWithNode(node);
			}
		}, false, false, false, true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the player roster is kept across recreation.
		if(dataRoster != null)
			outState.putSerializable(SAVE_DATA_SORT_ROSTER, dataRoster);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected boolean usesRefreshButton() {
		return false;
	}

	@Override
	protected void populateTitlebar() {
		// Segmented title bar: the left button leaves for team statistics, and the right one
		// stands for this screen, which is why RIGHT is selected below.
		View v = inflate.inflate(R.layout.team_titlebar_segmented, null);
		titlebar.setCenterView(v);
		titlebarButtonLeft = (Button) v.findViewById(R.id.team_titlebar_segmented_left);
		titlebarButtonLeft.setOnClickListener(this);
		titlebarButtonRight = (Button) v.findViewById(R.id.team_titlebar_segmented_right);
		titlebarButtonRight.setOnClickListener(this);
		
		setSegButtons(Titlebar.Position.RIGHT);
		super.populateTitlebar();
	}

	private void setSegButtons(Titlebar.Position position) {
		switch (position) {
		case LEFT:
			titlebarButtonLeft.setSelected(true);
			titlebarButtonRight.setSelected(false);
			break;
		case CENTER:
			titlebarButtonLeft.setSelected(false);
			titlebarButtonRight.setSelected(false);
			break;
		case RIGHT:
			titlebarButtonLeft.setSelected(false);
			titlebarButtonRight.setSelected(true);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.sort_roster_activity);

		// leftTab and rightTab are only looked up here, so they stay null without coaches;
		// populate and selectList touch them only when includeCoaches is true.
		if(includeCoaches){
			View v = findViewById(R.id.sort_roster_activity_tabs);
			if(v != null) {
				v.setVisibility(View.VISIBLE);
			}
			leftTab = findViewById(R.id.sort_roster_activity_left);
			if(leftTab != null){
				TextView textView = (TextView) leftTab.findViewById(R.id.page_seg2_l_text);
				textView.setText("Players");
			}
			rightTab = findViewById(R.id.sort_roster_activity_right);
			if(rightTab != null){
				TextView textView = (TextView) rightTab.findViewById(R.id.page_seg2_r_text);
				textView.setText("Coaches");
			}
		}else{
			findViewById(R.id.sort_roster_activity_tabs).setVisibility(View.GONE);
		}

		listAdapter = new SortRosterAdapter(this, this, rowsAreClickable());
		
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);

		rosterRows = new HashMap<String, ArrayList<SortRosterRow>>();
		headshots = new HashMap<String, Bitmap>();
		// The sort starts on column index 7, ascending; the adapter takes ascending as the inverse
		// of descending.
		sortColumn = 7; //default sort column
		descending = false;
		
		listAdapter.setCurrentColumn(sortColumn);
		listAdapter.setAscending(!descending);
		listAdapter.setHeadshots(headshots);
	}
	
	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_SORT_ROSTER;
	}

	@Override
	protected int getCannedLoadingId(){
		return R.raw.sort_roster;
	}
	
	@Override
	protected void loadWithNode(Node node) {
		dataRoster = new SortRosterData(node);
	}
	
	private void loadCoachesWithNode(Node node){
		dataCoaches = new CoachRosterData(node);
	}
	
	@Override
	protected boolean loadRequired() {
		// A load is needed while players are missing, or coaches are missing when they are
		// included.
		return (dataRoster == null) || 
				(includeCoaches && (dataCoaches == null));
	}

	@Override
	protected void refresh(boolean showLoadingIndicator) {
		
		// The base refresh reloads the players; the coach feed has its own request, so it is sent
		// again here.
		super.refresh(showLoadingIndicator);
		
		if(includeCoaches){
			dispatchCoachRequest();
		}
	}
	
	private boolean rowsAreClickable() {
    		return true;
	}

	@Override
	protected void populate() {
		// A fresh list on each call, so a header click replaces the PLAYERS entry rather than
		// appending to it.
		ArrayList<SortRosterRow> rows = new ArrayList<SortRosterRow>();
		
		for(SortRosterSection section: dataRoster.sections)
		{
			// Each section adds a heading row, then a column header row tied to sortColumn, then
			// its players.
			rows.add(new SortRosterRow(section.major_heading));
			rows.add(new SortRosterRow(section, sortColumn));
			
			// Sorting a clone leaves the order of section.players in dataRoster untouched.
			ArrayList<StatisticsPlayer> array = (ArrayList<StatisticsPlayer>) section.players.clone();
			sortPlayersAscending(array, sortColumn);
			
			//if the user selected to sort by a descending order, reverse this list
			if(descending)
				orderDescending(array);

			for(StatisticsPlayer player: array)
			{
				rows.add(new SortRosterRow(player, sortColumn));		
			}
			// The same list is put on every pass, so after the last section the map holds all
			// sections; with no sections the PLAYERS entry is not replaced.
			rosterRows.put(ListSelection.PLAYERS.toString(), rows);
		}
		
		if(includeCoaches){
			
			// Keeps the tab the user was on across re-sorts and reloads.
			if(selectedList == null){
				selectList(ListSelection.PLAYERS);
			}else{
				selectList(selectedList);
			}
			leftTab.setOnClickListener(this);
			rightTab.setOnClickListener(this);
		}else{
			//show only the players if this team does not include coaches
			selectedList = ListSelection.PLAYERS;

			listAdapter.setItems(rosterRows.get(selectedList.toString()));
			list.invalidateViews();
		}
	}
	
	private void populateCoaches(){
		ArrayList<SortRosterRow> rows = new ArrayList<SortRosterRow>();
		for(Coach c : dataCoaches){
			rows.add(new SortRosterRow(c));

			//retrieve and display the image, if it is cached. Set listener for when image is done downloading
			ImageCache.retreiveImage(mainHandler, c.imageUrl, this, c);
		}
		rosterRows.put(ListSelection.COACHES.toString(), rows);

		//if a coach roster loads after the user had already selected the coaches list, populate the list adapter
		if(selectedList == ListSelection.COACHES){
			listAdapter.setItems(rows);
			list.invalidateViews();
		}
	}

	private void sortPlayersAscending(ArrayList<StatisticsPlayer> array, final int column) {
		Collections.sort(array, new Comparator<StatisticsPlayer>() {
			public int compare(StatisticsPlayer a, StatisticsPlayer b) {
				// Orders by the rank value in the chosen column, lowest first.
				return a.getCurrentGroup().get(column).rank.compareTo(b.getCurrentGroup().get(column).rank);
			}
		});
	}
	
	/**
	 * Reverses in place by pushing every player onto a stack and popping them back; [A,B,C]
	 * becomes [C,B,A]. After the first loop i equals the size, so exactly that many are popped.
	 */
	private void orderDescending(ArrayList<StatisticsPlayer> array){
		Stack<StatisticsPlayer> stack = new Stack<StatisticsPlayer>();
		int i;
		for(i=0; i<array.size(); i++)
			stack.push(array.get(i));
		array.clear();
		
		while(i > 0){
			array.add(stack.pop());
			i--;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Section heading and column header rows fall to default and do nothing when tapped.
		SortRosterRow item = listAdapter.itemAtIndex(position);
		
		switch (item.type) {
		case Player:
            Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("Player activity extra player id", item.player.id);
			super.startActivity(intent);
			break;
			
		case Coach:
			intent = new Intent(this, CoachActivity.class);
			intent.putExtra("coach activity extra coach data", item.coach);
			super.startActivity(intent);
			break;

        default:
            return;
		}
	}
	
	private void selectList(ListSelection selection){
		// Both tabs are dereferenced, so this runs only when coaches are included and the tabs
		// were found.
		this.selectedList = selection;

		switch(selectedList){
		case PLAYERS:
			rightTab.setSelected(false);
			leftTab.setSelected(true);
			break;
		case COACHES:
			rightTab.setSelected(true);
			leftTab.setSelected(false);
			break;
		}
		
		listAdapter.setItems(rosterRows.get(selectedList.toString()));
		list.invalidateViews();
	}

	@Override
	public void onClick(View view){
		
		// The statistics screen replaces this one on the navigation stack. Tab taps re-select only
		// when the tab changes, and every click still reaches the base handler.
		if (view.equals(titlebarButtonLeft)) {
			setSegButtons(Titlebar.Position.LEFT);
			Intent i = new Intent(this, TeamStatisticsActivity.class);
			NavigationManager.replaceTopActivity(this, i);
		}else if(view.equals(leftTab)){
			if(selectedList != ListSelection.PLAYERS)
				selectList(ListSelection.PLAYERS);
		}else if(view.equals(rightTab)){
			if(selectedList != ListSelection.COACHES)
				selectList(ListSelection.COACHES);
		}
		super.onClick(view);
	}
	
	@Override
	public void onImageRetreived(String imageUrl, Bitmap bmp, Object data) {
		Coach c = (Coach)data;
		// The map keeps the bitmap for rows drawn later. A row on screen now is found by its coach
		// id tag and updated directly; a null bitmap is stored but not drawn.
		headshots.put(c.id, bmp);

		//retrieve the row at this coach's tag. If it is currently available, update the image
		View rowView = list.findViewWithTag(c.id);
		if(rowView != null && bmp != null){
			ImageView iv = (ImageView) rowView.findViewById(R.id.coach_list_item_thumb);
			iv.setImageBitmap(bmp);
		}
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_sort_roster;
	}

	@Override
	public void onSortableStatsGroupHeaderCellClicked(
			SortableStatGroupHeaderCell cell, Object column) {

		// The header passes the clicked column view, whose tag holds the column index as an
		// Integer.
		View v = (View) column;
		int col = (Integer) v.getTag();
		// Trace: tapping column 3 sets sortColumn 3, ascending, count 0. Tapping 3 again: count 0
		// is even, so descending, count 1. A third tap: count 1 is odd, so ascending, count 2. A
		// first tap on the default column 7 goes straight to descending, because count starts at
		// 0.
		if(sortColumn == col){
			descending = (count % 2 == 0)? true : false;
			count++;
		}
		else{
			sortColumn = col;
			descending = false;
			count = 0;
		}
		
		listAdapter.setCurrentColumn(sortColumn);
		listAdapter.setAscending(!descending);

		// Rebuilds the player rows in the new order; with coaches, selectList reshows whichever
		// tab is current.
		populate();
	}
}
