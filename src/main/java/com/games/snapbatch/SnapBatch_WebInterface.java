/*
 * Exposes methods, each marked JavascriptInterface, that script in a web page can call to move the
 * hosting activity between screens and update its game controls. The constructor's context is cast
 * to Activity throughout, so it must be one. Navigation calls record the target with
 * SnapBatch_GamesHelper.SetAppStatus, finish the current activity and start
 * SnapBatch_MainActivity. Bridge calls do not arrive on the UI thread, so menu and action bar
 * changes are posted with runOnUiThread.
 */
package com.games.snapbatch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_WebInterface {
    Context mContext;

    SnapBatch_WebInterface(Context c) {
        mContext = c;
    }
    
    @JavascriptInterface
    public void ShowLeaderboard(){
    	SnapBatch_GamesHelper.SetAppStatus(mContext, SnapBatch_Place_Status.LEADERBOARD);
		Intent intent = new Intent(mContext, SnapBatch_MainActivity.class);
		((Activity) mContext).finish();
		mContext.startActivity(intent);
    }
    
    @JavascriptInterface
    public void ShowNewGames(){
    	SnapBatch_GamesHelper.SetAppStatus(mContext, SnapBatch_Place_Status.NEWGAMES);
		Intent intent = new Intent(mContext, SnapBatch_MainActivity.class);
		((Activity) mContext).finish();
		mContext.startActivity(intent);
    }
    
	/**
	 * Posts a skip for the game id in params[0] on behalf of the stored user. The result is true
	 * only for status 200; any other status leaves null, and a thrown error gives false.
	 * onPostExecute treats null and false alike, so only a successful skip moves to the new-games
	 * screen.
	 */
	public class AsyncSkipQuestion extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			HttpPost post = new HttpPost(SnapBatch_GamesHelper
					.GenerateUrl("game", "accountId", SnapBatch_DB_User.GetUser(
							SnapBatch_WebInterface.this.mContext).GetUserID(),
							"gameId", params[0], "skip", "true"));
			Boolean b = null;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse response = httpclient.execute(post);
				if(response.getStatusLine().getStatusCode() == 200){
					b = true;
				}
				
			} catch (ClientProtocolException e) {
				b=false;
				e.printStackTrace();
			} catch (IOException e) {
				b= false;
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if(Boolean.TRUE.equals(aBoolean)){
				SnapBatch_GamesHelper.SetAppStatus(mContext, SnapBatch_Place_Status.NEWGAMES);
				Intent intent = new Intent(mContext, SnapBatch_MainActivity.class);
				((Activity) mContext).finish();
				mContext.startActivity(intent);
			}
		}
	}
    
    /**
     * The toast appears at once, while navigation waits for the skip request's result.
     */
    @JavascriptInterface
    public void EndGame(String gameId){
    	Toast.makeText(this.mContext, "Game Expired.", Toast.LENGTH_LONG)
		.show();
    	
    	new AsyncSkipQuestion().execute(gameId);
    }
    
	/**
	 * Stores both values in static GamesHelper fields, then on the UI thread shows the Next menu
	 * item. It does so only when allow is true, the "nextGames" extra is present, the item already
	 * exists and the queue is non-empty; otherwise the item is left as it was.
	 */
	@JavascriptInterface
	public void UpdateAllowBackButton(final boolean allow, String skipGameIdHolder) {
		final Context c = this.mContext;
		SnapBatch_GamesHelper.GameStateAllowBack = allow;
		SnapBatch_GamesHelper.GameStateSkipGameIdHolder = skipGameIdHolder;
		
		((Activity) c).runOnUiThread(new Runnable() {
			  public void run() {
				  	@SuppressWarnings("unchecked")
					final
					ArrayList<SnapBatch_NextGameModel> games = (ArrayList<SnapBatch_NextGameModel>) ((Activity) c)
							.getIntent().getSerializableExtra("nextGames");

				  	if(allow && games != null){
					if (SnapBatch_GamesHelper.InGameMenuNextButton != null) {
						if (games.size() > 0) {
							SnapBatch_GamesHelper.InGameMenuNextButton.setVisible(true);
							SnapBatch_GamesHelper.InGameMenuNextButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(
										MenuItem arg0) {
									// Pops the first queued game and hands the rest on, so with
									// three queued the new activity receives two. Returning false
									// leaves the click unconsumed.
									SnapBatch_NextGameModel nextGame = (SnapBatch_NextGameModel) games
											.get(0);
									games.remove(0);

									Intent newGame = new Intent(
											mContext,
											SnapBatch_GameActivity.class);
									newGame.putExtra("nextGames", games);
									newGame.putExtra("gameID", nextGame.getGameId());
									newGame.putExtra("webGameType", nextGame.getWebGameType());
									((Activity) mContext).finish();
									mContext.startActivity(newGame);
									return false;
								}

							});
						}

					}
				}

			  }
			});
				    
	}
	
	/**
	 * Sets the action bar title on the UI thread; for example, title "Quiz" and pointValue "10"
	 * give "Quiz - 10 pts".
	 */
	@JavascriptInterface
	public void UpdateTitle(final String pointValue, final String title) {
		final Context c = this.mContext;
		((Activity) c).runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				ActionBar actionBar = ((Activity) c).getActionBar();
				actionBar.setTitle(title + " - " + pointValue + " pts");	
			}
			
			
		});
	}
}
