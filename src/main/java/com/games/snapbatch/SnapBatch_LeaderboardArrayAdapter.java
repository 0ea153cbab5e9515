/*
 * Binds leaderboard rows, showing each row's 1-based rank, user name and points in the bignoodle
 * font. Each row also starts an asynchronous profile-picture load through the shared Universal
 * Image Loader. Views are recycled through a ViewHolder kept in the row's tag. The first display
 * of each picture URL fades in over 500 ms.
 */
package com.games.snapbatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SnapBatch_LeaderboardArrayAdapter extends ArrayAdapter<SnapBatch_LeaderListModel> {

	private final Context _context;
	/**
	 * The same list is handed to the superclass, so getView's positions index it directly.
	 */
	private ArrayList<SnapBatch_LeaderListModel> _leaders;
	/**
	 * Gains one entry per getView call, so an id recurs whenever its row is bound again; order
	 * follows binding order, not rank.
	 */
	public List<String> UserIDs;

	private Typeface tfs;

	public SnapBatch_LeaderboardArrayAdapter(Context context, ArrayList<SnapBatch_LeaderListModel> leaders) {
		super(context, R.layout.snapbatch_list_home_leaderboard, leaders);
		_context = context;
		_leaders = leaders;
		UserIDs = new ArrayList<String>();
		// Loaded once per adapter and shared by every row.
		tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");

		// Lowered thread priority, one cached size per image in memory, MD5 disc file names, and
		// LIFO order so the most recently requested rows load first.
		_config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Shows a stub while loading and an error drawable on failure, caches in memory and on
		// disc, and applies EXIF orientation.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.snapbatch_ic_stub)
				.showImageOnFail(R.drawable.snapbatch_ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in the holder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.snapbatch_list_home_leaderboard, parent, false);
			holder = new ViewHolder();
			holder.poistion = (TextView) rowView.findViewById(R.id.leader_position);
			holder.userName = (TextView) rowView.findViewById(R.id.leader_username);
			holder.pointTotal = (TextView) rowView.findViewById(R.id.leader_points);
			holder.profileImage = (ImageView) rowView.findViewById(R.id.profile_image);

			holder.pointTotal.setTypeface(tfs, Typeface.NORMAL);
			holder.userName.setTypeface(tfs, Typeface.NORMAL);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Rank is position plus one; position 0 shows "1".
		holder.poistion.setText(String.valueOf(position + 1));
		holder.userName.setText(_leaders.get(position).userName);
		holder.pointTotal.setText(_leaders.get(position).points);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, configured with this adapter's settings before
		// each display call.
		imageLoader.init(_config);
		imageLoader.displayImage(_leaders.get(position).pictureUrl, holder.profileImage, options, animateFirstListener);
		UserIDs.add(_leaders.get(position).userID);
		return rowView;
	}

	private static class ViewHolder {
		TextView poistion;
		TextView userName;
		TextView pointTotal;
		ImageView profileImage;
	}

	ImageLoaderConfiguration _config;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and safe for loader
		 * callbacks; a URL fades in only the first time it is shown in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed loads give a null bitmap and get no animation, so a later success for that
			// URL still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
