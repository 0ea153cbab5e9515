/*
 * Shows the game list as a pull-to-refresh expandable list and sends a tap on a group to the next
 * screen, chosen by the stored app status. Pull-down and pull-up are passed straight to the
 * hosting activity through GameListRefreshCallBacks. Only when the status is COMPLETEEVENTS does
 * scrolling near the end fetch the next page from the REST service on a background task and append
 * it to the adapter. The list data lives in a static list that all instances share and that
 * NewInstance sets. The adapter used for appending is kept in a static field that the scroll
 * listener fills before each fetch.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_GameListFragment extends PullToRefreshExpandableListFragment {
	/**
	 * Key for the section number in the arguments; onAttach reads it back so the activity knows
	 * which section attached.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

    View _mainView;
    PullToRefreshExpandableListView _gameListView;
    GameListRefreshCallBacks _gameRefreshCallBack;

    /**
     * How many rows may remain below the visible ones before the next page is requested.
     */
    private int visibleThreshold = 3;
    /**
     * Page value sent in the query; it is incremented when new rows arrive, so the first request
     * made by scrolling asks for page 2.
     */
    private int currentPage = 1;
    /**
     * True while waiting for the row count to grow; it starts true so the first onScroll only
     * records the initial count and fires no request.
     */
    private boolean loading = true;
    /**
     * Row count seen when the last page arrived; it is static, so all instances share it and every
     * constructor call resets it to 0.
     */
    private static int previousTotal = 0;
    /**
     * List given to each new adapter in onActivityCreated; it is static, so NewInstance can set it
     * on the class and later instances reuse it.
     */
    private static ArrayList<SnapBatch_GameListModel> _model;
    /**
     * Adapter that LoadNewCompleteEvents appends to; the task is started only from onScroll, which
     * assigns this field just before execute.
     */
    private static SnapBatch_GameArrayAdapter scrollAdapter;

    public SnapBatch_GameListFragment() {
        // The shared list is created only when none exists, so a list already set by NewInstance
        // or an earlier instance is kept.
        if (_model == null) {
            _model = new ArrayList<>();
        }
        // Default arguments mark section 1; NewInstance replaces them with its own bundle.
        Bundle args = new Bundle(1);
        args.putInt(ARG_SECTION_NUMBER,1);
        setArguments(args);
        previousTotal = 0;
    }
    //builder
    public static Fragment NewInstance(int sectionNumber,ArrayList<SnapBatch_GameListModel> model,Context mcontext){
        // The section number is used as the bundle's initial capacity and is also stored under
        // ARG_SECTION_NUMBER.
        Bundle args = new Bundle(sectionNumber);
        args.putInt(ARG_SECTION_NUMBER,sectionNumber);
        Fragment frag = new SnapBatch_GameListFragment();
        frag.setArguments(args);
        // Runs after the constructor, so it replaces any list the constructor created;
        // onActivityCreated later wraps this list in the adapter.
        _model = model;
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mainView = inflater.inflate(R.layout.snapbatch_fragment_gamelist,container,false);
        // The pull-to-refresh list must be the first child of the inflated root and of this type,
        // otherwise the cast fails.
        _gameListView = (PullToRefreshExpandableListView)((ViewGroup)_mainView).getChildAt(0);
        //set on pulltorefresh listener up and down
        _gameListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // _gameRefreshCallBack is set in onAttach, which runs before onCreateView, so the
                // activity receives both pull directions.
                _gameRefreshCallBack.OnGameListPullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                _gameRefreshCallBack.OnGameListPullUpRefresh();
            }
        });
        // The status is read only once here, so the paging listener is attached only if the status
        // is COMPLETEEVENTS when the view is created.
        if(SnapBatch_GamesHelper.GetAppStatus(getActivity()) == SnapBatch_Place_Status.COMPLETEEVENTS) {
            //on scroll for loading
            _gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // First phase: a larger row count while loading means the page arrived; e.g.
                    // previousTotal 10 and totalItemCount 20 clears loading, records 20 and moves
                    // currentPage from 2 to 3.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                            currentPage++;
                        }
                    }

                    //near the end of the list, load the next page
                    if (!loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                        ExpandableListView view = (ExpandableListView) absListView;
                        // The adapter is taken from the scrolling list and stored before execute,
                        // because onPostExecute appends through this static field.
                        scrollAdapter = ((SnapBatch_GameArrayAdapter) view.getExpandableListAdapter());
                        new LoadNewCompleteEvents().execute(currentPage);
                        loading = true;
                    }
                }
            });
        }


        return _mainView;
    }

    @Override
    protected PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Supplies the view the base class asks for; the list this class configures is
        // _gameListView, taken from the inflated layout.
        return new PullToRefreshExpandableListView(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity needs an action bar, whose themed context styles the rows; the adapter
        // wraps the shared static list.
        SnapBatch_GameArrayAdapter adapter = new SnapBatch_GameArrayAdapter(getActivity().getActionBar().getThemedContext(),_model);
        final ExpandableListView actualListview = _gameListView.getRefreshableView();
        actualListview.setAdapter(adapter);
        actualListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long id) {
                SnapBatch_GameArrayAdapter gameAdapter = ((SnapBatch_GameArrayAdapter) expandableListView.getExpandableListAdapter());
                SnapBatch_GameListModel model = (SnapBatch_GameListModel)gameAdapter.getGroup(position);
                boolean result = false;
                // A group with no model is consumed and nothing else happens.
                if(model == null){
                    //model null
                    result = true;
                }
                else{
                    //switch for different app status present
                    switch(SnapBatch_GamesHelper.GetAppStatus(getActivity())){
                        case NEWGAMES:
                                //we are in normal games
                            break;
                        case AWAITINGGAMES:
                                //awaiting games
                                ArrayList<SnapBatch_NextGameModel> games = new ArrayList<>();
                                // GameIDs and WebGameTypes are read as parallel lists indexed like
                                // the groups; each game except the tapped one is queued, e.g. 4
                                // ids and position 1 give the games at 0, 2 and 3 in that order.
                                for(int i = 0; i < gameAdapter.GameIDs.size();i++){
                                    if(i != position) {
                                        games.add(new SnapBatch_NextGameModel(gameAdapter.GameIDs.get(i), gameAdapter.WebGameTypes.get(i)));
                                    }
                                }
                                //have the next series of games
                                Intent gameIntent = new Intent(getActivity(),SnapBatch_GameActivity.class);
                                gameIntent.putExtra("gameID",model.gameID);
                                gameIntent.putExtra("webGameType",model.webGameType);
                                // The queued games go to SnapBatch_GameActivity together with the
                                // tapped game's id and type.
                                gameIntent.putExtra("nextGames",games);
                                startActivity(gameIntent);
                                result = true;
                            break;
                        case TRIVIAPACK:
                                //generate next games into trivia games set
                                ArrayList<SnapBatch_NextGameModel> games2 = new ArrayList<>();
                                for(int i = 0; i < gameAdapter.GameIDs.size();i++){
                                    if(i != position) {
                                        games2.add(new SnapBatch_NextGameModel(gameAdapter.GameIDs.get(i), gameAdapter.WebGameTypes.get(i)));
                                    }
                                }
                                // Stores TRIVIAPACK before starting the game; the web fragment
                                // checks this status to turn off its back-key handling.
                                SnapBatch_GamesHelper.SetAppStatus(getActivity(),SnapBatch_Place_Status.TRIVIAPACK);
                                Intent gameIntent2 = new Intent(getActivity(),SnapBatch_GameActivity.class);
                                gameIntent2.putExtra("gameID",model.gameID);
                                gameIntent2.putExtra("webGameType",model.webGameType);
                                gameIntent2.putExtra("nextGames",games2);
                                startActivity(gameIntent2);
                                result = true;
                            break;
                        case COMPLETEEVENTS:
                            // The status becomes COMPLETEGAMES before the finished-game screen
                            // starts, so later reads see it and this fragment's paging listener is
                            // not attached on its next view creation.
                            SnapBatch_GamesHelper.SetAppStatus(getActivity(),SnapBatch_Place_Status.COMPLETEGAMES);
                            Intent intent = new Intent(getActivity(),SnapBatch_FinishedGameActivity.class);
                            intent.putExtra("eventID",model.eventID);
                            intent.putExtra("eventName",model.eventName);
                            startActivity(intent);
                            result = true;
                        break;


                        default:
                            break;
                    }

                }

                return result;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement GameListRefreshCallBacks and be a SnapBatch_MainActivity,
        // otherwise these casts throw ClassCastException.
        _gameRefreshCallBack = (GameListRefreshCallBacks)activity;
        ((SnapBatch_MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //refresh callbacks for pulltorefresh
    public static interface GameListRefreshCallBacks{
        /**
         * Called from the pull listeners in onCreateView: down for a pull at the top, up for a
         * pull at the bottom.
         */
        public void OnGameListPullDownRefresh();
        public void OnGameListPullUpRefresh();
    }

    private static String convertStreamToString(java.io.InputStream is) {
        // Reads the whole stream line by line in the platform default charset and adds a newline
        // after each line, the last included; returns null if a read fails and closes the stream
        // in either case.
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

    //load new complete events rest service
    public class LoadNewCompleteEvents extends AsyncTask<Integer,Void,ArrayList<SnapBatch_GameListModel>>{
        /**
         * Built when the task is constructed, so the fragment must be attached then; because it
         * cannot be cancelled, it blocks the screen until onPostExecute dismisses it.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected ArrayList<SnapBatch_GameListModel> doInBackground(Integer... params) {
            //create a http get request
            String fullREST = SnapBatch_GamesHelper.GenerateUrl("game"
                    ,"userId",SnapBatch_DB_User.GetUser(getActivity()).GetUserID()
                    ,"teamCodeId",SnapBatch_DB_User.GetUser(getActivity()).GetUserTeamID()
                    ,"page",String.valueOf(params[0])
            );
            HttpGet httpGets = new HttpGet(fullREST);

            // Stays null if there is no entity, the status is not 200, or the request or the
            // parsing throws; onPostExecute then adds nothing.
            ArrayList<SnapBatch_GameListModel> games = null;
            try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpReponse = httpclient.execute(httpGets);
                HttpEntity responseEntity = httpReponse.getEntity();
                if(responseEntity != null){
                    InputStream instream = responseEntity.getContent();
                    // The body is read before the status check, so the stream is consumed in both
                    // branches.
                    String result = convertStreamToString(instream);
                    //check code
                    if(httpReponse.getStatusLine().getStatusCode() == 200) {
                        Gson json = new Gson();
                        // The anonymous TypeToken subclass keeps the element type that erasure
                        // would drop, so Gson builds SnapBatch_GameListModel items.
                        Type listType = new TypeToken<ArrayList<SnapBatch_GameListModel>>() {
                        }.getType();//get object type
                        games = json.fromJson(result, listType);

                        instream.close();
                    }
                    else{
                        instream.close();
                    }
                }
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }

            return games;
        }

        @Override
        protected void onPostExecute(ArrayList<SnapBatch_GameListModel> gameListModels) {

            // Runs on the UI thread; it appends the page to the adapter taken in onScroll and
            // dismisses the dialog even when nothing was loaded.
            if (gameListModels != null) {
                scrollAdapter.addAll(gameListModels);
                scrollAdapter.notifyDataSetChanged();
            }
            Dialog.dismiss();
        }
    }

}
