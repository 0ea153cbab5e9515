/*
 * Shows a searchable list of challenge entries, seeded from an initial array, and appends further
 * pages fetched over HTTP as the user scrolls near the end. NewInstance puts the array, search
 * text and focus flag into static fields and stores the array as JSON in the arguments.
 * onCreateView takes the search box and list from the inflated layout. onActivityCreated builds
 * the adapter and wires click, scroll and text listeners that forward to the host activity through
 * ChallengePickerCallBacks, which onAttach requires. The scroll listener and
 * LoadNewChallegePickers share the static scrollAdapter and the paging fields.
 */
package com.games.snapbatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SnapBatch_ChallengePickerFragment extends ListFragment
{
	ListView _challengeListView;
	View _frameView;
	EditText _challengerFinder;	
	ChallengePickerCallBacks _onItemClickListener;
	/**
	 * These three are static, so every instance of the fragment sees the values from the latest
	 * NewInstance call.
	 */
	private static SnapBatch_ChallengePickerModel[] _model;
	private static String _searchText;
	private static boolean  _focusSearch;
	/**
	 * previousTotal is the item count seen when the last page arrived, and visibleThreshold is how
	 * many items before the end trigger a load.
	 */
	private int previousTotal = 0;
	private int visibleThreshold = 3;
	/**
	 * Page 1 is the initial model: the first onScroll with items moves currentPage to 2 before any
	 * request is sent.
	 */
	private int currentPage = 1;
	private boolean loading = true;
	/**
	 * Set by the scroll listener just before a task starts, so onPostExecute appends to the list's
	 * own adapter.
	 */
	private static SnapBatch_ChallengePickerArrayAdapter scrollAdapter;
	
	/**
	 * The host activity implements this: item clicks pass the entry's userID and challengeRequest,
	 * and search edits pass the full box text.
	 */
	public interface ChallengePickerCallBacks
	{
		public void OnChallengePickerItemClick(String challengeeId, String challengeRequest);
		public void OnSearchChallengeechange(String Account);
	}	
	
	public static Fragment NewInstance(SnapBatch_ChallengePickerModel[] model, String searchText, boolean focusSearch)
	{
		Fragment frag = new SnapBatch_ChallengePickerFragment();
		Bundle args = new Bundle();
		args.putString("model", new Gson().toJson(model));
		frag.setArguments(args);
		// The static copy is what onActivityCreated uses; the JSON argument is read only when this
		// field is null.
		_model = model;
		_focusSearch = focusSearch;
		_searchText = searchText;
		return frag;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		_frameView = inflater.inflate(R.layout.snapbatch_fragment_challenge, container, false);
		// The layout's first child must be the EditText and its second the ListView, or these
		// casts throw ClassCastException.
		_challengerFinder = (EditText)((ViewGroup)_frameView).getChildAt(0);
		_challengerFinder.setText(_searchText);
		// Only when focusSearch is set and focus is granted is the soft keyboard forced visible
		// for the window; focus is then cleared.
		if (_focusSearch && _challengerFinder.requestFocus())
		{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
			_challengerFinder.clearFocus();
		}
		_challengeListView = (ListView) ((ViewGroup)_frameView).getChildAt(1);
		return _frameView;  
	}	
	
	/**
	 * Fetches one page of entries while a non-cancelable progress dialog blocks the screen, then
	 * appends them to scrollAdapter.
	 */
	public class LoadNewChallegePickers extends AsyncTask<Integer, Void, SnapBatch_ChallengePickerModel[]> 
	{
		/**
		 * Built from getActivity() when the task is constructed, so the task must be created while
		 * the fragment is attached.
		 */
		private ProgressDialog Dialog = new ProgressDialog(getActivity());
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Dialog.setMessage("Loading...");
			Dialog.setCancelable(false);
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		};
		
		@Override
		protected SnapBatch_ChallengePickerModel[] doInBackground(Integer... params) 
		{		
			// Stays null when there is no entity, the status is not 200, or an exception occurs;
			// onPostExecute then only dismisses the dialog.
			SnapBatch_ChallengePickerModel[] result = null;
			HttpClient httpclient = new DefaultHttpClient();
			// Requires a gameID extra in the activity's intent and a stored user from GetUser;
			// params[0] is the page number.
			HttpGet httpGet = new HttpGet(
					SnapBatch_GamesHelper.GenerateUrl("GameChallenge", "gameid", 
													  getActivity().getIntent().getExtras().getString("gameID"), "page", 
													  String.valueOf(params[0]), "myAccountId", 
													  SnapBatch_DB_User.GetUser(getActivity()).GetUserID(), "teamId", 
													  SnapBatch_DB_User.GetUser(getActivity()).GetUserTeamID()));
			httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(getActivity()).GetToken());
			try 
			{	  			
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					InputStream instream = entity.getContent();
					// The body is read before the status is checked; convertStreamToString also
					// closes the stream.
					String resultClass = convertStreamToString(instream);
					
					if (response.getStatusLine().getStatusCode() == 200)
					{							
						instream.close();
						Gson gson = new Gson(); 
						result = gson.fromJson(resultClass, SnapBatch_ChallengePickerModel[].class);											
					}
				}
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return result;		
		}	
		
		@Override
		protected void onPostExecute(SnapBatch_ChallengePickerModel[] pickerModels)
		{
			if (pickerModels != null)
			{
				ArrayList<SnapBatch_ChallengePickerModel> lst = new ArrayList<SnapBatch_ChallengePickerModel>();
				// Copied into an ArrayList because the list from Arrays.asList has a fixed size.
				lst.addAll(Arrays.asList(pickerModels));
				scrollAdapter.addAll(lst); 
				scrollAdapter.notifyDataSetChanged();
			}
			Dialog.dismiss();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);			
		if (_model == null && getArguments() != null)
		{
			_model = new Gson().fromJson(getArguments().getString("model"), SnapBatch_ChallengePickerModel[].class);
		}
		ArrayList<SnapBatch_ChallengePickerModel> lst = new ArrayList<SnapBatch_ChallengePickerModel>();
		// _model must be non-null here, either from NewInstance or from the arguments.
		lst.addAll(Arrays.asList(_model));
		// The themed context comes from the action bar, so the host activity must have one.
		SnapBatch_ChallengePickerArrayAdapter adapter = new SnapBatch_ChallengePickerArrayAdapter(
					getActivity().getActionBar().getThemedContext(), lst);
		
		_challengeListView.setAdapter(adapter);
		_challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) 
			{
				SnapBatch_ChallengePickerArrayAdapter ad = (SnapBatch_ChallengePickerArrayAdapter) adapter.getAdapter();				
				SnapBatch_ChallengePickerModel model = ad.getItem(position);
				SetupItemClick(model.userID, model.challengeRequest);
			}		
		});
		
		_challengeListView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) 
			{
				if (loading)
				{
					// A grown item count means the requested page has arrived: paging is unlocked
					// and the next page number is prepared.
					if (totalItemCount > previousTotal) 
					{
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;
					}
				}
				
				// Example: with 10 items, 6 visible and the first visible at index 1, 10-6=4 <=
				// 1+3=4, so page 2 is requested and loading blocks further requests.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) 
				{
					scrollAdapter = (SnapBatch_ChallengePickerArrayAdapter)view.getAdapter();
					new LoadNewChallegePickers().execute(currentPage);
					loading = true;
				}
			}
			
		});
		
		_challengerFinder.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) 
					{					
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{
					}

					@Override
					public void afterTextChanged(Editable s) 
					{
						// Every edit forwards the whole current text to the host.
						if (s != null)
						{
							String value = String.valueOf(s);
							_onItemClickListener.OnSearchChallengeechange(value);
						}	
					}					
				});
		
	}
	
	private void SetupItemClick(String challengeeID, String challengeMessage)
	{
		_onItemClickListener.OnChallengePickerItemClick(challengeeID, challengeMessage);
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
		{
			// An activity without the interface fails here with a clearer message.
			_onItemClickListener = (ChallengePickerCallBacks)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement ChallengePickerCallBacks.");
		}
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		// Cleared so the fragment keeps no reference to the detached activity.
		_onItemClickListener = null;
	}
	
	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". It returns null on a read error and always closes the stream.
	 */
	private static String convertStreamToString(InputStream is) 
	{		
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    try 
	    {
	        String line = null;
	        while ((line = reader.readLine()) != null) 
	        {
	            sb.append(line + "\n");
	        }
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        return null;
	    } 
	    finally 
	    {
	        try 
	        {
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
