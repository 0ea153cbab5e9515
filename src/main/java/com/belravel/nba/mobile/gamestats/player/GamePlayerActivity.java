/*
 * Shows per-player stats for one game, with away and home segment buttons that switch the list
 * between two row lists built from the same data. populateViews sets up the list and hides the
 * buttons. After loadWithNode parses the node for this game, populate names and shows the buttons,
 * builds both row lists, and shows either a no-content message or the chosen team. selectedTeam
 * survives reloads of this auto-updating screen, so a refresh keeps the team the user picked.
 */
package com.belravel.nba.mobile.gamestats.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.GameStatsActivity;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerData;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerSection;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerTeam;
import com.belravel.nba.mobile.gamestats.player.list.GamePlayerAdapter;
import com.belravel.nba.mobile.gamestats.player.list.GamePlayerRow;

import java.util.ArrayList;

public class GamePlayerActivity extends GameStatsActivity implements View.OnClickListener
{
	/**
	 * Layout
	 */
	private View buttonAway, buttonHome;
	private TextView buttonAwayText, buttonHomeText;
	
	private ListView list;
	private GamePlayerAdapter listAdapter;
	
	/**
	 * Data
	 */
	private GamePlayerData.Team selectedTeam;
	
	private GamePlayerData data;
	
	private ArrayList<GamePlayerRow> rowsHome, rowsAway;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Null marks that no team has been chosen yet, so populate falls back to the data's
		// default team.
		selectedTeam = null;
    	
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void populateViews() 
	{
		// Main
		setContentView(R.layout.game_player_activity);
		
		list = (ListView) findViewById(R.id.game_player_activity_list);
		listAdapter = new GamePlayerAdapter(this, rowsAreClickable());
		list.setAdapter(listAdapter);
		
		// Buttons
        buttonAway = findViewById(R.id.game_player_activity_button_away);
        buttonAwayText = ((TextView)buttonAway.findViewById(R.id.page_seg2_l_text));
        buttonAway.setOnClickListener(GamePlayerActivity.this);
        // Both buttons stay hidden until populate has team names to put on them.
        buttonAway.setVisibility(View.GONE);
        
        buttonHome = findViewById(R.id.game_player_activity_button_home);
        buttonHomeText = ((TextView)buttonHome.findViewById(R.id.page_seg2_r_text));
        buttonHome.setOnClickListener(GamePlayerActivity.this);
        buttonHome.setVisibility(View.GONE);
	}

	@Override
	protected int getLoadingPath() 
	{
		return R.string.LOADING_PATH_GAMESTATS_PLAYER;
	}
	
	@Override
	protected String getLoadingId() 
	{
		return gameId;
	}
	
	@Override
	protected int getCannedLoadingId() 
	{
		// Takes the third entry of the list stored for this game id.
		return canned_resources.get(gameId).get(2);
	}
	
	@Override
	protected void loadWithNode(Node node) 
	{
		data = new GamePlayerData(node, gameId);
	}
	
	@Override
	public boolean shouldAutoupdate() 
	{
		return true;
	}
	
	@Override
	protected boolean usesRefreshButton() 
	{
		return true;
	}
	
	private boolean rowsAreClickable()
	{
		return false;
	}

	@Override
	protected void populate() 
	{        
        buttonAwayText.setText(data.awayTeam.name);
        buttonHomeText.setText(data.homeTeam.name);
        
        buttonAway.setVisibility(View.VISIBLE);
        buttonHome.setVisibility(View.VISIBLE);
        
        rowsHome = rowsForTeam(data.homeTeam);
        rowsAway = rowsForTeam(data.awayTeam);
        
        // When neither team has any player row, the content is replaced by the no-content view
        // instead of the list.
        if (rowsHome.isEmpty() && rowsAway.isEmpty()) {
        	
    		setNoContentView();
    	    TextView noContentText = (TextView) findViewById(R.id.no_content_text);
    	    noContentText.setText("There are no player stats to display for this game. Come back when the game starts.");
    	} 
        else {
	    	// A later reload keeps the previous choice instead of resetting to the default team.
	    	if (selectedTeam == null)	selectTeam(data.defaultTeam);
			else						selectTeam(selectedTeam);
        }		
	}
	
	/**
	 * Flattens a team into headed groups: each section with at least one player gives a header row
	 * followed by one row per player, and empty sections are dropped. Sections with 2, 0 and 1
	 * players give 5 rows.
	 */
	private ArrayList<GamePlayerRow> rowsForTeam(GamePlayerTeam team)
	{
		ArrayList<GamePlayerRow> rows = new ArrayList<GamePlayerRow>();
		
		for (GamePlayerSection section : team)
		{
			ArrayList<GamePlayerPlayer> temp = new ArrayList<GamePlayerPlayer>();
			for (GamePlayerPlayer player : section.players) temp.add(player);
			
			if (!temp.isEmpty())
			{
				rows.add(new GamePlayerRow(section));
				for (GamePlayerPlayer player : temp) rows.add(new GamePlayerRow(player));
			}
		}
		
		return rows;
	}
	
	@Override
	protected GameStatsActivityType getType() 
	{
		return GameStatsActivityType.PLAYER;
	}
	
	@Override
	protected int getAnalyticsMajorResource() 
	{
		return R.string.analytics_res_major_gs_player;
	}
	
	@Override
	protected String getAnalyticsMinorString() 
	{
		return gameId;
	}
	
	@Override
	public void onClick(View v) 
	{
        if (v.equals(buttonAway)) 		selectTeam(GamePlayerData.Team.Away);
        else if (v.equals(buttonHome)) 	selectTeam(GamePlayerData.Team.Home);
        
        // Every click, the team buttons included, is passed on so the base class still handles
        // clicks on its own views.
        super.onClick(v);
	}

	private void selectTeam(GamePlayerData.Team team)
    {
		selectedTeam = team;
		
        // Exactly one button is marked selected and the adapter gets the matching prebuilt list;
        // invalidateViews then redraws the rows.
        switch (selectedTeam) 
        {
	        case Home:
	        	buttonAway.setSelected(false);
	        	buttonHome.setSelected(true);
	        	listAdapter.setItems(rowsHome);
	            break;
	        case Away:
	        	buttonAway.setSelected(true);
	        	buttonHome.setSelected(false);
	        	listAdapter.setItems(rowsAway);
	            break;
        }
        
        list.invalidateViews();
    }
}
