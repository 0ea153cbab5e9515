package com.sellelor.lib;

import android.content.Context;

public class WhamController {

    /**
     * Ignores the context and returns a new controller on every call.
     */
    public static WhamController getInstance(Context context) {
        return new WhamController();
    }

    private WhamController() {

    }

    public void setDemoSongNumber(int songNumber) {

    }

    public void addSong(int index, SongLocation location, String songFilename) {

    }

    public enum SongLocation {
        ASSETS
    }
}
