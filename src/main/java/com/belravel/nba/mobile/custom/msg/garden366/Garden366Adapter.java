/*
 * Builds each list row for a daily entry, filling date and text, and shows a cached thumbnail or,
 * until it arrives, a generic news icon while the image is requested.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.fenbenor.cavaliers.R;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.media.data.MediaItem;

import java.util.ArrayList;

public class Garden366Adapter extends ArrayListAdapter<Garden366Day>
{
	private Handler handler;
	private Context context;
	private ImageCache.ImageCacheListener listener;
	
	public Garden366Adapter(Context context, ArrayList<Garden366Day> items, Handler handler, ImageCache.ImageCacheListener list)
	{
		super(context, items);
		
		this.handler = handler;
		this.context = context;
		this.listener = list;
	}
	
	public void setImageCacheListener(ImageCache.ImageCacheListener list) {
		listener = list;
	}
	
	@Override
	protected View getView(View convertView, Garden366Day row, int position)
	{
		// A recycled view is reused, and a new one is inflated only when none is offered.
		if (convertView == null) convertView = inflate.inflate(R.layout.garden_366_item, null);
		
		format.formatTextView(convertView, R.id.g366_item_date, row.date);
		format.formatTextView(convertView, R.id.g366_item_text, row.text);
		
		if (ThumbnailCache.containsImageForUrl(row.imageUrl))
		{
    		format.formatImageView(convertView, R.id.g366_item_image, ThumbnailCache.cachedImageForUrl(row.imageUrl));
		}
		else
		{
			// Generic icon while retrieving
    		format.formatImageView(convertView, R.id.g366_item_image, MediaIconFactory.getGenericBitmap(context, MediaItem.Type.NEWS));
    		// The row itself is the request tag, so the listener receives the Garden366Day and can
    		// look up its row.
    		ThumbnailCache.retreiveImage(handler, row.imageUrl, listener, row);
		}
		
		// The tag is the day number the activity searches for when an image arrives; it is set on
		// every call, replacing any tag left on a recycled view.
		convertView.setTag(row.dayOfYear);
		
		return convertView;
	}
}
