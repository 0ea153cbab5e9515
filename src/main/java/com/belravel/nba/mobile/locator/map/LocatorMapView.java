/*
 * Combines a tiling map, a level selector with previous/next buttons, and optional zoom buttons,
 * and tracks the current map id and level id as numeric strings. Every map or level change from
 * the buttons, the selector, or snapTo goes through setMapAndLevelId. That method reloads the map,
 * updates the selector dot and zoom states, and re-filters amenity locations for the new map. It
 * also sets changingMaps, which blocks further button and selector input until the renderer
 * reports a reload. Visibility changes pause or resume the map.
 */
package com.belravel.nba.mobile.locator.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.flinger.FlingerListener;
import com.belravel.nba.mobile.locator.LocatorActivity;
import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Levels;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.data.SeatingLocation;
import com.belravel.nba.mobile.locator.map.data.TilingMapData;
import com.belravel.nba.mobile.locator.map.gl.TilingMapView;
import com.belravel.nba.mobile.locator.map.gl.TilingMapViewRenderer;
import com.belravel.nba.mobile.locator.map.gl.icon.IconGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for map to enable left and right navigation
 * 
 */
public class LocatorMapView extends FrameLayout implements FlingerListener, View.OnClickListener, TilingMapViewRenderer.TilingMapViewRendererReloadListener {
	private TilingMapView map;
	private Button prevLevelButton;
	private Button nextLevelButton;
	/**
	 * Source for the icons; setupIcons keeps only locations on the current map.
	 */
	private ArrayList<Amenity> amenities;

    private View button_zoom_in;
    private View button_zoom_out;
	// views
	private VenueLevelSelecterView level_selecter;

	// current level/map
	private String levelId;
	private String mapId;

	private LocatorActivity parent_activity;

	/**
	 * True from a map or level switch until onTilingMapViewRendererReload; while set, onClick and
	 * onSelectedChildChanged ignore input.
	 */
	private boolean changingMaps;

	public LocatorMapView(Context context) {
		super(context);
		init(context);
	}

	public LocatorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LocatorMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		changingMaps = false;
		amenities = new ArrayList<Amenity>();
		View view = LayoutInflater.from(context).inflate(R.layout.fanzone_locator_map_view, null);
		super.addView(view);

		level_selecter = (VenueLevelSelecterView) view.findViewById(R.id.locator_map_view_level_selecter);
		level_selecter.setFlingerListener(this);

		map = (TilingMapView) view.findViewById(R.id.locator_map_view_map);

		// mapId and levelId are still null here, so "1".equals(null) is false and the map loads
		// map 1, level 1. The zoom button fields are also still null, so their enabling step is
		// skipped and is done below instead.
		setMapAndLevelId("1", "1");
		map.setReloadListener(this);

		prevLevelButton = (Button) level_selecter.findViewById(R.id.locator_level_selecter_prev);
		nextLevelButton = (Button) level_selecter.findViewById(R.id.locator_level_selecter_next);
		prevLevelButton.setOnClickListener(this);
		nextLevelButton.setOnClickListener(this);

        button_zoom_in = view.findViewById(R.id.locator_map_view_button_zoom_in);
        if(button_zoom_in != null) {
            button_zoom_in.setOnClickListener(this);
            // Starting state matches level 1: zoom in is possible and zoom out is not.
            button_zoom_in.setEnabled(true);
        }
        button_zoom_out = view.findViewById(R.id.locator_map_view_button_zoom_out);
        if(button_zoom_out != null) {
            button_zoom_out.setOnClickListener(this);
            button_zoom_out.setEnabled(false);
        }
	}

	public void setTilingData(TilingMapData data) {
		map.setData(data);
	}

	public void setLevelData(Levels levels) {
		level_selecter.setData(levels.getNamesArray());
	}

	public void setSeatingLocation(SeatingLocation location) {
	}

	/**
	 * The location's level is used as the map id, and the zoom level is forced to "2". For a
	 * location on level 3 while showing map "3" at level "1", the map switches to ("3", "2")
	 * before the location is selected.
	 */
	public void snapTo(Amenity amenity, Location location) {
		String mapId = String.valueOf(location.level);
		if (!this.mapId.equals(mapId) || !levelId.equals("2")) {
			setMapAndLevelId(mapId, "2");
		}
		map.selectLocation(location);
	}

	private void setMapAndLevelId(String mapId, String levelId) {
		// Nothing happens when both ids are unchanged, so changingMaps is only set together with a
		// call to map.setMapAndLevelId.
		if (!mapId.equals(this.mapId) || !levelId.equals(this.levelId)) {
			changingMaps = true;
			this.mapId = mapId;
			this.levelId = levelId;

			map.setMapAndLevelId(mapId, levelId);
			// Selector dots are zero-based and map ids start at 1, so map "3" selects dot 2.
			level_selecter.setSelectedDot(Integer.valueOf(mapId) - 1);

            if(button_zoom_in != null && button_zoom_out != null) {
                // With 3 levels, level "3" disables zoom in and level "1" disables zoom out.
                button_zoom_in.setEnabled((Integer.parseInt(levelId) < map.getLevelCount()));
                button_zoom_out.setEnabled(!(Integer.parseInt(levelId) <= 1));
            }

            setupIcons();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(nextLevelButton)) {
			if (!changingMaps) {
				// Previous and next keep the current zoom level and only change the map.
				setMapAndLevelId(map.nextMapId(), levelId);
			}
		} else if (view.equals(prevLevelButton)) {
			if (!changingMaps) {
				setMapAndLevelId(map.previousMapId(), levelId);
			}
		} else if (view.equals(button_zoom_in)) {
			if (!changingMaps) {
                // The spinner is shown only for zoom changes; onTilingMapViewRendererReload hides
                // it. parent_activity must be set before the first zoom click.
                parent_activity.showMapSpinner();
				String nextLevel = map.nextLevelId();
				setMapAndLevelId(mapId, nextLevel);
			}
		} else if (view.equals(button_zoom_out)) {
			if (!changingMaps) {
                parent_activity.showMapSpinner();
				String previousLevel = map.previousLevelId();
				setMapAndLevelId(mapId, previousLevel);
			}
        }
	}

	public void setAmenities(ArrayList<Amenity> amenities) {
		this.amenities = amenities;
		setupIcons();
	}

	private void setupIcons() {
		List<Location> locations = new ArrayList<Location>();
		// Each Amenity is iterated as a collection of Locations. A location is kept when its
		// level, as a string, equals mapId.
		for (Amenity amenity : amenities) {
			for (Location location : amenity) {
				if (String.valueOf(location.level).equals(mapId)) {
					locations.add(location);
				}
			}
		}
		map.setLocations(locations);
	}

	@Override
	public void onFlingerClicked() {
	}

	public void setParentActivity(LocatorActivity activity){
	    parent_activity = activity;
	}
	
	@Override
	public void onSelectedChildChanged(int position) {
		if (!changingMaps) {
			level_selecter.setSelectedDot(position);
			// Position -1 means no selection. Position 0 maps to map id "1", and the current zoom
			// level is kept.
			if (position != -1) {
				String mapId = String.valueOf(position + 1);
				if (!mapId.equals(this.mapId)) {
					setMapAndLevelId(String.valueOf(position + 1), this.levelId);
				}
			}
		}
	}

	@Override
	public void onChildCountChanged(int oldChildCount, int newChildCount) {
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE resumes the map; any other value, such as INVISIBLE or GONE, pauses it before
		// the view itself changes.
		switch (visibility) {
		case View.VISIBLE:
			this.map.onResume();
			break;
		default:
			this.map.onPause();
			break;
		}
		super.setVisibility(visibility);
	}

	public void pauseSurfaceView() {
		this.map.onPause();
	}

	public void setTilingMenuButtonListener(IconGroup.TilingMenuButtonTappedListener listener) {
		map.setTilingMenuButtonListener(listener);
	}

	@Override
	public void onTilingMapViewRendererReload(TilingMapViewRenderer mapViewRenderer) {
		// The map has finished reloading, so input is accepted again.
		changingMaps = false;
		parent_activity.hideMapSpinner();
	}
}
