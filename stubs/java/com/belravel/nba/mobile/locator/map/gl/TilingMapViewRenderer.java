/*
 * Stand-in for the venue map's GL tiling renderer (tiled map images drawn with OpenGL, with amenity
 * icons on them), which is not in the repo: a plain view that keeps the map, level and places it is
 * given, says them in text, and reports each reload as the renderer does when it has drawn.
 */
package com.belravel.nba.mobile.locator.map.gl;

public class TilingMapViewRenderer {

    public interface TilingMapViewRendererReloadListener {
        void onTilingMapViewRendererReload(TilingMapViewRenderer mapViewRenderer);
    }
}
