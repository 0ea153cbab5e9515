package com.games.snapbatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for challenge rows, showing each challenge's message.
 */
public class SnapBatch_ChallengeArrayAdapter extends ArrayAdapter<SnapBatch_ChallengeListModel> 
{
	   private final Context _context;
	   int _resource;
	   private ArrayList<SnapBatch_ChallengeListModel> _challenges;

	   /**
	    * These public lists are filled only by getView.
	    * Nothing reads them: the challenge fragment takes a row's values from its item (getItem).
	    */
	   public List<String> ChallengeIDS = new ArrayList<String>();
	   public List<String> GameIDs = new ArrayList<String>();
	   public List<String> ChallengerUsername = new ArrayList<String>();
	   public List<String> ChallengeMessages = new ArrayList<String>();
	   public List<Integer> AmountLose = new ArrayList<Integer>();
	   public List<String> WebGameType = new ArrayList<String>();
	    
	    
	   public SnapBatch_ChallengeArrayAdapter(Context context, ArrayList<SnapBatch_ChallengeListModel> challenges, int resource) 
	   {
	      super(context, resource, challenges);
	      this._context = context;
	      this._challenges = challenges;
	      this._resource = resource;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) 
	   {
		   LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   // convertView is ignored, so a new row is inflated on every call.
		   View rowView = inflater.inflate(_resource, parent, false);
		   TextView challenge_maintext = (TextView) rowView.findViewById(R.id.challenge_maintext);

		   challenge_maintext.setText(_challenges.get(position).message);

		   // Values are appended every time a row is drawn, so the lists grow on each redraw and
		   // repeat entries. Their indexes need not match adapter positions.
		   // (So the challenge fragment reads the row's item, not these lists.)
		   ChallengerUsername.add(_challenges.get(position).challengerUsername);
	       AmountLose.add(_challenges.get(position).amountLose);
	       ChallengeIDS.add(_challenges.get(position).challengeID);
		   ChallengeMessages.add(_challenges.get(position).message);
		   GameIDs.add(_challenges.get(position).gameID);
		   WebGameType.add(_challenges.get(position).webGameType);
		   
		   return rowView;
	   }
}
