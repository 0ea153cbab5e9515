package com.belravel.nba.mobile.locator.map.data;

/**
 * The venue's tiled maps: how many maps (one per venue level) and how many zoom levels each has.
 */
public class TilingMapData {

	public final int mapCount;
	public final int levelCount;

	public TilingMapData(int mapCount, int levelCount) {
		this.mapCount = mapCount;
		this.levelCount = levelCount;
	}
}
