/*
 * Rows are filled from ThumbnailCache when the thumbnail is already there; otherwise getView shows
 * the generic icon and asks the cache to fetch the image, with this adapter as listener and the
 * item as tag. When the fetch finishes, onImageRetreived redraws the list, and getView then finds
 * the image cached.
 */
package com.belravel.nba.mobile.media.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.media.data.MediaItem;
import com.fenbenor.cavaliers.R;

import java.util.ArrayList;

/**
 * Rows of media items: thumbnail, title, and date or description. A thumbnail not cached yet shows
 * the type's generic icon until it arrives.
 */
public class MediaItemAdapter extends ArrayListAdapter<MediaItem> implements ImageCache.ImageCacheListener
{
	private Context context;

	public MediaItemAdapter(Context context)
	{
		super(context, new ArrayList<MediaItem>());
		this.context = context;
	}

	@Override
	protected View getView(View convertView, MediaItem item, int position)
	{
		if (convertView == null) convertView = inflate.inflate(R.layout.media_item_row, null);

		format.formatTextView(convertView, R.id.media_item_row_title, item.title);
		// A non-null date_formatted always wins; the description shows only when there is no
		// formatted date.
		format.formatTextView(convertView, R.id.media_item_row_detail, item.date_formatted != null ? item.date_formatted : item.description);

		// An item with no thumbUrl passes null to the image view, not the generic icon.
		if (item.thumbUrl == null || ThumbnailCache.containsImageForUrl(item.thumbUrl))
			format.formatImageView(convertView, R.id.media_item_row_thumb, item.thumbUrl == null ? null : ThumbnailCache.cachedImageForUrl(item.thumbUrl));
		else
		{
			format.formatImageView(convertView, R.id.media_item_row_thumb, MediaIconFactory.getGenericBitmap(context, item.type));
			ThumbnailCache.retreiveImage(null, item.thumbUrl, this, item);
		}
		return convertView;
	}

	/** The row shows the cached image when it is drawn again. */
	@Override
	public void onImageRetreived(String url, Bitmap image, Object tag)
	{
		// A null image leaves the generic icon in place; any non-null one redraws every row, not
		// only the one that asked.
		if (image != null) notifyDataSetChanged();
	}
}
