/*
 * Lists the games of the event in the "eventID" extra for the stored user, in a pull-to-refresh
 * list titled by "eventName". AsyncFinishedGames fetches them as JSON from the games server and
 * they are shown through SnapBatch_GameArrayAdapter. The fetch runs once on creation and again on
 * each pull; a failed fetch shows a toast and keeps the current list. Pressing back records
 * COMPLETEEVENTS as the app status, and a game's action opens SnapBatch_GameActivity for that
 * game.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The finished games of one completed event (extras "eventID", "eventName") with the points earned in each;
 * Play opens a game's page with its results. The status is COMPLETEGAMES while it shows.
 */
public class SnapBatch_FinishedGameActivity extends Activity implements SnapBatch_GameArrayAdapter.ClickedGameAction {

    private String _eventID;
    private PullToRefreshExpandableListView _gameListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapbatch_fragment_gamelist);
        _eventID = getIntent().getStringExtra("eventID");
        getActionBar().setTitle(getIntent().getStringExtra("eventName"));

        _gameListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_list);
        _gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Each pull starts a new task; the list ends up with the result of whichever task
                // finishes last.
                new AsyncFinishedGames().execute();
            }
        });
        new AsyncFinishedGames().execute();
    }

    @Override
    public void onBackPressed() {
        // back to the completed events
        SnapBatch_GamesHelper.SetAppStatus(this, SnapBatch_Place_Status.COMPLETEEVENTS);
        // The status is saved before the activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onGameActionClick(boolean isChallenge, SnapBatch_GameListModel model, ArrayList<SnapBatch_NextGameModel> nextGames) {
        // finished games allow no challenges (the server sends AllowChallenges false): Play shows the game's result
        Intent gameIntent = new Intent(this, SnapBatch_GameActivity.class);
        // Only the game's id and web type are passed on.
        gameIntent.putExtra("gameID", model.gameID);
        gameIntent.putExtra("webGameType", model.webGameType);
        startActivity(gameIntent);
    }

    public class AsyncFinishedGames extends AsyncTask<Void, Void, ArrayList<SnapBatch_GameListModel>> {

        @Override
        protected ArrayList<SnapBatch_GameListModel> doInBackground(Void... params) {
            // The user id comes from the stored user record and the event id from the intent.
            HttpGet httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game",
                    "userId", SnapBatch_DB_User.GetUser(SnapBatch_FinishedGameActivity.this).GetUserID(),
                    "eventId", _eventID));
            try {
                HttpResponse response = new DefaultHttpClient().execute(httpGet);
                // The body is read before the status check, so it is consumed whatever the status.
                String result = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The TypeToken carries the generic list type, which a plain class literal
                    // would lose to erasure.
                    return new Gson().fromJson(result, new TypeToken<ArrayList<SnapBatch_GameListModel>>() {
                    }.getType());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A non-200 status and an IOException both return null, which onPostExecute reports as
            // an error.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SnapBatch_GameListModel> games) {
            // The refresh indicator is cleared first, so it stops on failure too.
            _gameListView.onRefreshComplete();
            if (games == null) {
                Toast.makeText(SnapBatch_FinishedGameActivity.this, "Error getting games", Toast.LENGTH_LONG).show();
                return;
            }
            // A new adapter replaces the previous list on each successful load.
            _gameListView.getRefreshableView().setAdapter(new SnapBatch_GameArrayAdapter(SnapBatch_FinishedGameActivity.this, games));
        }
    }
}
