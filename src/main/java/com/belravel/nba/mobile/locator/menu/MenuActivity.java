/*
 * Shows a locator entry's name, section, and food and beverage lists, all taken from intent
 * extras, plus a button that returns to the map. getExtras runs before super.onCreate, so the
 * fields are filled before the base class's onCreate runs. When the screen was not opened from the
 * map, the web or native locator is switched to list mode through a static call.
 */
package com.belravel.nba.mobile.locator.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.locator.LocatorActivity;
import com.belravel.nba.mobile.locator.WebLocatorActivity;

import java.util.ArrayList;

public class MenuActivity extends YinzMenuActivity implements View.OnClickListener {

	public static final String EXTRA_NAME = "menu activity extra text";
	public static final String EXTRA_SECTION = "menu activity extra section";
	public static final String EXTRA_FOOD = "menu activity extra food";
	public static final String EXTRA_BEVERAGES = "menu activity extra beverages";
	/**
	 * When true, the map button is hidden and list mode is not set.
	 */
	public static final String EXTRA_FROM_MAP = "menu activity extra hide button";
	public static final String EXTRA_WEB_MAP = "menu activity extra is web map";
	
	private String text;
	private String section;
	private ArrayList<String> food;
	private ArrayList<String> beverage;
	private boolean fromMap;
	private boolean isWeb;
	private View mapButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getExtras();
		super.onCreate(savedInstanceState);
		if(!fromMap) {
			if(isWeb) {
				WebLocatorActivity.setListMode();
			} else {
				LocatorActivity.setListMode();
			}
		}
	}

	private void getExtras() {
		Intent intent = getIntent();
		text = intent.getStringExtra(EXTRA_NAME);
		section = intent.getStringExtra(EXTRA_SECTION);
		// A missing extra leaves the list null, and populateMenu hides that row.
		food = (ArrayList<String>) intent.getSerializableExtra(EXTRA_FOOD);
		beverage = (ArrayList<String>) intent.getSerializableExtra(EXTRA_BEVERAGES);
		fromMap = intent.getBooleanExtra(EXTRA_FROM_MAP, false);
		isWeb = intent.getBooleanExtra(EXTRA_WEB_MAP, false);
	}

	@Override
	protected void populateTitlebar() {
		titlebar.setCenterTitle(text);
	}

	@Override
	public void populateViews() {
	    this.setContentView(R.layout.fanzone_locator_menu_activity);
	    
		ViewFormatter format = new ViewFormatter();
		format.formatTextView(this, R.id.menu_activity_name, text);
		format.formatTextView(this, R.id.menu_activity_section, section);
		
		populateMenu(R.id.menu_activity_food_label, R.id.menu_activity_food_value, food);
		populateMenu(R.id.menu_activity_beverage_label, R.id.menu_activity_beverage_value, beverage);
	
		mapButton = findViewById(R.id.menu_activity_button);
		mapButton.setOnClickListener(this);
		
		if(fromMap) mapButton.setVisibility(View.GONE);
		
	}

	/**
	 * Shows or hides one label/value pair depending on whether arr has items.
	 */
	private void populateMenu(int tvId, int detailId, ArrayList<String> arr) {
		TextView label = (TextView) findViewById(tvId);
		TextView detail = (TextView) findViewById(detailId);
		
		// Hide the label and value when there is nothing to show
		if (arr == null || arr.size() < 1) { 
			label.setVisibility(View.GONE);
			detail.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			detail.setVisibility(View.VISIBLE);
			if (arr.size() == 1) detail.setText(arr.get(0));
			else { // Build list string
				// Every item except the last is followed by ", ", so ["Hot dogs", "Pretzels",
				// "Soda"] becomes "Hot dogs, Pretzels, Soda".
				StringBuffer buff = new StringBuffer();
				for (int i=0; i < arr.size() - 1; i++)
					buff.append(arr.get(i) + ", ");
				buff.append(arr.get(arr.size() - 1));
				detail.setText(buff.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Switches the matching locator back to its map before leaving this activity. Any other
		// view's clicks go to the base class.
		if(v.equals(mapButton)) {
			if(isWeb) {
				WebLocatorActivity.viewMapFromMenu();
			} else {			
				LocatorActivity.viewMapFromMenu();
			}
			NavigationManager.popActivity();
		} else
			super.onClick(v);
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_locator_menu;
	}
}
