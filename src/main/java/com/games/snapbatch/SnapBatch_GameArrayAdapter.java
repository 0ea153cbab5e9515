/*
 * Binds a list of game or event models to an expandable list, picking a row layout from the app
 * status that SnapBatch_GamesHelper returns on every group bind. Each group has a single child row
 * with play and challenge buttons, which pass the chosen game to the hosting context through
 * ClickedGameAction. New and awaiting game rows run a per-row countdown kept in the row's holder.
 * For new games, the latest countdown text also goes into the static tickMap, and onFinish reads
 * it to decide whether to post a skip request, drop the game and show a no-results fragment. Each
 * setup method appends the bound row's IDs to the public lists.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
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

public class SnapBatch_GameArrayAdapter extends BaseExpandableListAdapter{

	/**
	 * These public lists grow by one entry each time a matching row is bound, so scrolling or
	 * rebinding can add the same game more than once; nothing here clears them.
	 */
	public List<String> EventIDs;
	public List<String> EventNames;
	public List<String> GameIDs;
	public List<Integer> QuestionTypes;
	public List<String> WebGameTypes;
	public List<Integer> Positions;
	private Context _context;
	private ArrayList<SnapBatch_GameListModel> _games;
	private static ArrayList<SnapBatch_GameListModel> mList;
	/**
	 * Guards only addAll.
	 */
	private final Object mLock = new Object();
	private Typeface tfs;
	/**
	 * One listener is shared by every image load this adapter starts.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context ctx;
	ImageLoaderConfiguration _config;
	/**
	 * Holds the same list object passed to the constructor as _games, so adding to it changes what
	 * the adapter shows; being static, a newer adapter replaces it.
	 */
	private static ArrayList<SnapBatch_GameListModel> mOriginalValues;
	final String _fragmentSnapBatchMain = "DYNAMIC_FRAGS";
	ClickedGameAction _optionClick;
	/**
	 * Reset to zero by each constructor.
	 */
	public static int removeCounter;
	AsyncSkipQuestion _asyncSkipQuestion;
	/**
	 * Maps a game ID to the last countdown text shown for it; each construction replaces the map
	 * for every instance.
	 */
	public static Map<String, String> tickMap;
	
	
	public SnapBatch_GameArrayAdapter(Context context, ArrayList<SnapBatch_GameListModel> games)
	{
		mOriginalValues = games;
		ctx = context;
		EventIDs = new ArrayList<String>();
		EventNames = new ArrayList<String>();
		GameIDs = new ArrayList<String>();
		Positions = new ArrayList<Integer>();
		WebGameTypes = new ArrayList<String>();
		QuestionTypes = new ArrayList<Integer>();
		tickMap =  new HashMap<String, String>();
		removeCounter = 0;
		
		SnapBatch_Place_Status status = SnapBatch_GamesHelper.GetAppStatus(context);
		
		// The context must implement ClickedGameAction, or this cast throws ClassCastException.
		_optionClick = (ClickedGameAction) context;

		// The image loader config is built only under this status, and SetupCompleteEvents passes
		// _config to the loader, so that status must already be set when the adapter is
		// constructed.
		if(status == SnapBatch_Place_Status.COMPLETEEVENTS)
		{
			_config = new ImageLoaderConfiguration.Builder(context)
	    	
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .build();
		}
        _context = context;
		_games = games;
		// The font is loaded once here and applied to row text in the setup methods.
		tfs = Typeface.createFromAsset(context.getAssets(), "fonts/bignoodle.ttf");		
	}
	
	@Override
	public int getGroupCount() {
		return _games.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child: the row holding the play and challenge buttons.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return _games.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child data is not used; getChildView reads the group model instead.
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, and these shift when onFinish removes a game.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// The layouts catch a time that fails to parse, so no case falls through to the next one
		switch(SnapBatch_GamesHelper.GetAppStatus(ctx))
		{
			case NEWGAMES:
				try {
					return SetupNewGames(groupPosition, parent, convertView);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			case TRIVIAPACK:
				try {
					return SetupTriviaPack(groupPosition, parent, convertView);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			case AWAITINGGAMES:
				try {
					return SetupAwaitingGames(groupPosition, parent, convertView);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			case COMPLETEEVENTS: return SetupCompleteEvents(groupPosition, parent, convertView);
			case COMPLETEGAMES: return SetupCompleteGames(groupPosition, parent, convertView);
			default:
				try {
					// An unknown status is saved as NEWGAMES before binding, so later binds take
					// the NEWGAMES case directly.
					SnapBatch_GamesHelper.SetAppStatus(_context, SnapBatch_Place_Status.NEWGAMES);
					return SetupNewGames(groupPosition, parent, convertView);
				} catch (ParseException e) {
					e.printStackTrace();
					return null;
				}
		}		
	}
	
	/**
	 * Appends under mLock to the static list, which is the list this adapter displays; it does not
	 * call notifyDataSetChanged, so the list view refreshes only when that is called.
	 */
	public void addAll(ArrayList<SnapBatch_GameListModel> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            } else {
            	mList.addAll(collection);
            }
        }
    }

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		ViewChildHolder holderChild;

		View rowView = convertView;
		
        // The buttons are looked up once per inflated row and kept in its tag for reuse.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holderChild = new ViewChildHolder();

            rowView = inflater.inflate(R.layout.snapbatch_child_game_layout, parent, false);

            holderChild.playButton = (Button) rowView.findViewById(R.id.play_game);
            holderChild.challengeButton = (Button) rowView.findViewById(R.id.challenge_game);
            
            rowView.setTag(holderChild);
        }
        else
        {
            holderChild = (ViewChildHolder) convertView.getTag();
        }
        
        SnapBatch_GameListModel curGame = (SnapBatch_GameListModel)getGroup(groupPosition);

		// The challenge button is hidden only when the model exists and disallows challenges; a
		// null model still shows it.
		if(curGame != null && !curGame.allowChallenges)
		{
			holderChild.challengeButton.setVisibility(View.GONE);
		} else {
			holderChild.challengeButton.setVisibility(View.VISIBLE);
		}
               
        // Listeners are set again on every bind so they use this bind's groupPosition rather than
        // that of the row's earlier use.
        holderChild.playButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	
        		// Collects every other game in list order; with games 0, 1 and 2 and a click on
        		// group 1, counter holds games 0 and 2.
        		ArrayList<SnapBatch_NextGameModel> counter = new ArrayList<SnapBatch_NextGameModel>();
        		
        		for(int num = 0; num < _games.size(); ++num)
        		{
        			if(num != groupPosition)
        				counter.add(new SnapBatch_NextGameModel(_games.get(num).gameID, _games.get(num).webGameType));
        		}
        		
        		SnapBatch_GameListModel modChallenge = _games.get(groupPosition);
        		_optionClick.onGameActionClick(false, modChallenge, counter);
        	}
        });

        holderChild.challengeButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	
        		SnapBatch_GameListModel modChallenge = _games.get(groupPosition);
        		// A challenge passes no follow-on games, unlike play.
        		_optionClick.onGameActionClick(true, modChallenge, null);
        	}
        	
        });
     
        return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Binds a new game row with its title, points and a live countdown to elapseTime, and
	 * registers the game's IDs. A failed parse leaves the countdown empty and returns the row
	 * without starting a timer.
	 */
	private View SetupNewGames(final int position, ViewGroup parent, View convertView) throws ParseException
	{
		View rowView = convertView;
			
		NewGameViewHolder holder;
			
        if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.snapbatch_list_game_info, parent, false);

                holder = new NewGameViewHolder();
                holder.gameTitle = (TextView) rowView.findViewById(R.id.game_title);
                holder.infoData = (TextView) rowView.findViewById(R.id.secondary_info);
                holder.gameTitle.setTypeface(tfs, Typeface.NORMAL);
                holder.infoData.setTypeface(tfs, Typeface.NORMAL);
                rowView.setTag(holder);
        }
        else
        {
                holder = (NewGameViewHolder) convertView.getTag();
        }

        holder.gameTitle.setText(_games.get(position).gameTitle + ": " + _games.get(position).pointValue + "pts");
        // A recycled row may still own the timer of the game it showed before; cancelling it stops
        // two timers writing to one TextView.
        if(holder.timer != null)
        {
            holder.timer.cancel();
        }
        
        long cur = System.currentTimeMillis();
		Date destDate = new Date(cur);
		// The pattern has no zone field, so the parse uses the device zone.
		SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date then;
        try {
            then = _dateFormat.parse(_games.get(position).elapseTime);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.infoData.setText("");
            return rowView;
        }
 	    // Parsing uses the device zone, and adding that zone's current offset makes the net result
 	    // treat elapseTime as UTC. At UTC+2, "10:00" parses to 08:00 UTC and is shifted back to
 	    // 10:00 UTC. Malformed text leaves the countdown empty.
 	    Date tdate = new Date(then.getTime() + TimeZone.getDefault().getOffset(destDate.getTime()));
 	    
 	    Date currentDate = new Date();
 	    
 	   // Milliseconds left until the deadline; it is negative once the deadline has passed.
 	   long counter = tdate.getTime() - currentDate.getTime();
 	   // The timer captures the game ID so onFinish can find the game by ID after positions shift.
 	   final NewGameViewHolder timerHolder = holder;
 	   final String timerGameId = _games.get(position).gameID;

 	   // Already expired games still get a short timer so onFinish runs
 	   if(counter < 0L)
 	   {
 		   counter = 1100L;
 	   }

 	   // Ticks every second and, like any CountDownTimer, calls onTick right after start as well.
 	   CountDownTimer newtimer = new CountDownTimer(counter, 1000) {

 				public void onTick(long millisUntilFinished) {
 			
 					// A rebind of the row cancels this timer; so do onFinish and this status
 					// check.
 					if(SnapBatch_GamesHelper.GetAppStatus(_context) != SnapBatch_Place_Status.NEWGAMES)
 					{
 						this.cancel();
 					} else {
 	
 						// For 3,725,000 ms left: 3,725,000 % 60,000 = 5,000, giving ":05";
 						// 3,725,000 / 60,000 = 62, and 62 % 60 = 2, giving ":02"; hours come to 1;
 						// the text is "1:02:05".
 						long inminseconds = (millisUntilFinished % 60000L);
 						String secondvalue = String.valueOf(inminseconds/1000L);        
 						if((inminseconds/1000L) > 9)
 							secondvalue = ":" + secondvalue;        
 						if((inminseconds/1000L) < 10)
 							secondvalue = ":0" + secondvalue;
 				
 						long inminutes = ((millisUntilFinished / 60000L) % 60L);
 						String minvalue = String.valueOf(inminutes);
 						// Minutes under 10 get a leading zero, zero minutes become ":00", and 10
 						// or more get only the colon.
 						if(inminutes < 10)
 							minvalue = ":0" + inminutes;
 						if(inminutes < 1L)
 							minvalue = ":00";
 						if(inminutes > 9)
 							minvalue = ":" + minvalue;
 						// Hours wrap at 24, so a deadline a day or more away shows only the
 						// remaining hours.
 						long inhours = (long)(millisUntilFinished * 1.0 / (1000.0 * 60.0 *60.0) % 24.0);
 						timerHolder.infoData.setText(inhours + minvalue + secondvalue);
 						// The text is stored by game ID only while the captured position is still
 						// within the list.
 						if(position < _games.size())
 						{
 							tickMap.put(timerGameId, inhours + minvalue + secondvalue);
 						}
 									
 					}
 				}
 	
 				public void onFinish() {
 					// The context must be a FragmentActivity for this cast.
 					FragmentActivity ctxact = (FragmentActivity) _context;
 					@SuppressWarnings("deprecation")
					PullToRefreshExpandableListView listView = (PullToRefreshExpandableListView) ctxact.findViewById(R.id.pull_refresh_list);
 		        	if(listView != null)
 		        	{
 		        		ExpandableListView list = listView.getRefreshableView();
 		        		SnapBatch_GameArrayAdapter adapter = (SnapBatch_GameArrayAdapter) list.getExpandableListAdapter();
 		        		
 		        		if(adapter.isEmpty())
 		        		{
 		                	final FragmentManager fm = ctxact.getSupportFragmentManager();
 		    	    		FragmentTransaction ft = fm.beginTransaction();
 		    	        	// The no-results fragment gets the current status ordinal plus one.
 		    	        	// commitAllowingStateLoss keeps the commit from throwing if the
 		    	        	// activity has already saved its state.
 		    	        	ft.replace(R.id.main_group, SnapBatch_NoResultFragment.NewInstance(SnapBatch_GamesHelper.GetAppStatus(ctxact).ordinal() + 1, _context.getString(R.string.NoResults)), _fragmentSnapBatchMain);
 		    	        	ft.commitAllowingStateLoss();
 		        		} else {
 		        			SnapBatch_GameListModel mod = null;
 		        			// The game is searched for by ID, because its position may have
 		        			// changed since the timer started.
 		        			for(int num = 0; num < adapter.getGroupCount(); ++num)
 		        			{
 		        				SnapBatch_GameListModel item = (SnapBatch_GameListModel)adapter.getGroup(num);
 		        				if(item != null && TextUtils.equals(item.gameID, timerGameId))
 		        				{
 		        					mod = item;
 		        					break;
 		        				}
 		        			}
 		        			if(mod != null)
 		        			{
 		        				String ticker = tickMap.get(mod.gameID);

 		        				// The game is skipped only if its last stored tick showed one
 		        				// second or zero left. An expired game's 1100 ms timer ticks once
 		        				// at start with "0:00:01", so it qualifies. If the status changed
 		        				// and ticks stopped earlier, nothing is removed.
 		        				if(ticker != null && (ticker.equals("0:00:1") || ticker.equals("0:00:01") || ticker.equals("0:00:00") || ticker.equals("0:00:00")))
 		        				{
 		        					// Each expiry starts a new task that posts the skip request in
 		        					// the background.
 		        					_asyncSkipQuestion = new AsyncSkipQuestion();
 		        					_asyncSkipQuestion.execute(new ExpiredNewGame(position, mod.gameID));
 		        					// The model is removed from this adapter's list while the
 		        					// adapter found through the view is notified, and the
 		        					// emptiness check is repeated after the removal.
 		        					_games.remove(mod);
 		        					adapter.notifyDataSetChanged();
 		        					if(adapter.isEmpty())
 		        					{
 		        	                	final FragmentManager fm = ctxact.getSupportFragmentManager();
 		        	    	    		FragmentTransaction ft = fm.beginTransaction();
 		        	    	        	ft.replace(R.id.main_group, SnapBatch_NoResultFragment.NewInstance(SnapBatch_GamesHelper.GetAppStatus(ctxact).ordinal() + 1, _context.getString(R.string.NoResults)), _fragmentSnapBatchMain);
 		        	    	        	ft.commitAllowingStateLoss();
 		        					}
 		        				}
 		        			}
 		        		}
 					}
 				}
 	   		}.start();			
	        

        // The holder keeps the timer so the next bind of this row can cancel it.
        timerHolder.timer = newtimer;

        GameIDs.add(_games.get(position).gameID);
        EventIDs.add(_games.get(position).eventID);
        WebGameTypes.add(_games.get(position).webGameType);
        
        return rowView;
	}
	
	/**
	 * Binds an awaiting game like SetupNewGames, with three differences: an already passed
	 * deadline is not clamped, no tick text is stored, and when the timer ends the row reads
	 * "Expired!".
	 */
	private View SetupAwaitingGames(int position, ViewGroup parent, View convertView) throws ParseException
	{
		View rowView = convertView;
			
        AwaitingGameViewHolder holder;
        
        if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.snapbatch_list_game_info, parent, false);

                holder = new AwaitingGameViewHolder();
                holder.gameTitle = (TextView) rowView.findViewById(R.id.game_title);
                holder.infoData = (TextView) rowView.findViewById(R.id.secondary_info);
                holder.gameTitle.setTypeface(tfs, Typeface.NORMAL);
                holder.infoData.setTypeface(tfs, Typeface.NORMAL);
                rowView.setTag(holder);
        }
        else
        {
                holder = (AwaitingGameViewHolder) convertView.getTag();
        }

        holder.gameTitle.setText(_games.get(position).gameTitle + ": " + _games.get(position).pointValue + "pts");
        if(holder.timer != null)
        {
            holder.timer.cancel();
        }
        
        long cur = System.currentTimeMillis();
		Date destDate = new Date(cur);
		SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date then;
        try {
            then = _dateFormat.parse(_games.get(position).elapseTime);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.infoData.setText("");
            return rowView;
        }
 	    Date tdate = new Date(then.getTime() + TimeZone.getDefault().getOffset(destDate.getTime()));
 	    Date currentDate = new Date();
 	   final long counter = tdate.getTime() - currentDate.getTime();
 	   final AwaitingGameViewHolder timerHolder = holder;
 	   
 	   CountDownTimer newtimer = new CountDownTimer(counter, 1000) {

			public void onTick(long millisUntilFinished) {
		
				// The timer cancels itself once the app leaves AWAITINGGAMES, leaving the last
				// text on screen.
				if(SnapBatch_GamesHelper.GetAppStatus(_context) != SnapBatch_Place_Status.AWAITINGGAMES)
				{
					this.cancel();
				} else {
	
					long inminseconds = (millisUntilFinished % 60000L);
					String secondvalue = String.valueOf(inminseconds/1000L);        
					if((inminseconds/1000L) > 9)
						secondvalue = ":" + secondvalue;        
					if((inminseconds/1000L) < 10)
						secondvalue = ":0" + secondvalue;
			
					long inminutes = ((millisUntilFinished / 60000L) % 60L);
					String minvalue = String.valueOf(inminutes);
					if(inminutes < 10)
						minvalue = ":0" + inminutes;
					if(inminutes < 1L)
						minvalue = ":00";
					if(inminutes > 9)
						minvalue = ":" + minvalue;
					long inhours = (long)(millisUntilFinished * 1.0 / (1000.0 * 60.0 *60.0) % 24.0);
					timerHolder.infoData.setText(inhours + minvalue + secondvalue);	
				}
			}

			public void onFinish() {
				timerHolder.infoData.setText("Expired!");
			}
   		}.start();			
	        
        timerHolder.timer = newtimer;

        GameIDs.add(_games.get(position).gameID);
        QuestionTypes.add(_games.get(position).gameQuestionType);
        WebGameTypes.add(_games.get(position).webGameType);
        
        return rowView;
	}
	
	/**
	 * Binds a trivia pack row with title and points only, and no timer.
	 */
	private View SetupTriviaPack(int position, ViewGroup parent, View convertView) throws ParseException
	{
		View rowView = convertView;
			
        TriviaPackGameViewHolder holder;
     
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.snapbatch_list_game_info, parent, false);

            holder = new TriviaPackGameViewHolder();
            holder.gameTitle = (TextView) rowView.findViewById(R.id.game_title);
            holder.gameTitle.setTypeface(tfs, Typeface.NORMAL);
            holder.infoData = (TextView) rowView.findViewById(R.id.secondary_info);
            rowView.setTag(holder);
        }
        else
        {
            holder = (TriviaPackGameViewHolder) convertView.getTag();
        }

        // The secondary text is hidden on every bind, since a recycled row may have shown it
        // before.
        holder.infoData.setVisibility(View.GONE);
        holder.gameTitle.setText(_games.get(position).gameTitle + ": " + _games.get(position).pointValue + "pts");
        
        GameIDs.add(_games.get(position).gameID);
        QuestionTypes.add(_games.get(position).gameQuestionType);
        WebGameTypes.add(_games.get(position).webGameType);
        
        return rowView;
	}
	
	private View SetupCompleteEvents(int position, ViewGroup parent, View convertView) {
		
		View rowView = convertView;
		
        CompleteEventViewHolder holder;

        // While loading, the row shows a stub image and, on failure, an error image; loaded images
        // are cached in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.snapbatch_ic_stub)
			.showImageOnFail(R.drawable.snapbatch_ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
        
        if (convertView == null)
        {            
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.snapbatch_list_completed_event_info, parent, false);

            holder = new CompleteEventViewHolder();
            holder.eventName = (TextView) rowView.findViewById(R.id.event_title);
            holder.eventImage = (ImageView) rowView.findViewById(R.id.event_image);
            holder.eventName.setTypeface(tfs, Typeface.NORMAL);
            rowView.setTag(holder);
            
        }
        else
        {
            holder = (CompleteEventViewHolder) convertView.getTag();
        }
        
        holder.eventName.setText(_games.get(position).eventName);
        
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is set up with _config, which exists only if the status was COMPLETEEVENTS at
        // construction.
        imageLoader.init(_config);
        imageLoader.displayImage(_games.get(position).eventImage, holder.eventImage, options, animateFirstListener);
        
        // Only the event ID and name are recorded for these rows.
        EventIDs.add(_games.get(position).eventID);
        EventNames.add(_games.get(position).eventName);
        
        return rowView;
	}
	
	private View SetupCompleteGames(int position, ViewGroup parent, View convertView) {
		
		View rowView = convertView;
		
        CompleteGameViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.snapbatch_list_completed_games, parent, false);

            holder = new CompleteGameViewHolder();
            holder.gameTitle = (TextView) rowView.findViewById(R.id.complete_game_name);
            holder.pointsEarned = (TextView) rowView.findViewById(R.id.complete_points_earned);
            holder.gameTitle.setTypeface(tfs, Typeface.NORMAL);
            holder.pointsEarned.setTypeface(tfs, Typeface.NORMAL);
            rowView.setTag(holder);
        }
        else
        {
            holder = (CompleteGameViewHolder) convertView.getTag();
        }
        
        // Codes 0, 1 and 2 set black, red and green; any other value keeps whatever color the
        // recycled row last had.
        switch(_games.get(position).completeGameColor)
        {
	        case 0:
	        	holder.pointsEarned.setTextColor(Color.BLACK);
	        	break;
	        case 1:
	        	holder.pointsEarned.setTextColor(Color.RED);
	        	break;
	        case 2:
	        	holder.pointsEarned.setTextColor(Color.GREEN);
	        	break;
	     }
        
        holder.gameTitle.setText(_games.get(position).gameTitle);
        holder.pointsEarned.setText(_games.get(position).pointValue);
        GameIDs.add(_games.get(position).gameID);
        QuestionTypes.add(_games.get(position).gameQuestionType);
        WebGameTypes.add(_games.get(position).webGameType);
        
        return rowView;
	}
	
	/**
	 * Implemented by the hosting context; isChallenge is true for the challenge button, and
	 * nextGames is null in that case.
	 */
	public interface ClickedGameAction {
        void onGameActionClick(boolean isChallenge, SnapBatch_GameListModel chosenGame, ArrayList<SnapBatch_NextGameModel> nextGames);
    }
	
	private static class CompleteEventViewHolder
	{
		TextView eventName;
		ImageView eventImage;
	}
	
	/**
	 * The timer field belongs to the row view, not to a game, so a rebind cancels it before
	 * another game takes over the row.
	 */
	private static class NewGameViewHolder
	{
		TextView gameTitle;
		TextView infoData;
		CountDownTimer timer;
	}
	
	private static class TriviaPackGameViewHolder
	{
		TextView gameTitle;
		TextView infoData;
	}
	
	private static class AwaitingGameViewHolder
	{
		TextView gameTitle;
		TextView infoData;
		CountDownTimer timer;
	}
	
	private static class CompleteGameViewHolder
	{
		TextView gameTitle;
		TextView pointsEarned;
	}

	private static class ViewChildHolder
	{
		Button playButton;
		Button challengeButton;
	}
	
	/**
	 * Fades an image in over 500 ms the first time each URI loads successfully; the static
	 * synchronized list is shared across instances and grows with each distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	     static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	     @Override
	     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	
	/**
	 * Carries the position and ID of an expired game to the skip task.
	 */
	private class ExpiredNewGame {
		
		int ListPosition;
		String GameID;
		
		 public ExpiredNewGame(int position, String gameId) {
			 ListPosition = position;
			 GameID = gameId;	
		 }
	}
	
	/**
	 * Posts a skip request for one game and the current user, and returns the given game when the
	 * server answers 200, otherwise null, including on network errors.
	 */
	public class AsyncSkipQuestion extends AsyncTask<ExpiredNewGame, Void, ExpiredNewGame>
	{
		@Override
		protected ExpiredNewGame doInBackground(ExpiredNewGame... params) {
			
			ExpiredNewGame modGame = null;
			
			HttpPost searchPost = new HttpPost(SnapBatch_GamesHelper.GenerateUrl("game", "accountId", SnapBatch_DB_User.GetUser(ctx).GetUserID(), "gameId", params[0].GameID, "skip", "true"));
	       	
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse searchResponse = httpclient.execute(searchPost);
				
				if(searchResponse.getStatusLine().getStatusCode() == 200)
				{
					modGame = params[0];
				}
			    
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each request builds its own client, and its connection manager is shut down
				// whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			return modGame;
		}
	}
	
}
