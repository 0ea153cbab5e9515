/*
 * Shows a user profile: username, a star rating with a level name, Twitter handle, join date,
 * points, win rate and a profile image loaded through Universal Image Loader. NewInstance stores
 * the model and a loader configuration in static fields shared by all instances, and onCreateView
 * reads them each time the view is built. A fragment made by the no-argument constructor before
 * any NewInstance call gets a freshly constructed model. The image listener fades an image in only
 * the first time its URI finishes loading in the process, tracked in a static synchronized list.
 */
package com.games.snapbatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SnapBatch_ProfileFragment extends android.support.v4.app.Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Both are static and shared by all instances. _config is set in NewInstance, or built in
	 * onCreateView when NewInstance has not run in this process.
	 */
	private static SnapBatch_UserProfileModel _model;
	private static ImageLoaderConfiguration _config;
	/**
	 * Each fragment has its own listener, but the record of shown URIs is static, so the fade-in
	 * happens once per URI for the whole process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	View _mainView;
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static Fragment NewInstance(int sectionNumber, SnapBatch_UserProfileModel model, Context context) {
        Bundle args = new Bundle(sectionNumber);
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		Fragment frag = new SnapBatch_ProfileFragment();
		frag.setArguments(args);

		// Overwrites the shared model, so any existing instance that rebuilds its view afterwards
		// shows this model too.
		_model = model;

		_config = buildConfig(context);

		return frag;
	}

	/**
	 * Loader threads run two steps below normal priority, the memory cache keeps one size per
	 * image, disk cache files are named by the MD5 of the URI, and queued tasks run last-in
	 * first-out, so the newest request loads first.
	 */
	private static ImageLoaderConfiguration buildConfig(Context context) {
		return new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO).build();
	}

	/**
	 * A model already set by NewInstance is kept; only a missing one is replaced.
	 */
	public SnapBatch_ProfileFragment() {
		if (_model == null) {
			_model = new SnapBatch_UserProfileModel();
		}
		Bundle args = new Bundle(1);
		args.putInt(ARG_SECTION_NUMBER, 1);
		// NewInstance calls setArguments again right after construction, replacing this section 1
		// default.
		setArguments(args);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_mainView = inflater.inflate(R.layout.snapbatch_fragment_profile,
				container, false);

        // A stub drawable shows while loading and an error drawable on failure; images are cached
        // in memory and on disk, with EXIF orientation applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.snapbatch_ic_stub)
                .showImageOnFail(R.drawable.snapbatch_ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

        ImageView profileImage = (ImageView)_mainView.findViewById(R.id.user_image);
        TextView username = (TextView)_mainView.findViewById(R.id.user_username);
        username.setText(_model.username);
        TextView gameStatus = (TextView)_mainView.findViewById(R.id.user_gamestatus);
        // accountGameStatus must be 0 to 4 to index levels, and it gives one star plus one per
        // step: status 2 gives three stars and "Pro".
        String[] levels = { "Rookie", "Starter", "Pro", "Elite", "All-Star"};
        String stars = "\u2605";
        for(int i = 0; i < _model.accountGameStatus; i++){
            stars = stars + "\u2605";
        }
        gameStatus.setText(stars + " " + levels[_model.accountGameStatus]);
        TextView twitterView = (TextView)_mainView.findViewById(R.id.user_twitter);
        twitterView.setText(_model.TwitterHandle);
        TextView joinDate = (TextView)_mainView.findViewById(R.id.user_date_joined);
        try {
            // A null joinDate leaves the layout's own text in this view.
            if(_model.joinDate != null) {
                // The pattern reads no zone, so the text is parsed in the device's default time
                // zone, and trailing text after the seconds is ignored.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date utcTime = format.parse(_model.joinDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(utcTime);
                // Calendar.MONTH is zero-based, hence the +1; the result is month/day/year with no
                // zero padding.
                joinDate.setText(String.valueOf(cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(cal.get(Calendar.YEAR)));
            }
        }catch (ParseException e) {
            e.printStackTrace();
            // Only a present but unparsable date reaches this text.
            joinDate.setText("Parse Error");
        }
        TextView pointsEarned = (TextView)_mainView.findViewById(R.id.user_points);
        pointsEarned.setText(String.valueOf(_model.totalPoints));
        TextView winRate = (TextView)_mainView.findViewById(R.id.user_percentage);
        // The cast truncates, so 66.9 shows as 66%.
        winRate.setText(String.valueOf((int)_model.winningPercentage) + "%");

		final ImageLoader imageLoader = ImageLoader.getInstance();
		// This runs on every view creation, using the config from the last NewInstance call, or
		// one built here when NewInstance has not run in this process.
		if (_config == null) {
			_config = buildConfig(getActivity().getApplicationContext());
		}
		imageLoader.init(_config);
		// Loading is asynchronous: the stub shows first, and the listener runs when the bitmap
		// arrives.
		imageLoader.displayImage(_model.ProfileImage, profileImage, options, animateFirstListener);
		return _mainView;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Entries are never removed, so the list grows by one for each distinct URI displayed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so each check costs time linear in the number of
				// URIs already shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms; later displays of the same URI appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
