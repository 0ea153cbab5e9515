/*
 * Lets the player choose a user to challenge in a game, send the challenge, then go to the game
 * screen. onCreate reads the game, type and event ids from the intent and starts
 * AsyncGetChallenges. That task's result either fills challenge_group with a picker fragment or,
 * if empty or failed, launches SnapBatch_GameActivity and closes this screen. The picker calls
 * back here: two or more search characters run AsyncSearchChallengees, clearing the text reloads
 * the full list, and a confirmed pick runs AsyncSendChallenge. Every request carries the stored
 * user's bearer token, and each fragment swap first removes the fragment tagged CHALLENGE_FRAGS.
 */
package com.games.snapbatch;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_ChallengeActivity extends FragmentActivity implements SnapBatch_ChallengePickerFragment.ChallengePickerCallBacks
{

	/**
	 * Tag under which the single picker fragment is added and later found for removal.
	 */
	private final   String    CHALLENGE_FRAGS = "ChallengeFragments";
	/**
	 * _gameID and _webGameType stay null when the intent has no extras; both are forwarded to
	 * SnapBatch_GameActivity and used in request URLs.
	 */
	private String    _gameID;
	private String _webGameType;
	/**
	 * Used only by AsyncSendChallenge, as the eventid parameter.
	 */
	private String    _eventID;
	/**
	 * Holds the last query of two or more characters; the search task reads this field when it
	 * finishes, not its own parameter.
	 */
	private String _searchText;
	/**
	 * Passed as the picker's third argument: false on first load, true after the search text is
	 * cleared and for every search result.
	 */
	private boolean   _searchFocus;
	
	/**
	 * Kept so onDestroy can cancel the fetch and search tasks that are still running.
	 */
	private AsyncGetChallenges _getChallengeWorker;
	private AsyncSearchChallengees _searchChallengeWorker;
	private AsyncSendChallenge _sendChallengeWorker;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snapbatch_activity_challenge);
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			{
			_gameID = extras.getString("gameID");
			_webGameType = extras.getString("webGameType");
			_eventID = extras.getString("eventID");	
			final String action = getIntent().getAction();
			// Bundle.getLong yields 0 when "pushid" is absent, so 0 means the screen was not
			// opened from a notification.
			final long remoteNotificationId = extras.getLong("pushid");
			if (remoteNotificationId  !=0)
			{
				// The action must name the same id; for example, pushid 42 needs action
				// "snapbatch.games.com.REMOVE_NOTIFICATION_42", and only then is notification 42
				// dismissed.
				if (action.equals("snapbatch.games.com.REMOVE_NOTIFICATION_" + String.valueOf(remoteNotificationId)))
				{
					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager mNM;
				
					mNM = (NotificationManager) getSystemService(ns);
					
					// The long id is narrowed to int, keeping its low 32 bits, to match
					// NotificationManager's int ids.
					mNM.cancel((int) remoteNotificationId);

				}
			}
			
			
			}
		// Runs whether or not extras were present, so the first list is always fetched with search
		// focus off.
		_searchFocus = false;
        _getChallengeWorker = new AsyncGetChallenges();
		_getChallengeWorker.execute();
		
	}
	
	@Override
	protected void onDestroy()
	{
		// cancel(true) may interrupt the background request and makes AsyncTask skip
		// onPostExecute, so no fragment is added and no activity is started after destruction.
		if(_getChallengeWorker != null)
			_getChallengeWorker.cancel(true);
		if(_searchChallengeWorker != null)
			_searchChallengeWorker.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Called by the picker with the chosen user's id and the text to show; the dialog only asks
	 * for confirmation.
	 */
	public void OnChallengePickerItemClick(final String userID, String message)
	{
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		        // Only the positive "Send" button acts; "Cancel" shares this listener but matches
		        // no case, so the dialog just closes.
		        switch (which)
		        {
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	_sendChallengeWorker = new AsyncSendChallenge();
		        	// userID becomes params[0] in AsyncSendChallenge and is sent as challengeeid.
		        	_sendChallengeWorker.execute(userID);
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton("Send", dialogClickListener)
		    .setNegativeButton("Cancel", dialogClickListener).show();
		
	}
	
	@Override
	public void OnSearchChallengeechange(String chal)
	{
		// Null or "" restores the unfiltered list through a fresh fetch, this time with search
		// focus on.
		if(TextUtils.isEmpty(chal))
		{
			_searchFocus = true;
	        _getChallengeWorker = new AsyncGetChallenges();
			_getChallengeWorker.execute();
	        
		} else
		{
			// A single character is ignored: "a" does nothing, while "ab" starts a search.
			if(chal.length() > 1)
			{
				_searchText = chal;
				// The earlier worker is cancelled, so only the latest search replaces the fragment.
				if(_searchChallengeWorker != null)
					_searchChallengeWorker.cancel(true);
				_searchChallengeWorker = new AsyncSearchChallengees();
				_searchChallengeWorker.execute(chal);
			}
		}
	}
	/**
	 * Adds "\n" after every line, so "a\r\nb" becomes "a\nb\n". On an IOException it returns
	 * null, and it always closes the stream.
	 */
	private static String convertStreamToString(InputStream is) {
	    // InputStreamReader here decodes with the platform default charset.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	/**
	 * commitAllowingStateLoss lets this run from onPostExecute even after the activity's state has
	 * been saved, where commit would throw.
	 */
	private void RemoveCurrentFragment()
	{
		FragmentManager fmgr = getSupportFragmentManager();
		Fragment  currentFrag            = fmgr.findFragmentByTag(CHALLENGE_FRAGS);
		FragmentTransaction transaction  = fmgr.beginTransaction();

		// With no tagged fragment there is nothing to remove, and the begun transaction is left
		// uncommitted.
		if(currentFrag != null)
		{
			transaction.remove(currentFrag);
			transaction.commitAllowingStateLoss();
		}
	}
	
	public class AsyncGetChallenges extends AsyncTask<Void, Void, SnapBatch_ChallengePickerModel[]>{

		@Override
		protected SnapBatch_ChallengePickerModel[] doInBackground(Void... arg0) 
		{
			    HttpClient httpclient = new DefaultHttpClient();
			    // Passes the names gameid, page, myAccountId and teamId, each followed by its
			    // value, so the request asks for page 1 of the game's challenge list.
			    HttpGet httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("GameChallenge", "gameid", _gameID, "page", "1", "myAccountId", SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetUserID(), "teamId", SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetUserTeamID()));
			    httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetToken());
			    Gson gson = null;
				
				try
				{

					HttpResponse responseGet = httpclient.execute(httpGet);  
					HttpEntity entity = responseGet.getEntity();    

					if (entity != null) 
					{        
						InputStream instream = entity.getContent();   
						String result= convertStreamToString(instream);    
						// The body is read before the status check; only a 200 response is parsed,
						// so any other status, a missing entity or an exception ends in null.
						if(responseGet.getStatusLine().getStatusCode() == 200)
						{
							instream.close();
							gson = new Gson();
							
							// Gson returns null for a null body string, which onPostExecute treats
							// like an empty list.
							return gson.fromJson(result, SnapBatch_ChallengePickerModel[].class);    
						}
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();    
				} catch (IOException e) {
					e.printStackTrace();    
				}
				return null;

		}
		
		@Override
		protected void onPostExecute(SnapBatch_ChallengePickerModel[] mm)
		{
			// Removing the old picker first leaves a single fragment under the tag once the new
			// one is added.
			RemoveCurrentFragment();

			// A failed fetch also returns null, so an error likewise skips the picker and starts
			// the game.
			if(mm == null || mm.length == 0)
			{
				Toast.makeText(getApplicationContext(), "No Challengers. Starting Game.", Toast.LENGTH_LONG).show();
				Intent launchGame = new Intent(getApplicationContext(), SnapBatch_GameActivity.class);
				launchGame.putExtra("gameID", _gameID);
				launchGame.putExtra("webGameType", _webGameType);
				// This screen is finished and leaves the back stack, while the game activity is
				// still launched from it.
				finish();
				startActivity(launchGame);
			}
			else
			{
				FragmentManager fmgr             = getSupportFragmentManager();
			    FragmentTransaction transaction  = fmgr.beginTransaction();
			    // Shows the full list with empty search text and focus taken from _searchFocus.
			    transaction.add(R.id.challenge_group, SnapBatch_ChallengePickerFragment.NewInstance(mm, "", _searchFocus), CHALLENGE_FRAGS);
				transaction.commitAllowingStateLoss(); 
			}
		}
	}
	
	public class AsyncSearchChallengees extends AsyncTask<String, Void, SnapBatch_ChallengePickerModel[]>{

		@Override
		protected SnapBatch_ChallengePickerModel[] doInBackground(String... params) 
		{

				    HttpClient httpclient = new DefaultHttpClient();
				    // Same request as AsyncGetChallenges plus querySearch, with the query
				    // lowercased in the default locale and the game id passed under gameId.
				    HttpGet httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("GameChallenge", "querySearch", params[0].toLowerCase(), "gameId", _gameID, "page", "1", "myAccountId", SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetUserID(), "teamId", SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetUserTeamID()));
					httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetToken());
				    Gson gson = null;
					
					try
					{
	
						HttpResponse responseGet = httpclient.execute(httpGet);  
						HttpEntity entity = responseGet.getEntity();    
						if (entity != null) 
						{        
							InputStream instream = entity.getContent();   
							String result= convertStreamToString(instream);    
							if(responseGet.getStatusLine().getStatusCode() == 200)
							{
								instream.close();
								gson = new Gson();
								
								return gson.fromJson(result, SnapBatch_ChallengePickerModel[].class);    
							}
						}
						
					} catch (ClientProtocolException e) {
						e.printStackTrace();    
					} catch (IOException e) {
						e.printStackTrace();    
					}
				
				// Failures return an empty array, or null after a broken read. The picker then
				// reappears empty with the query kept, instead of starting the game.
				return new SnapBatch_ChallengePickerModel[0];
		}
		
		@Override
		protected void onPostExecute(SnapBatch_ChallengePickerModel[] mm)
		{
			RemoveCurrentFragment();
			
			// When nothing matches, a picker is still shown, with an empty list, the query and
			// focus on, so the user can keep typing.
			if(mm == null || mm.length == 0)
			{
				FragmentManager fmgr             = getSupportFragmentManager();
			    FragmentTransaction transaction  = fmgr.beginTransaction();
			    transaction.add(R.id.challenge_group, SnapBatch_ChallengePickerFragment.NewInstance(new SnapBatch_ChallengePickerModel[0], _searchText, true), CHALLENGE_FRAGS);
				transaction.commitAllowingStateLoss();
			}
			else
			{
				FragmentManager fmgr             = getSupportFragmentManager();
			    FragmentTransaction transaction  = fmgr.beginTransaction();
			    transaction.add(R.id.challenge_group, SnapBatch_ChallengePickerFragment.NewInstance(mm, _searchText, true), CHALLENGE_FRAGS);
				transaction.commitAllowingStateLoss(); 
			}
		}
	}
	
	/**
	 * Sends one challenge, then moves to the game screen whatever the outcome.
	 */
	public class AsyncSendChallenge extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) 
		{
			  	HttpClient httpclient = new DefaultHttpClient();
			    // A POST with no body: all data goes in the URL, namely gameid, eventid,
			    // challengerid (the stored user) and challengeeid (the picked user).
			    HttpPost httpPost = new HttpPost(SnapBatch_GamesHelper.GenerateUrl("GameChallenge", "gameid", _gameID, "eventid", _eventID, "challengerid", SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetUserID(), "challengeeid", params[0]));

			    httpPost.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_ChallengeActivity.this).GetToken());

				try
				{
	
					HttpResponse responseGet = httpclient.execute(httpPost);  

					// Only status 200 counts as sent; any other status or an exception returns
					// false.
					if(responseGet.getStatusLine().getStatusCode() == 200)
					{
						return true;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();    
				} catch (IOException e) {
					e.printStackTrace();    
				} finally {
					// Runs on every path, including after return true, and releases the client's
					// connections.
					httpclient.getConnectionManager().shutdown();
				}
				return false;
		}
		
		@Override
		protected void onPostExecute(Boolean bol)
		{			
			// Both branches finish this screen and launch SnapBatch_GameActivity with the same
			// extras; only the toast text differs.
			if(bol)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.sent_challenge), Toast.LENGTH_SHORT).show();
				Intent launchGame = new Intent(getApplicationContext(), SnapBatch_GameActivity.class);
				launchGame.putExtra("gameID", _gameID);
				launchGame.putExtra("webGameType", _webGameType);
				finish();

				startActivity(launchGame);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.error_sending_challenge), Toast.LENGTH_SHORT).show();
				Intent launchGame = new Intent(getApplicationContext(), SnapBatch_GameActivity.class);
				launchGame.putExtra("gameID", _gameID);
				launchGame.putExtra("webGameType", _webGameType);
				finish();

				startActivity(launchGame);
			}
		}
	}
}
