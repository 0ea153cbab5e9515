/*
 * Binds a list of game models to rows whose layout and behavior depend on the app status, which
 * SnapBatch_GamesHelper supplies and getView reads on every call: new games, trivia packs,
 * awaiting games, completed events or completed games. New and awaiting rows parse each game's
 * elapse time and run a CountDownTimer that prints H:MM:SS. When a new-game timer ends near zero,
 * it removes its game from the adapter now on screen and sends a skip request through
 * AsyncSkipQuestion. Each bind appends the row's IDs to the public lists, and the static tickMap
 * keeps the last countdown text per game ID for onFinish to check.
 */
package com.games.snapbatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_EventArrayAdapter extends ArrayAdapter<SnapBatch_GameListModel>
{
	private final Context _context;
	private ArrayList<SnapBatch_GameListModel> _games;
	private Typeface tfs;
	/**
	 * Tag under which the no-results fragment replaces the main group.
	 */
	final String _fragmentSnapBatchMain = "DYNAMIC_FRAGS";
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	ImageLoaderConfiguration _config;
	/**
	 * Static, so every adapter instance shares it, and each constructor call replaces it with an
	 * empty map. It is keyed by game ID and holds the last H:MM:SS text that a new-game timer
	 * printed.
	 */
	public static Map<String, String> tickMap;
	AsyncSkipQuestion _asyncSkipQuestion;
	GameOptionMenuClicked _optionClick;
	/**
	 * These public lists grow on each bind, not on each game, so a row bound twice adds its IDs
	 * twice; which lists grow depends on the mode.
	 */
	public List<String> EventIDs;
	public List<String> EventNames;
	public List<String> GameIDs;
	public List<Integer> Positions;
	public List<String> WebGameTypes;
	public List<Integer> QuestionTypes;
	public static int removeCounter;

	public SnapBatch_EventArrayAdapter(Context context, ArrayList<SnapBatch_GameListModel> games) {
		super(context, R.layout.snapbatch_list_game_info, games);
		EventIDs = new ArrayList<String>();
		EventNames = new ArrayList<String>();
		GameIDs = new ArrayList<String>();
		Positions = new ArrayList<Integer>();
		WebGameTypes = new ArrayList<String>();
		QuestionTypes = new ArrayList<Integer>();
		tickMap = new HashMap<String, String>();
		removeCounter = 0;
		// Status is read once here to decide which collaborators to prepare; getView reads it
		// again on each call.
		SnapBatch_Place_Status place = SnapBatch_GamesHelper.GetAppStatus(getContext());
		if (place == SnapBatch_Place_Status.NEWGAMES)
			_optionClick = (GameOptionMenuClicked) context;
		if (place == SnapBatch_Place_Status.COMPLETEEVENTS) {
			// The image loader configuration is built only for COMPLETEEVENTS, the one mode that
			// loads images; LIFO order serves the most recently requested rows first.
			_config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		}
		_context = context;
		_games = games;
		// Loaded once per adapter and shared by the text views of every row.
		tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the layouts catch a time that fails to parse, so no case falls through to the next one
		switch (SnapBatch_GamesHelper.GetAppStatus(getContext())) {
		case NEWGAMES:
			try {
				return SetupNewGames(position, parent, convertView);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		case TRIVIAPACK:
			try {
				return SetupTriviaPack(position, parent, convertView);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		case AWAITINGGAMES:
			try {
				return SetupAwaitingGames(position, parent, convertView);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		case COMPLETEEVENTS:
			return SetupCompleteEvents(position, parent, convertView);
		case COMPLETEGAMES:
			return SetupCompleteGames(position, parent, convertView);
		default:
			return null;
		}
	}

	public void SetupMenuClick(View view, AdapterView<?> parent, int pos,
			boolean allow, boolean isPoll) {
		// Throws NullPointerException unless the adapter was built in NEWGAMES mode, the only mode
		// that sets _optionClick.
		_optionClick.onGameOptionMenuClick(view, parent, pos, allow, isPoll);
	}

	/**
	 * Linear search over the adapter's current items for the game whose gameID matches, with null
	 * matching null; returns null when the game is gone, for example when another finished timer
	 * already removed it.
	 */
	private static SnapBatch_GameListModel findGame(SnapBatch_EventArrayAdapter arr, String gameID) {
		for (int i = 0; i < arr.getCount(); i++) {
			SnapBatch_GameListModel game = arr.getItem(i);
			if (game != null && (gameID == null ? game.gameID == null : gameID.equals(game.gameID)))
				return game;
		}
		return null;
	}

	private View SetupNewGames(final int position, final ViewGroup parent,
			View convertView) throws ParseException {
		View view = convertView;
		final NewGameViewHolder tag;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.snapbatch_list_game_info, parent,
					false);
			tag = new NewGameViewHolder();
			tag.gameTitle = (TextView) view.findViewById(R.id.game_title);
			tag.infoData = (TextView) view.findViewById(R.id.secondary_info);
			tag.contextMenuImage = (ImageButton) view
					.findViewById(R.id.game_option_menu);
			tag.gameTitle.setTypeface(tfs, Typeface.NORMAL);
			tag.infoData.setTypeface(tfs, Typeface.NORMAL);
			// The listener is attached once per inflated row and survives reuse, so it reads
			// tag.position, which each bind updates, instead of a position captured at inflation.
			tag.contextMenuImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SetupMenuClick(v, (AdapterView<?>) parent, tag.position,
							_games.get(tag.position).allowChallenges,
							_games.get(tag.position).isPoll);
				}
			});
			view.setTag(tag);
		} else
			tag = (NewGameViewHolder) view.getTag();
		tag.gameTitle.setText(_games.get(position).gameTitle + ": "
				+ _games.get(position).pointValue + "pts");
		tag.contextMenuImage.setVisibility(View.VISIBLE);
		tag.position = position;
		// Cancelling first stops the previous game's timer from writing its countdown into this
		// reused row and from running its onFinish.
		if (tag.timer != null)
			tag.timer.cancel();

		// ************ ADDED TO DISPLAY TIMER FOR GAME THAT DISAPPEARS

		long currTime = System.currentTimeMillis();
		Date date = new Date(currTime);

		SimpleDateFormat gmtFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date serverTime;
		try {
			// SimpleDateFormat parses in the device's default zone. An unparseable time leaves the
			// row blank with no timer, and none of the IDs below are recorded.
			serverTime = gmtFormat.parse(_games.get(position).elapseTime);
		} catch (ParseException e) {
			e.printStackTrace();
			tag.infoData.setText("");
			return view;
		}

		TimeZone timeZone = TimeZone.getDefault();

		// Adding the device zone's offset turns the locally parsed time into the instant the
		// string names in GMT: in a zone 5 hours behind GMT the offset is -18,000,000 ms, which
		// undoes the 5 hours the local parse added.
		Date tmp = new Date(
				serverTime.getTime() + timeZone.getOffset(date.getTime()));

		Date currentTime = new Date();

		long counter = tmp.getTime() - currentTime.getTime();

		// A time already past gets a 1100 ms timer instead. Its first tick, at about 1100 ms left,
		// prints 0:00:01, which onFinish accepts as expired, so the game is still skipped and
		// removed.
		if (counter < 0)
			counter = 1100;
		// A new timer starts on every bind and replaces any timer the reused row still had.
		final String gameId = _games.get(position).gameID;
		tag.timer = new CountDownTimer(counter, 1000) {

			// Formats the time left as H:MM:SS, with hours wrapping at 24. For example, 3,725,000
			// ms gives second 5 as ':05', minutes 62 % 60 = 2 as ':02' and hours 1, so '1:02:05';
			// 45,000 ms gives '0:00:45'.
			public void onTick(long millisUntilFinished) {
				long second = (millisUntilFinished % 60000) / 1000;
				String secStr = String.valueOf(second);
				if (second > 9)
					secStr = ":" + secStr;
				if (second < 10)
					secStr = ":0" + secStr;
				long minutes = ((millisUntilFinished / 60000) % 60);
				String minStr = String.valueOf(minutes);
				if (minutes < 10)
					minStr = ":0" + minStr;
				if (minutes < 1)
					minStr = ":00";
				if (minutes > 9)
					minStr = ":" + minStr;
				long hours = (long) ((millisUntilFinished * 1.0 / 3600000) % 24);
				tag.infoData.setText(hours + minStr + secStr);

				// Rows may have been removed since this timer started, so the tick is stored under
				// the game ID taken at bind.
				if (position < _games.size())
					tickMap.put(gameId, hours + minStr
							+ secStr);

			}

			public void onFinish() {

				// Works on whatever adapter the on-screen list holds when the timer ends, which
				// need not be the one that started it; the cast expects a HeaderViewListAdapter
				// wrapping this class.
				FragmentActivity act = (FragmentActivity) _context;
				PullToRefreshListView list = (PullToRefreshListView) act
						.findViewById(R.id.pull_refresh_list);
				if (list != null) {
					ListView x = list.getRefreshableView();
					SnapBatch_EventArrayAdapter arr = (SnapBatch_EventArrayAdapter) ((HeaderViewListAdapter) x
							.getAdapter()).getWrappedAdapter();
					SnapBatch_GameListModel game = findGame(arr, gameId);
				// An empty list swaps in the no-results fragment, passing the status ordinal plus
				// one.
				if (arr.isEmpty()) {
					FragmentManager fm = act.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(
							R.id.main_group,
							SnapBatch_NoResultFragment.NewInstance(
									SnapBatch_GamesHelper.GetAppStatus(act)
											.ordinal() + 1,
									_context.getString(R.string.NoResults)),
							_fragmentSnapBatchMain);
					// A timer can finish after the activity has saved its state, when commit would
					// throw IllegalStateException, hence commitAllowingStateLoss.
					ft.commitAllowingStateLoss();
				} else if (game != null) {
					// The game is skipped only if the last stored tick reads one second or zero,
					// so a timer whose last stored tick was higher leaves the game listed.
					String strGood = tickMap.get(gameId);
					if (strGood != null) {
						if (strGood.equals("0:00:1") || strGood.equals("0:00:01") || strGood.equals("0:00:00")
								|| strGood.equals("0:00:00")) {
							_asyncSkipQuestion = new AsyncSkipQuestion();
							// The position is read before remove, since afterwards getPosition
							// would return -1 for this game.
							_asyncSkipQuestion
									.execute(new ExpiredNewGame(
											arr.getPosition(game),
											gameId));
							arr.remove(game);
							// Removing the last game empties the list, so the no-results fragment
							// is swapped in just as above.
							if (arr.isEmpty()) {
								FragmentManager fm = act
										.getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(
										R.id.main_group,
										SnapBatch_NoResultFragment
												.NewInstance(
														SnapBatch_GamesHelper
																.GetAppStatus(
																		act)
																.ordinal() + 1,
														_context.getString(R.string.NoResults)),
										_fragmentSnapBatchMain);
								ft.commitAllowingStateLoss();
							}
						}
					}
				}
				}
			}

		}.start();
		GameIDs.add(_games.get(position).gameID);
		EventIDs.add(_games.get(position).eventID);
		WebGameTypes.add(_games.get(position).webGameType);
		return view;
	}

	private View SetupAwaitingGames(final int position, final ViewGroup parent,
			View convertView) throws ParseException {
		View view = convertView;
		final AwaitingGameViewHolder tag;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.snapbatch_list_game_info, parent,
					false);
			tag = new AwaitingGameViewHolder();
			tag.gameTitle = (TextView) view.findViewById(R.id.game_title);
			tag.infoData = (TextView) view.findViewById(R.id.secondary_info);
			tag.contextMenuImage = (ImageButton) view
					.findViewById(R.id.game_option_menu);
			tag.gameTitle.setTypeface(tfs, Typeface.NORMAL);
			tag.infoData.setTypeface(tfs, Typeface.NORMAL);
			view.setTag(tag);
		} else
			tag = (AwaitingGameViewHolder) view.getTag();
		tag.contextMenuImage.setVisibility(View.GONE);
		tag.gameTitle.setText(_games.get(position).gameTitle + ": "
				+ _games.get(position).pointValue + "pts");

		// ************ ADDED TO DISPLAY TIMER FOR GAME THAT DISAPPEARS

		long currTime = System.currentTimeMillis();
		Date date = new Date(currTime);

		SimpleDateFormat gmtFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date serverTime;
		try {
			serverTime = gmtFormat.parse(_games.get(position).elapseTime);
		} catch (ParseException e) {
			e.printStackTrace();
			tag.infoData.setText("");
			return view;
		}

		TimeZone timeZone = TimeZone.getDefault();

		Date tmp = new Date(
				serverTime.getTime() + timeZone.getOffset(date.getTime()));

		Date currentTime = new Date();

		// May be negative for a time already past; CountDownTimer then calls onFinish at once, and
		// the row shows Expired! without ticking.
		final long counter = tmp.getTime() - currentTime.getTime();

		new CountDownTimer(counter, 1000) {

			public void onTick(long millisUntilFinished) {
				long second = (millisUntilFinished % 60000) / 1000;
				String secStr = String.valueOf(second);
				if (second > 9)
					secStr = ":" + secStr;
				if (second < 10)
					secStr = ":0" + secStr;
				long minutes = ((millisUntilFinished / 60000) % 60);
				String minStr = String.valueOf(minutes);
				if (minutes < 10)
					minStr = ":0" + minStr;
				if (minutes < 1)
					minStr = ":00";
				if (minutes > 9)
					minStr = ":" + minStr;
				long hours = (long) ((millisUntilFinished * 1.0 / 3600000) % 24);
				tag.infoData.setText(hours + minStr + secStr);
			}

			public void onFinish() {
				tag.infoData.setText("Expired!");
			}

		}.start();

		GameIDs.add(_games.get(position).gameID);
		QuestionTypes.add(_games.get(position).gameQuestionType);
		WebGameTypes.add(_games.get(position).webGameType);

		return view;
	}

	private View SetupTriviaPack(int position, ViewGroup parent,
			View convertView) throws ParseException {
		View view = convertView;
		final TriviaPackGameViewHolder tag;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.snapbatch_list_game_info, parent,
					false);
			tag = new TriviaPackGameViewHolder();
			tag.gameTitle = (TextView) view.findViewById(R.id.game_title);
			tag.contextMenuImage = (ImageButton) view
					.findViewById(R.id.game_option_menu);
			tag.gameTitle.setTypeface(tfs, Typeface.NORMAL);
			tag.infoData = (TextView) view.findViewById(R.id.secondary_info);
			view.setTag(tag);
		} else
			tag = (TriviaPackGameViewHolder) view.getTag();
		// Trivia rows show only the title, since the info line and menu are hidden, and the font
		// is applied to the title alone.
		tag.infoData.setVisibility(View.GONE);
		tag.contextMenuImage.setVisibility(View.GONE);
		tag.gameTitle.setText(_games.get(position).gameTitle + ": "
				+ _games.get(position).pointValue + "pts");

		GameIDs.add(_games.get(position).gameID);
		QuestionTypes.add(_games.get(position).gameQuestionType);
		WebGameTypes.add(_games.get(position).webGameType);
		return view;
	}

	private View SetupCompleteEvents(int position, ViewGroup parent,
			View convertView) {
		View view = convertView;
		final CompleteEventViewHolder tag;
		// Shows a stub while loading and an error drawable on failure, caching in memory and on
		// disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.snapbatch_ic_stub)
				.showImageOnFail(R.drawable.snapbatch_ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(
					R.layout.snapbatch_list_completed_event_info, parent, false);
			tag = new CompleteEventViewHolder();
			tag.eventName = (TextView) view.findViewById(R.id.event_title);
			tag.eventImage = (ImageView) view.findViewById(R.id.event_image);
			tag.eventName.setTypeface(tfs, Typeface.NORMAL);
			view.setTag(tag);
		} else
			tag = (CompleteEventViewHolder) view.getTag();
		tag.eventName.setText(_games.get(position).eventName);
		ImageLoader imgLoad = ImageLoader.getInstance();
		// Relies on _config, which the constructor builds only in COMPLETEEVENTS mode.
		imgLoad.init(_config);
		// animateFirstListener fades an image in only the first time its URI is shown.
		imgLoad.displayImage(_games.get(position).eventImage, tag.eventImage,
				options, animateFirstListener);
		EventIDs.add(_games.get(position).eventID);
		EventNames.add(_games.get(position).eventName);

		return view;
	}

	private View SetupCompleteGames(int position, ViewGroup parent,
			View convertView) {
		View view = convertView;
		final CompleteGameViewHolder tag;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.snapbatch_list_completed_games,
					parent, false);
			tag = new CompleteGameViewHolder();
			tag.gameTitle = (TextView) view.findViewById(R.id.complete_game_name);
			tag.pointsEarned = (TextView) view.findViewById(R.id.complete_points_earned);
			tag.gameTitle.setTypeface(tfs, Typeface.NORMAL);
			tag.pointsEarned.setTypeface(tfs, Typeface.NORMAL);
			view.setTag(tag);
		} else
			tag = (CompleteGameViewHolder) view.getTag();
		// 0 paints points black, 1 red and 2 green; any other value leaves the color the reused
		// row last had, or the layout default for a new row.
		switch (_games.get(position).completeGameColor) {
		case 0:
			tag.pointsEarned.setTextColor(Color.BLACK);
			break;
		case 1:
			tag.pointsEarned.setTextColor(Color.RED);
			break;
		case 2:
			tag.pointsEarned.setTextColor(Color.GREEN);

		}

		tag.gameTitle.setText(_games.get(position).gameTitle);
		tag.pointsEarned.setText(_games.get(position).pointValue);
		GameIDs.add(_games.get(position).gameID);
		QuestionTypes.add(_games.get(position).gameQuestionType);
		WebGameTypes.add(_games.get(position).webGameType);

		return view;
	}

	private static class CompleteEventViewHolder {
		TextView eventName;
		ImageView eventImage;
	}

	private static class CompleteGameViewHolder {
		TextView gameTitle;
		TextView pointsEarned;
	}

	/**
	 * Keeps the bound position and running timer with the row, so a reused row can cancel its old
	 * timer and its menu click can find the current game.
	 */
	private static class NewGameViewHolder {
		int position;
		CountDownTimer timer;
		TextView gameTitle;
		TextView infoData;
		ImageButton contextMenuImage;
	}

	private static class AwaitingGameViewHolder {
		TextView gameTitle;
		TextView infoData;
		ImageButton contextMenuImage;
	}

	private static class TriviaPackGameViewHolder {
		TextView gameTitle;
		TextView infoData;
		ImageButton contextMenuImage;
	}

	/**
	 * Pairs the list position an expired game had with its game ID for the skip request.
	 */
	private class ExpiredNewGame {
		int ListPosition;
		String GameID;

		public ExpiredNewGame(int pos, String gameId) {
			ListPosition = pos;
			GameID = gameId;
		}
	}

	/**
	 * Sends the skip for one expired game off the main thread.
	 */
	public class AsyncSkipQuestion extends
			AsyncTask<ExpiredNewGame, Void, ExpiredNewGame> {
		@Override
		protected ExpiredNewGame doInBackground(ExpiredNewGame... ids) {
			String gameId = ids[0].GameID;
			ExpiredNewGame expired = null;
			String url = SnapBatch_GamesHelper.GenerateUrl("game", "accountId",
					SnapBatch_DB_User.GetUser(getContext()).GetUserID(), "gameId", gameId,
					"skip", "true");
			HttpPost httpGet = new HttpPost(url);
			HttpClient client;
			HttpResponse response;
			try {
				client = new DefaultHttpClient();
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					expired = ids[0];
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return expired;
		}

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listeners and loader threads share one record of URIs
		 * already shown. Entries are never removed, so each URI fades in once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Checked before adding, so an image loaded again later appears without the 500 ms
				// fade.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Implemented by the context in NEWGAMES mode. It receives the clicked row's view, list and
	 * position, plus that game's allowChallenges and isPoll flags.
	 */
	public interface GameOptionMenuClicked {
		public void onGameOptionMenuClick(View v, AdapterView<?> parent,
				int pos, boolean allow, boolean isPoll);
	}

}
