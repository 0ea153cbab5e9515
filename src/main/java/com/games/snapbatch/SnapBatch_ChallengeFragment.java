/*
 * Shows one tab of challenges: mNum 0 lists pending invites and any other value lists past
 * challenges. newInstance puts the model in a static field, and displayView picks the list, the
 * row layout and the empty-state text from it. Tapping a pending invite opens an Accept/Deny
 * dialog, which runs AsyncAcceptChallenge or AsyncDenyChallenge against the server. An accepted
 * challenge, or a tapped history row, opens SnapBatch_GameActivity with that game's ID and web
 * game type. The history list pages through a scroll listener that asks LoadNewChallegeHistory for
 * the next page and appends the result to the adapter, steered by loading, previousTotal and
 * currentPage.
 */
package com.games.snapbatch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The model, scrollAdapter, the current game fields and previousTotal are static, so every
 * instance shares them, and the latest newInstance call decides which model all instances display.
 */
public class SnapBatch_ChallengeFragment extends ListFragment {

    /**
     * Tab index read from the "num" argument: 0 selects pending invites, any other value the
     * history.
     */
    int mNum;
    private static SnapBatch_ChallengeModel _challenges;
    private static SnapBatch_ChallengeArrayAdapter scrollAdapter;
    /**
     * Each holds the most recent task started from the dialog; a new click replaces the reference
     * without cancelling the earlier task.
     */
    AsyncAcceptChallenge _acceptChallengeWorker;
    AsyncDenyChallenge _denyChallengeWorker;
    /**
     * Set when a pending row is tapped and read by AsyncAcceptChallenge.onPostExecute, so the game
     * opened after acceptance is the one last tapped.
     */
    private static String _currentGameID;
    private static String _currentWebGameType;

    //paging
    private int visibleThreshold = 3;
    /**
     * Pages the list has grown by so far; the next request asks for currentPage.
     */
    private int currentPage = 1;
    /**
     * Starts true so the first onScroll, which sees the rows already loaded, only records their
     * count and moves currentPage from 1 to 2 instead of sending a request.
     */
    private boolean loading = true;
    /**
     * Row count at the last growth of the list; newInstance resets it to 0, so growth is measured
     * from the newest fragment's start.
     */
    private static int previousTotal = 0;

    /**
     * The model goes into a static field rather than the arguments Bundle, so only the tab index
     * is kept in the arguments.
     */
    public static SnapBatch_ChallengeFragment newInstance(int num, SnapBatch_ChallengeModel c){
        _challenges = c;
        SnapBatch_ChallengeFragment f = new SnapBatch_ChallengeFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        previousTotal = 0;

        return f;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fragment falls back to 1, which shows the history tab.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        View theView = inflater.inflate(R.layout.snapbatch_fragment_fragment_challenge, container, false);

        // Fills the inflated layout before it is returned, so the list and empty-state text are
        // ready on first display.
        displayView(theView);

        return theView;
    }

    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    public void onListItemClick(final ListView listView, View view, final int position, long id){
        super.onListItemClick(listView, view, position, id);
        if(mNum == 0){

            final SnapBatch_ChallengeArrayAdapter challengeAdapter = (SnapBatch_ChallengeArrayAdapter)listView.getAdapter();

            // Stored before the dialog opens because the accept task's onPostExecute reads them
            // after the server replies.
            _currentGameID = challengeAdapter.getItem(position).gameID;
            _currentWebGameType = challengeAdapter.getItem(position).webGameType;

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //accept the challenge here

                            _acceptChallengeWorker = new AsyncAcceptChallenge();
                            // Only the challenge ID is sent; the game to open comes from the
                            // static fields set above.
                            _acceptChallengeWorker.execute(challengeAdapter.getItem(position).challengeID);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //Deny request
                            _denyChallengeWorker = new AsyncDenyChallenge();
                            _denyChallengeWorker.execute(challengeAdapter.getItem(position).challengeID);

                            // The row is removed at once, without waiting for the deny request's
                            // result.
                            challengeAdapter.remove(challengeAdapter.getItem(position));
                            challengeAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            };

            // Accept is the positive button and Deny the negative; closing the dialog any other
            // way starts neither task.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Are you sure you want to challenge "
                    + challengeAdapter.getItem(position).challengerUsername
                    + "? If "
                    + challengeAdapter.getItem(position).challengerUsername
                    + " wins and you lose, you will lose "
                    + String.valueOf(challengeAdapter.getItem(position).amountLose)
                    + " points off your total.")
                    .setPositiveButton("Accept", dialogClickListener)
                    .setNegativeButton("Deny", dialogClickListener).show();
        }
        else {
            // On the history tab a tap opens the game directly, with no server call.
            SnapBatch_ChallengeArrayAdapter challengeAdapter = (SnapBatch_ChallengeArrayAdapter)listView.getAdapter();

            Intent gameIntent = new Intent(getActivity(), SnapBatch_GameActivity.class);
            gameIntent.putExtra("gameID", challengeAdapter.getItem(position).gameID);
            gameIntent.putExtra("webGameType", challengeAdapter.getItem(position).webGameType);

            startActivity(gameIntent);
        }
    }


    private void displayView(View theView){
        // The ListView must be the first child of the inflated root; the cast fails if the layout
        // puts something else there.
        ListView challengeList = (ListView)((ViewGroup) theView).getChildAt(0);

        TextView noCount = (TextView)theView.findViewById(R.id.nocount);

        if(mNum == 0){

            // The empty-state text is shown only when the chosen list has no entries and hidden
            // otherwise.
            if(_challenges.PendingChallenges.size() == 0){
                noCount.setVisibility(View.VISIBLE);
                noCount.setText("You have no challenge invites.");
            }
            else{
                noCount.setVisibility(View.GONE);
            }

            // Pending invites and history share the adapter class but use different row layouts.
            SnapBatch_ChallengeArrayAdapter adapter = new SnapBatch_ChallengeArrayAdapter(getActivity(), _challenges.PendingChallenges, R.layout.snapbatch_list_challenge_invites);
            challengeList.setAdapter(adapter);

            challengeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
        }
        else{

            if(_challenges.HistoryChallenges.size() == 0){
                noCount.setVisibility(View.VISIBLE);
                noCount.setText("You have no history challenges.");
            }
            else{
                noCount.setVisibility(View.GONE);
            }

            SnapBatch_ChallengeArrayAdapter adapter = new SnapBatch_ChallengeArrayAdapter(getActivity(), _challenges.HistoryChallenges, R.layout.snapbatch_list_challenge_history);
            challengeList.setAdapter(adapter);

            challengeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SnapBatch_ChallengeArrayAdapter challengeAdapter = (SnapBatch_ChallengeArrayAdapter)adapterView.getAdapter();

                    // The game is looked up through the adapter, so rows appended by paging open
                    // correctly too.
                    SnapBatch_ChallengeListModel currentChallenge = challengeAdapter.getItem(i);

                    Intent gameIntent = new Intent(getActivity(), SnapBatch_GameActivity.class);
                    gameIntent.putExtra("gameID", currentChallenge.gameID);
                    gameIntent.putExtra("webGameType", currentChallenge.webGameType);

                    startActivity(gameIntent);
                }
            });

            //paging
            challengeList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // loading goes false again only once the adapter's count rises above
                    // previousTotal; each growth advances currentPage by one.
                    if(loading == true){
                        if(totalItemCount > previousTotal){
                            loading = false;
                            previousTotal = totalItemCount;
                            currentPage++;
                        }
                    }

                    // With visibleThreshold 3, 20 rows, 8 visible and the first visible at 9, 20 -
                    // 8 = 12 and 9 + 3 = 12, so 12 <= 12 and the next page is requested.
                    if(!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)){
                        //time to load more!
                        scrollAdapter = (SnapBatch_ChallengeArrayAdapter)absListView.getAdapter();

                        // scrollAdapter is set just before this call, so the task's onPostExecute
                        // appends to this list's adapter.
                        new LoadNewChallegeHistory().execute(currentPage);

                        // Blocks further requests from later scroll events until the list has
                        // grown past previousTotal.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of past challenges off the UI thread while a modal dialog blocks the
     * screen, then appends it to scrollAdapter.
     */
    public class LoadNewChallegeHistory extends AsyncTask<Integer, Void, ArrayList<SnapBatch_ChallengeListModel>>
    {
        /**
         * Built with getActivity() when the task object is created, so the fragment must be
         * attached when the task is constructed.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity());

        protected void onPreExecute()
        {
            super.onPreExecute();

            Dialog.setMessage("Loading...");
            // Neither back nor a touch outside closes the dialog; only onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        protected ArrayList<SnapBatch_ChallengeListModel> doInBackground(Integer... pageNum)
        {
            // The URL carries the user's account ID and the requested page, and the request sends
            // the stored token as a Bearer header.
            HttpGet httpget = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("gamechallenge", "accountid", SnapBatch_DB_User.GetUser(getActivity()).GetUserID(), "page", String.valueOf(pageNum[0])));
            httpget.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(getActivity()).GetToken());

            InputStream instream;
            ArrayList<SnapBatch_ChallengeListModel> challenges = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    instream = entity.getContent();
                    String result= convertStreamToString(instream);


                    // Only status 200 is parsed; any other status, a null entity or an exception
                    // returns null.
                    if(response.getStatusLine().getStatusCode()==200)
                    {
                        Gson gson = new Gson();
                        SnapBatch_ChallengeModel newChallenges = gson.fromJson(result, SnapBatch_ChallengeModel.class);
                        instream.close();

                        // Of the parsed response only the history list is kept; pending challenges
                        // in it are ignored.
                        challenges = newChallenges.HistoryChallenges;
                    }
                    else
                    {
                        instream.close();
                    }
                }
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return challenges;
        }

        protected void onPostExecute(ArrayList<SnapBatch_ChallengeListModel> challenges)
        {
            //add the results to the list
            if(challenges != null){
                // A null result adds nothing, so the count does not grow and loading stays true.
                scrollAdapter.addAll(challenges);
                scrollAdapter.notifyDataSetChanged();
            }

            // Dismissed whether or not a page arrived.
            Dialog.dismiss();
        }
    }

    /**
     * Sends the accept request for one challenge ID and, on success, opens the game stored in the
     * static fields.
     */
    public class AsyncAcceptChallenge extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params) {

            HttpGet httpget = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("gamechallenge", "acceptedchallengeid", params[0]));
            httpget.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(getActivity()).GetToken());

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                // A null entity skips both branches and reaches the final return false.
                if (entity != null) {
                    // Success means only status 200; the response body is never read.
                    if(response.getStatusLine().getStatusCode()==200)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean challengeAccepted){
            // A reply that comes after the screen was left is dropped.
            if(getActivity() == null){
                return;
            }
            // On failure a toast asks the user to retry, and the dialog is not shown again.
            if(challengeAccepted){
                Intent gameIntent = new Intent(getActivity(), SnapBatch_GameActivity.class);
                gameIntent.putExtra("gameID", _currentGameID);
                gameIntent.putExtra("webGameType", _currentWebGameType);

                startActivity(gameIntent);
            }
            else{
                Toast.makeText(getActivity(), "Challenge was not accepted. Please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class AsyncDenyChallenge extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params) {

            // Same request shape as the accept task, with denychallengeid as the query key.
            HttpGet httpget = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("gamechallenge", "denychallengeid", params[0]));
            httpget.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(getActivity()).GetToken());

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    if(response.getStatusLine().getStatusCode()==200)
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean challengeDenied){
            // Success shows nothing, since the row was already removed when Deny was tapped.
            if(!challengeDenied && getActivity() != null){
                Toast.makeText(getActivity(), "Challenge was not denied. Please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the whole stream as text using the platform's default charset and closes it.
     */
    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Each line, the last included, gets a trailing newline; the bytes "a\r\nb" come
                // back as "a\nb\n".
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            // A read error ends the loop and returns the text read up to that point.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The stream is closed in every case, so callers need not close it.
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
