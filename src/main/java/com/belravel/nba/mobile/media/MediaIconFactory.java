package com.belravel.nba.mobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belravel.nba.mobile.media.data.MediaItem;
import com.fenbenor.cavaliers.R;

/**
 * The icon shown for a media item whose own image is not there (yet); the app has one for every type.
 */
public class MediaIconFactory {

    public static Bitmap getGenericBitmap(Context context, MediaItem.Type type) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.media_icon_generic);
    }
}
