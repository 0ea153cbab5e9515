package com.sellelor.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the light-show SDK's controller: it keeps the songs it is given and the song to
 * play, which its WhamActivity shows.
 */
public class WhamController {

    private static WhamController instance;

    private final Map<Integer, String> songs = new HashMap<Integer, String>();
    private final Map<Integer, SongLocation> locations = new HashMap<Integer, SongLocation>();
    private int demoSongNumber;

    /**
     * Ignores the context and returns a new controller on every call.
     * As the stand-in it now returns the one controller of the process, so the songs set here are
     * the ones WhamActivity finds.
     */
    public static WhamController getInstance(Context context) {
        if (instance == null) instance = new WhamController();
        return instance;
    }

    private WhamController() {

    }

    public void setDemoSongNumber(int songNumber) {
        demoSongNumber = songNumber;
    }

    public int getDemoSongNumber() {
        return demoSongNumber;
    }

    public void addSong(int index, SongLocation location, String songFilename) {
        songs.put(index, songFilename);
        locations.put(index, location);
    }

    /** The file name of the song at this index, or null. */
    public String getSong(int index) {
        return songs.get(index);
    }

    public SongLocation getSongLocation(int index) {
        return locations.get(index);
    }

    public enum SongLocation {
        ASSETS
    }
}
