package com.belravel.nba.mobile.locator;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Levels;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.map.LocatorMapView;
import com.belravel.nba.mobile.locator.map.data.TilingMapData;
import com.belravel.nba.mobile.locator.map.gl.icon.IconGroup;
import com.belravel.nba.mobile.locator.menu.MenuActivity;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;

/**
 * The venue locator: the feed's locator document (levels, tiling data, amenities with their places)
 * on the venue map, or its places as a list. A stand's row, or the map's menu button of a place,
 * opens the stand's menu; a menu opened from the list asks for the map again on its way back
 * (viewMapFromMenu).
 */
public class LocatorActivity extends ListLoadingActivity<Location> implements IconGroup.TilingMenuButtonTappedListener {

	/** The mode the locator shows its places in when it comes back to the front. */
	private static boolean listMode = false;

	private LocatorMapView map;
	private Button modeButton;

	private TilingMapData tiling;
	private Levels levels;
	private ArrayList<Amenity> amenities;
	private ArrayList<Location> places;

	public static void setListMode() {
		listMode = true;
	}

	public static void viewMapFromMenu() {
		listMode = false;
	}

	/** The map is loading another level. */
	public void showMapSpinner() {
		showSpinner();
	}

	public void hideMapSpinner() {
		hideSpinner();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.locator_activity;
	}

	@Override
	protected void populateViews() {
		super.populateViews();
		map = (LocatorMapView) findViewById(R.id.locator_activity_map);
		map.setParentActivity(this);
		map.setTilingMenuButtonListener(this);
		modeButton = (Button) findViewById(R.id.locator_activity_mode);
		modeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMode();
	}

	private void showMode() {
		map.setVisibility(listMode ? View.GONE : View.VISIBLE);
		list.setVisibility(listMode ? View.VISIBLE : View.GONE);
		modeButton.setText(listMode ? R.string.locator_map : R.string.locator_list);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_LOCATOR;
	}

	@Override
	protected void loadWithNode(Node node) {
		Node tilingNode = node.getChildWithName("Tiling");
		tiling = new TilingMapData(Integer.parseInt(tilingNode.getAttributeWithName("Maps")),
				Integer.parseInt(tilingNode.getAttributeWithName("ZoomLevels")));
		ArrayList<Node> levelNodes = node.getChildrenWithName("Level");
		String[] names = new String[levelNodes.size()];
		for (int i = 0; i < names.length; i++) names[i] = levelNodes.get(i).getText();
		levels = new Levels(names);

		amenities = new ArrayList<Amenity>();
		places = new ArrayList<Location>();
		for (Node amenityNode : node.getChildrenWithName("Amenity")) {
			Amenity amenity = new Amenity();
			for (Node placeNode : amenityNode.getChildrenWithName("Location")) {
				Location place = new Location(placeNode.getAttributeWithName("Name"), Integer.parseInt(placeNode.getAttributeWithName("Level")));
				place.section = placeNode.getAttributeWithName("Section");
				for (Node food : placeNode.getChildrenWithName("Food")) place.food.add(food.getText());
				for (Node beverage : placeNode.getChildrenWithName("Beverage")) place.beverages.add(beverage.getText());
				amenity.add(place);
			}
			amenities.add(amenity);
			places.addAll(amenity);
		}
	}

	@Override
	protected void populate() {
		map.setTilingData(tiling);
		map.setLevelData(levels);
		map.setAmenities(amenities);
		listAdapter.setItems(places);
	}

	@Override
	protected boolean shouldRefreshOnResume() {
		// The venue stays as loaded; coming back only switches between map and list.
		return false;
	}

	@Override
	protected ArrayListAdapter<Location> getAdapter() {
		return new ArrayListAdapter<Location>(this, null) {
			@Override
			protected View getView(View convertView, Location place, int position) {
				if (convertView == null) convertView = inflate.inflate(android.R.layout.simple_list_item_2, null);
				format.formatTextView(convertView, android.R.id.text1, place.name);
				format.formatTextView(convertView, android.R.id.text2, place.section);
				return convertView;
			}
		};
	}

	/** A place's row selects it on the map: a stand's opens its menu, another's shows the map. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Location place = listAdapter.itemAtIndex(position);
		for (Amenity amenity : amenities) {
			if (amenity.contains(place)) map.snapTo(amenity, place);
		}
		if (place.food.isEmpty() && place.beverages.isEmpty()) {
			listMode = false;
			showMode();
		} else {
			openMenu(place, false);
		}
	}

	@Override
	public void onTilingMenuButtonTapped(Location location) {
		openMenu(location, true);
	}

	private void openMenu(Location place, boolean fromMap) {
		startActivity(new Intent(this, MenuActivity.class).putExtra(MenuActivity.EXTRA_NAME, place.name)
				.putExtra(MenuActivity.EXTRA_SECTION, place.section).putExtra(MenuActivity.EXTRA_FOOD, place.food)
				.putExtra(MenuActivity.EXTRA_BEVERAGES, place.beverages).putExtra(MenuActivity.EXTRA_FROM_MAP, fromMap));
	}

	@Override
	public void onClick(View v) {
		if (v == modeButton) {
			listMode = !listMode;
			showMode();
		} else
			super.onClick(v);
	}
}
