/*
 * Stand-in for the venue map's GL tiling renderer (tiled map images drawn with OpenGL, with amenity
 * icons on them), which is not in the repo: a plain view that keeps the map, level and places it is
 * given, says them in text, and reports each reload as the renderer does when it has drawn. A tap on
 * it taps the menu button of the place selected.
 */
package com.belravel.nba.mobile.locator.map.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.map.data.TilingMapData;
import com.belravel.nba.mobile.locator.map.gl.icon.IconGroup;

import java.util.ArrayList;
import java.util.List;

public class TilingMapView extends TextView {

    private final TilingMapViewRenderer renderer = new TilingMapViewRenderer();
    private TilingMapViewRenderer.TilingMapViewRendererReloadListener reloadListener;
    private IconGroup.TilingMenuButtonTappedListener menuListener;
    private TilingMapData data = new TilingMapData(1, 1);
    private String mapId = "1";
    private String levelId = "1";
    private List<Location> locations = new ArrayList<Location>();
    private Location selected;

    public TilingMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (selected != null && menuListener != null) menuListener.onTilingMenuButtonTapped(selected);
            }
        });
    }

    public void setData(TilingMapData data) {
        this.data = data;
        reload();
    }

    public void setReloadListener(TilingMapViewRenderer.TilingMapViewRendererReloadListener listener) {
        reloadListener = listener;
    }

    public void setTilingMenuButtonListener(IconGroup.TilingMenuButtonTappedListener listener) {
        menuListener = listener;
    }

    public void setMapAndLevelId(String mapId, String levelId) {
        this.mapId = mapId;
        this.levelId = levelId;
        reload();
    }

    public int getLevelCount() {
        return data.levelCount;
    }

    public String nextMapId() {
        return String.valueOf(Integer.parseInt(mapId) % data.mapCount + 1);
    }

    public String previousMapId() {
        return String.valueOf((Integer.parseInt(mapId) + data.mapCount - 2) % data.mapCount + 1);
    }

    public String nextLevelId() {
        return String.valueOf(Math.min(Integer.parseInt(levelId) + 1, data.levelCount));
    }

    public String previousLevelId() {
        return String.valueOf(Math.max(Integer.parseInt(levelId) - 1, 1));
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
        show();
    }

    public void selectLocation(Location location) {
        selected = location;
        show();
    }

    /** The GL surface resumes drawing; the stand-in draws nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    private void reload() {
        show();
        post(new Runnable() {
            public void run() {
                if (reloadListener != null) reloadListener.onTilingMapViewRendererReload(renderer);
            }
        });
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map " + mapId + ", level " + levelId + ":");
        for (Location location : locations) text.append("\n").append(location == selected ? "> " : "").append(location.name);
        setText(text);
    }
}
