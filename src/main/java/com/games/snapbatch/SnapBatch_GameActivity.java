package com.games.snapbatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

/**
 * Plays one game: SnapBatch_GameWebFragment shows the game page (extras "gameID" and "webGameType"). The
 * page reports through SnapBatch_WebInterface; its "Next" menu item starts the next game of "nextGames".
 */
public class SnapBatch_GameActivity extends Activity implements SnapBatch_GameWebFragment.GameActivityCallBacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gameID = getIntent().getStringExtra("gameID");
        String webGameType = getIntent().getStringExtra("webGameType");

        // a new game starts unanswered: back asks to skip this game, until the page says otherwise
        SnapBatch_GamesHelper.GameStateAllowBack = false;
        SnapBatch_GamesHelper.GameStateSkipGameIdHolder = gameID;

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, SnapBatch_GameWebFragment.NewInstance(gameID, webGameType))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.snapbatch_game, menu);
        SnapBatch_GamesHelper.InGameMenuNextButton = menu.findItem(R.id.action_next_game);
        return true;
    }

    /**
     * Back during a game is handled by the game page (SnapBatch_GameWebFragment); in a trivia pack it leaves.
     */
    @Override
    public void onBackPressed() {
        if (SnapBatch_GamesHelper.GetAppStatus(this) == SnapBatch_Place_Status.TRIVIAPACK) {
            super.onBackPressed();
        }
    }

    /**
     * The page allows leaving: back to the list the game came from.
     */
    @Override
    public void onKeyBackPress(WebView webView) {
        finish();
    }

    /**
     * The player skips the game the page named last (this one by default); the games server records it and
     * the new games are shown.
     */
    @Override
    public void onSkipQuestion(WebView webView) {
        new SnapBatch_WebInterface(this).new AsyncSkipQuestion().execute(SnapBatch_GamesHelper.GameStateSkipGameIdHolder);
    }
}
