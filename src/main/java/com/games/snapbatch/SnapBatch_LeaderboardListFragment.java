package com.games.snapbatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Leaderboard list. A header row shows the user's own place, and the pull-to-refresh list below it
 * fetches further pages as the user scrolls near the end.
 */
public class SnapBatch_LeaderboardListFragment extends ListFragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_SECTION_NUMBER = "section_number";
    View _mainView;
    /**
     * These are static, so every instance shares the model, position, points and page count. The
     * value from the last NewInstance call wins.
     */
    private static SnapBatch_LeaderListModel[] _model;
    private static int _myLeaderboardPosition;
    RelativeLayout _myPlace;
    PullToRefreshListView _leaderListView;
    private static SnapBatch_LeaderboardArrayAdapter scrollAdapter;
    private int visibleThreshold = 3; //load when you get close to the end of the list
    private int currentPage = 0;
    private boolean loading = true;
    private static int previousTotal = 0;

    private static int myTotalPoints;

    LeaderboardCallBacks _leaderCallBacks;

    LeaderInfoTask _leaderWorker;

    public SnapBatch_LeaderboardListFragment() {
        // The shared model is set to empty only when none is set yet, so a recreated fragment
        // keeps the last model given to NewInstance.
        if (_model == null) {
            _model = new SnapBatch_LeaderListModel[0];
        }
        Bundle arguments = new Bundle(1);
        arguments.putInt(ARG_SECTION_NUMBER, 1);
        this.setArguments(arguments);
    }

    public static Fragment NewInstance(int section, SnapBatch_LeaderListModel[] model, int myposition, int points) {
        // The int passed to Bundle is only a capacity hint. The section number itself is stored by
        // putInt.
        Bundle arguments = new Bundle(section);
        arguments.putInt(ARG_SECTION_NUMBER, section);

        Fragment fragment = new SnapBatch_LeaderboardListFragment();
        fragment.setArguments(arguments);
        _model = model;
        _myLeaderboardPosition = myposition;
        myTotalPoints = points;
        // The scroll listener counts the list as grown only once it reports more items than this.
        previousTotal = _model.length;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mainView = inflater.inflate(R.layout.snapbatch_fragment_leader_home_list, container, false);
        // Inflate the layout for this fragment
        _myPlace = (RelativeLayout) ((ViewGroup) _mainView).getChildAt(0);
        TextView myPosition = (TextView) _myPlace.findViewById(R.id.myleader_position);
        myPosition.setText(String.valueOf(_myLeaderboardPosition));
        ImageView myImage = (ImageView) _myPlace.findViewById(R.id.myprofile_image);
        String root = Environment.getExternalStorageDirectory().toString();
        String fileName = root + "/" + "sb_profile.PNG";
        // This yields null when the file is missing or can't be decoded, which leaves the image
        // empty.
        Drawable image = Drawable.createFromPath(fileName);
        myImage.setImageDrawable(image);
        TextView myPoints = (TextView) _myPlace.findViewById(R.id.myleader_points);
        myPoints.setText(String.valueOf(myTotalPoints));
        _leaderListView = (PullToRefreshListView) ((ViewGroup) _mainView).getChildAt(1);
        _leaderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                //refresh the entire leaderboard here
                _leaderCallBacks.OnRefreshLeaderboard();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                //refresh the entire leaderboard here
                _leaderCallBacks.OnRefreshLeaderboard();
            }
        });
        _leaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page of data using a background task,
                // and then post the results back to the UI thread.
                //scroll enabler (to scroll down any further than current limit the loading variable has to be false)
                if (loading && totalItemCount > previousTotal) {
                    // The list has grown past the last known count, so the previous page has
                    // arrived. Paging is re-armed and the page counter advances.
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
                // Example with visibleThreshold 3: for 20 items, 8 visible and the first visible
                // at 9, 20 - 8 = 12 <= 9 + 3, so the next page loads.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
                {
                    //table is close to its last record
                    HeaderViewListAdapter headingheld = ((HeaderViewListAdapter)absListView.getAdapter());
                    // This must be set before the task runs, because LoadNewLeaders.onPostExecute
                    // appends to this adapter.
                    scrollAdapter = (SnapBatch_LeaderboardArrayAdapter)headingheld.getWrappedAdapter();
                    // After the first growth currentPage is 1, so the first scroll request asks
                    // for page 2.
                    new LoadNewLeaders().execute(currentPage+1);
                    // This blocks further requests until the item count grows. If a page adds no
                    // rows, scrolling requests no more pages.
                    loading=true;
                }
            }
        });
        return _mainView;
    }
    /**
     * Whenever the fragment is created we want to prepare the list view with its contents
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getActivity();
        ArrayList<SnapBatch_LeaderListModel> lst = new ArrayList<SnapBatch_LeaderListModel>();
        lst.addAll(Arrays.asList(_model));
        SnapBatch_LeaderboardArrayAdapter adapter = new SnapBatch_LeaderboardArrayAdapter(context, lst);
        _leaderListView.setAdapter(adapter);
        _leaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //first we try to cast the adapter into something we can use
                //we have to substract one from the position because we have added a header
                SnapBatch_LeaderboardArrayAdapter leaderAdapter = (SnapBatch_LeaderboardArrayAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
                // Only the user id is used. The profile fetched by LeaderInfoTask is what reaches
                // the host callback.
                SnapBatch_LeaderListModel given = leaderAdapter.getItem(i-1);
                //we only need the user id from the model, so we pass it as the argument to be used
                _leaderWorker = new LeaderInfoTask();
                _leaderWorker.execute(given.userID);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        //we are certain that the parent activity will implement the the protocols because if it does we can
        //get a cast out of it
        _leaderCallBacks = (LeaderboardCallBacks) activity;
        // The host must also be SnapBatch_MainActivity, or the next cast throws
        // ClassCastException.
        super.onAttach(activity);
        ((SnapBatch_MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface LeaderboardCallBacks {
        /**
         * Callback for when an item has been selected.
         */
        public void OnLeaderboarListItemClick(String username, int totalPoints, String datejoned, float winningPercentage, String locationCity, int challengeCreations);
        /**
         * Callback for refreshing leaderboard
         */
        public void OnRefreshLeaderboard();
    }

    public class LoadNewLeaders extends AsyncTask<Integer,Void,SnapBatch_LeaderboardModel>
    {
        /**
         * This is built when the task is constructed, so the fragment must be attached to an
         * activity at that point.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            // The dialog can't be dismissed by the user. onPostExecute dismisses it whether or not
            // the fetch succeeded.
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }
        @Override
        protected SnapBatch_LeaderboardModel doInBackground(Integer... params) {
            SnapBatch_LeaderboardModel model=null;
            // params[0] is the page number to request.
            final HttpGet publicGamesRequest = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game", "teamId", SnapBatch_DB_User.GetUser(getActivity()).GetUserTeamID(),"accountId",SnapBatch_DB_User.GetUser(getActivity()).GetUserID(),"leaderBoardpage",String.valueOf(params[0])));

            // Instantiate an HttpClient
            try {
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpResponse myConnection = httpClient.execute(publicGamesRequest);
                final HttpEntity connectionEntity = myConnection.getEntity();
                if (connectionEntity != null) {
                    // A Simple JSON Response Read
                    InputStream inputStream = connectionEntity.getContent();
                    // convert response to string
                    String result = convertStreamToString(inputStream);
                    // The body is read before the status check. Any status other than 200 leaves
                    // the model null.
                    if ((myConnection.getStatusLine().getStatusCode() ==  HttpStatus.SC_OK)) {
                        Gson gson = new Gson();
                        try {
                            model = gson.fromJson(result, SnapBatch_LeaderboardModel.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing the input stream will trigger connection release
                    inputStream.close();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return model;
        }
        @Override
        protected void onPostExecute(SnapBatch_LeaderboardModel leaderboardModel) {
            // Null covers network errors, a missing entity and a status other than 200. Nothing is
            // appended in those cases.
            if (leaderboardModel!=null) {
                ArrayList<SnapBatch_LeaderListModel> lst = new ArrayList<SnapBatch_LeaderListModel>();
                lst.addAll(Arrays.asList(leaderboardModel.Leaders));
                scrollAdapter.addAll(lst);
                scrollAdapter.notifyDataSetChanged();
            } else {
                loading = false;
            }
            Dialog.dismiss();
        }
    }

    /*converts the contents of an input stream to a string*/
    private static String convertStreamToString(InputStream inputStream){
        // This decodes with the platform default charset. Line breaks become "\n", and a trailing
        // "\n" follows the last line.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sBuffer = new StringBuilder();
        String line="";
        try {
            while ((line = reader.readLine()) != null) {
                sBuffer.append(line + "\n");
            }
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }finally{
            try {
                inputStream.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        return sBuffer.toString();
    }

    public class LeaderInfoTask extends AsyncTask<String,Void,SnapBatch_LeaderProfileModel> {

        @Override
        protected SnapBatch_LeaderProfileModel doInBackground(String... params) {

            SnapBatch_LeaderProfileModel model=null;
            // The user id is appended as the last path segment.
            final HttpGet leaderInfoRequest = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("api/game/gameprofile/" + params[0]));


            // Instantiate an HttpClient
            try {
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpResponse myConnection = httpClient.execute(leaderInfoRequest);
                final HttpEntity connectionEntity = myConnection.getEntity();
                if (connectionEntity != null) {
                    // A Simple JSON Response Read
                    InputStream inputStream = connectionEntity.getContent();
                    // convert response to string
                    String result = convertStreamToString(inputStream);
                    if ((myConnection.getStatusLine().getStatusCode() ==  HttpStatus.SC_OK)) {
                        Gson gson = new Gson();
                        try {
                            model = gson.fromJson(result, SnapBatch_LeaderProfileModel.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing the input stream will trigger connection release
                    inputStream.close();
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return model;
        }

        @Override
        protected void onPostExecute(SnapBatch_LeaderProfileModel leaderProfileModel) {
            // Null means the request failed or the status was not 200, so the user sees a toast
            // instead.
            if(leaderProfileModel!=null){

                _leaderCallBacks.OnLeaderboarListItemClick(leaderProfileModel.username, leaderProfileModel.totalPoints, leaderProfileModel.dateJoined,
                        leaderProfileModel.winningPercentage,leaderProfileModel.city,leaderProfileModel.numberChallenges);
            }else if (getActivity() != null){
                //something happened
                Toast.makeText(getActivity(),"Error getting Leader info", Toast.LENGTH_LONG).show();
            }
        }
    }

}
