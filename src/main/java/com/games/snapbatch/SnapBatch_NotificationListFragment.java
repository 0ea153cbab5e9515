package com.games.snapbatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class SnapBatch_NotificationListFragment extends ListFragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * This is static and shared by all instances. The constructor sets it to empty only if unset and
     * NewInstance then replaces it.
     */
    private static SnapBatch_NotificationModel[] _model;
    private ListView _mainList;

    public SnapBatch_NotificationListFragment() {
        if (_model == null) {
            _model = new SnapBatch_NotificationModel[0];
        }
        Bundle arguments = new Bundle(1);
        arguments.putInt(ARG_SECTION_NUMBER, 1);
        this.setArguments(arguments);
    }

    public static Fragment NewInstance(int section, SnapBatch_NotificationModel[] model) {
        Bundle arguments = new Bundle(section);
        arguments.putInt(ARG_SECTION_NUMBER, section);

        Fragment fragment = new SnapBatch_NotificationListFragment();
        fragment.setArguments(arguments);
        _model = model;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _mainList = (ListView)inflater.inflate(R.layout.snapbatch_fragment_notification, container, false);
        return _mainList;
    }
    /**
     * Whenever the fragment is created we want to prepare the list view with its contents
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = this.getActivity();
        SnapBatch_NotificationArrayAdapter adapter = new SnapBatch_NotificationArrayAdapter(context, _model);
        _mainList.setAdapter(adapter);
        _mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //we make the check here

                SnapBatch_NotificationModel notification = (SnapBatch_NotificationModel) (((ListView) adapterView).getAdapter()).getItem(i);
                if(notification!=null){
                    switch (notification.action){
                        // Action codes 3 and 7 both open the game screen. Any other action does
                        // nothing.
                        case 3:
                            //pass the id and type to the activity
                            //if not proper format then do not pass anything
                            String[] actionInfo = notification.actionID.split("\\|");
                            // With a single segment, index 1 would not exist, so the click stops
                            // here.
                            if(actionInfo.length!=2&&actionInfo.length!=3)
                            {
                                //just break meaning the ID has not been properly formatted
                                break;
                            }
                            Intent viewGame = new Intent(getActivity(), SnapBatch_GameActivity.class);
                            viewGame.putExtra("gameID", actionInfo[1]);
                            viewGame.putExtra("webGameType", actionInfo[0]);
                            startActivity(viewGame);
                            break;
                        case 7:
                            //we just check if the entire ActionID split
                            String[] challengeInfo = notification.actionID.split("\\|");
                            if(challengeInfo.length!=2&&challengeInfo.length!=3)
                            {
                                //just break meaning the ID has not been properly formatted
                                break;
                            }
                            Intent viewGameChallenge = new Intent(getActivity(), SnapBatch_GameActivity.class);
                            viewGameChallenge.putExtra("gameID", challengeInfo[1]);
                            viewGameChallenge.putExtra("webGameType", challengeInfo[0]);
                            startActivity(viewGameChallenge);
                            break;
                    }
                }


                String actionID = notification.actionID;
            }
        });
    }
}
