/*
 * Shows one game as a page in a WebView, whose URL is built from a game id and a web game type,
 * and passes the back key to the hosting activity through GameActivityCallBacks. NewInstance
 * stores the id and type both in the arguments and in static fields; onCreateView reads the
 * arguments and falls back to the static copies only when no arguments are set. A back press
 * either goes straight to the activity or, when the shared helper flag forbids going back, first
 * asks the user to confirm a skip. Links the page navigates to are opened by another app through a
 * view intent.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SnapBatch_GameWebFragment extends Fragment{
    /**
     * Static copies shared by all instances; each NewInstance call overwrites them.
     */
    private static String _gameID;
    private static String _webGameType;
    /**
     * Set in onAttach and cleared in onDetach, so each use checks for null.
     */
    private GameActivityCallBacks mCallbacks;

    public static interface GameActivityCallBacks{
        void onKeyBackPress(WebView webView);
        void onSkipQuestion(WebView webView);
    }

    public static SnapBatch_GameWebFragment NewInstance(String gameID,String webGameType){
        SnapBatch_GameWebFragment frag = new SnapBatch_GameWebFragment();
        _webGameType = webGameType;
        _gameID = gameID;
        Bundle args = new Bundle();
        args.putString("gameID", gameID);
        args.putString("webGameType", webGameType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.snapbatch_fragment_game, container, false);
        //loading the web in
        final WebView gameWebView = (WebView) rootView.findViewById(R.id.game_webview);
        //set on back pressed for webview
        gameWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down events are handled, so one press acts once, and nothing is handled
                // while the status is TRIVIAPACK.
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && SnapBatch_GamesHelper.GetAppStatus(getActivity()) != SnapBatch_Place_Status.TRIVIAPACK){
                    //on key back pressed
                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            // GameStateAllowBack is a static flag in SnapBatch_GamesHelper; when
                            // it is false, the user is asked whether to skip the question.
                            if(SnapBatch_GamesHelper.GameStateAllowBack){
                                if(mCallbacks != null){
                                    mCallbacks.onKeyBackPress(gameWebView);
                                }
                            }
                            else{
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                if(mCallbacks != null){
                                                    // Skip hands the WebView to the activity; Cancel
                                                    // just closes the dialog.
                                                    mCallbacks.onSkipQuestion(gameWebView);
                                                }
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:

                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Are you sure you want to skip this question?").setPositiveButton("Skip", dialogClickListener)
                                        .setNegativeButton("Cancel", dialogClickListener).show();
                            }
                            break;
                    }
                }
                // The event is never consumed here, so it goes on to the usual key handling after
                // this listener runs.
                return false;
            }
        });
        gameWebView.getSettings().setJavaScriptEnabled(true);
        gameWebView.setWebViewClient(new MyWebViewClient());
        // Exposes SnapBatch_WebInterface to the page's scripts under the name Android; JavaScript
        // is enabled above so the page can call it.
        gameWebView.addJavascriptInterface(new SnapBatch_WebInterface(getActivity()), "Android");
        Bundle args = getArguments();
        String gameID = args != null ? args.getString("gameID") : _gameID;
        String webGameType = args != null ? args.getString("webGameType") : _webGameType;
        gameWebView.loadUrl(SnapBatch_GamesHelper.GameUrlGenerator(gameID,webGameType,getActivity()));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement GameActivityCallBacks, otherwise this cast throws
        // ClassCastException.
        mCallbacks = (GameActivityCallBacks)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // Each link the page navigates to is opened through ACTION_VIEW, and true stops the
            // WebView from loading it itself; loadUrl calls made by the app do not pass through
            // here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }
}
