package com.belravel.nba.mobile.media.video.data;

import com.belravel.common.android.util.KeyValuePair;

/**
 * A video filter preset: its name and its filter.
 */
public class VideoKeyValuePair<T> extends KeyValuePair<T> {

    public VideoKeyValuePair(String key, T value) {
        super(key, value);
    }
}
